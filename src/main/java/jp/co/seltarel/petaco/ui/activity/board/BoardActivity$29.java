/*
 * Animation listener that hides the given view when its animation ends, first clearing the
 * animation and then setting the view GONE.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.animation.Animation;

import jp.co.seltarel.petaco.animation.AnimationAdapter;

final class BoardActivity$29 extends AnimationAdapter
{
  /**
   * Only the view is kept; the activity passed to the constructor is not stored.
   */
  private View view;

  BoardActivity$29(BoardActivity paramBoardActivity, View paramView)
  {
    super();
    this.view = paramView;
  }

  @Override
  public final void onAnimationEnd(Animation paramAnimation)
  {
    this.view.setAnimation(null);
    this.view.setVisibility(View.GONE);
    super.onAnimationEnd(paramAnimation);
  }
}
