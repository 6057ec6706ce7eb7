/*
 * Animation listener that, when the animation ends, detaches it from the target view and sets the
 * view GONE, so the view no longer draws or takes layout space.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.animation.Animation;

import jp.co.seltarel.petaco.animation.AnimationAdapter;

final class BoardActivity$54 extends AnimationAdapter
{
  private View target;

  BoardActivity$54(BoardActivity paramBoardActivity, View paramView)
  {
    this.target = paramView;
  }

  @Override
  public final void onAnimationEnd(Animation paramAnimation)
  {
    this.target.setAnimation(null);
    this.target.setVisibility(View.GONE);
  }
}
