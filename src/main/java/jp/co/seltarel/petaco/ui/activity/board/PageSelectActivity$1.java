package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.ViewTreeObserver;

import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;

/**
 * Runs after the root view is laid out, then gives its width and height to the manager before
 * building the views.
 */
final class PageSelectActivity$1
  implements ViewTreeObserver.OnGlobalLayoutListener
{
  private PageSelectActivity activity;
  private View view;

  PageSelectActivity$1(PageSelectActivity paramPageSelectActivity, View paramView)
  {
    activity = paramPageSelectActivity;
    this.view = paramView;
  }

  @Override
  public final void onGlobalLayout() {
    // Removes this listener at once, so the setup below runs only on the first layout pass.
    BaseFragmentActivity.removeLayoutListener(view, this);
    // The values passed must come from a laid-out view, so they are read here and not in onCreate.
    activity.stickerEditManager.setPageIndex(view.getWidth());
    activity.stickerEditManager.setViewMode(view.getHeight());
    activity.initSelectViews();
  }
}
