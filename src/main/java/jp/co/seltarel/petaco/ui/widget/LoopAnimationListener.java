/*
 * Restarts the animation it was given whenever onAnimationEnd fires, then passes the end event on
 * to the AnimationAdapter base.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.view.animation.Animation;

import jp.co.seltarel.petaco.animation.AnimationAdapter;

final class LoopAnimationListener extends AnimationAdapter {

  private Animation animation;

  LoopAnimationListener(final LoadingDialog loadingDialog, final Animation animation){
    this.animation = animation;
  }

  @Override
  public final void onAnimationEnd(final Animation animation) {
    this.animation.start();
    super.onAnimationEnd(animation);
  }
}
