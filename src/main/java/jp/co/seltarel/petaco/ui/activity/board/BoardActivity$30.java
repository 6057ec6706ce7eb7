/*
 * Animation listener that works when the view's animation ends. It hides that view, shows and
 * animates another view in the action bar's custom view, and wires a click listener there that
 * ends edit mode. It then refreshes the header.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import jp.co.seltarel.petaco.animation.AnimationAdapter;

final class BoardActivity$30 extends AnimationAdapter
{
  /**
   * Package-visible so BoardActivity$30$1 can reach the activity.
   */
  final BoardActivity activity;
  private View view;

  BoardActivity$30(BoardActivity paramBoardActivity, View paramView)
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
    // The parameter is reused to hold the newly loaded animation for the view being revealed.
    paramAnimation = AnimationUtils.loadAnimation(this.activity.activity, 2130968603);
    View localView = this.activity.actionBar.getCustomView().findViewById(2131165288);
    localView.setVisibility(View.VISIBLE);
    localView.startAnimation(paramAnimation);
    this.activity.actionBar.getCustomView().findViewById(2131165289).setOnClickListener(new BoardActivity$30$1(this));
    this.activity.updateHeader();
  }
}
