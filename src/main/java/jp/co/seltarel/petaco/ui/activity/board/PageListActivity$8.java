/*
 * Hides the edit hint only when the fade-out ends, so the view stays shown while the fade plays
 * and is gone afterwards.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.animation.Animation;

import jp.co.seltarel.petaco.animation.AnimationAdapter;

final class PageListActivity$8 extends AnimationAdapter
{
  private PageListActivity activity;

  PageListActivity$8(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public final void onAnimationEnd(Animation paramAnimation) {
    activity.hintText.setVisibility(View.GONE);
  }
}
