/*
 * Makes the edit hint visible as the fade-in starts, so the fade plays on a shown view instead of
 * a hidden one.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.animation.Animation;

import jp.co.seltarel.petaco.animation.AnimationAdapter;

final class PageListActivity$7 extends AnimationAdapter
{
  private PageListActivity activity;

  PageListActivity$7(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public final void onAnimationStart(Animation paramAnimation) {
    activity.hintText.setVisibility(View.VISIBLE);
  }
}
