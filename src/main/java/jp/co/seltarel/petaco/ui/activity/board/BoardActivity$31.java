/*
 * Animation listener that works when the view's animation ends. It hides that view, then reveals
 * and animates another view of the activity. After that it reruns initBadgeButtons and
 * setButtonListeners and refreshes the header.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.seltarel.petaco.animation.AnimationAdapter;

final class BoardActivity$31 extends AnimationAdapter
{
  private BoardActivity activity;
  private View view;

  BoardActivity$31(BoardActivity paramBoardActivity, View paramView)
  {
    super();
    this.activity = paramBoardActivity;
    this.view = paramView;
  }

  @Override
  public final void onAnimationEnd(Animation paramAnimation)
  {
    this.view.setAnimation(null);
    this.view.setVisibility(View.GONE);
    View localView = this.activity.findViewById(2131165282);
    Animation localAnimation = AnimationUtils.loadAnimation(this.activity.activity, 2130968603);
    // The view is made visible before its animation starts, so the animation plays on a shown
    // view.
    localView.setVisibility(View.VISIBLE);
    localView.startAnimation(localAnimation);
    // Badge buttons are set up before their listeners are attached, and the header is updated
    // last.
    this.activity.initBadgeButtons();
    this.activity.setButtonListeners();
    this.activity.updateHeader();
  }
}
