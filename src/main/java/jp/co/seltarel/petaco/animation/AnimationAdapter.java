/*
 * Each callback returns at once without touching the animation, so a subclass given to
 * setAnimationListener can override onAnimationEnd alone.
 */
package jp.co.seltarel.petaco.animation;

import android.view.animation.Animation;

/**
 * Animation listener that does nothing, so a subclass overrides only the callbacks it needs.
 */
public abstract class AnimationAdapter implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
