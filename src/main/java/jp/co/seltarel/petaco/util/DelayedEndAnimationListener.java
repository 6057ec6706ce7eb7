/*
 * Wraps another animation listener around a sticker view. Start and repeat go straight through.
 * The end is held back 50 ms, after which the view's listener is removed and its animation
 * cleared, and only then is the wrapped listener told.
 */
package jp.co.seltarel.petaco.util;

import android.os.Handler;
import android.view.animation.Animation;

import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

/**
 * アニメーションの終了を遅らせるアニメーションリスナー
 */
final class DelayedEndAnimationListener implements Animation.AnimationListener {

	/**
	 * The view whose listener and animation are cleared when the delayed end runs.
	 */
	final BaseStickerView view;
	final Animation.AnimationListener delegate;

	/**
	 * Constructor
	 * @param listener アニメーションリスナーオブジェクト
	 * @param view スタンプ画像View
	 */
	DelayedEndAnimationListener(Animation.AnimationListener listener, BaseStickerView view) {
		this.delegate = listener;
		this.view = view;
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationStart(Animation animation) {
		delegate.onAnimationStart(animation);
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationRepeat(Animation animation) {
		delegate.onAnimationRepeat(animation);
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public final void onAnimationEnd(final Animation animation) {
		// 50ミリ秒遅らせて終了処理を行う
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// new Handler() binds to the thread that received onAnimationEnd, so this runs on
				// that thread's Looper. The wrapped listener is told only after the view is
				// detached and cleared.
				view.setAnimationListener(null);
				view.clearAnimation();
				delegate.onAnimationEnd(animation);
			}

		}, 50);
	}
}
