/*
 * Finishes a sticker move animation. It drops the animation from the view and sets the view's
 * FrameLayout margins to positions that otherView computes from the start and end points. It then
 * leaves move mode, lays the view out again and re-enables touch before forwarding the end. The
 * wrapped listener may be null, and then events are not forwarded.
 */
package jp.co.seltarel.petaco.util;

import android.graphics.Point;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

/**
 * 移動アニメーションの終了をリッスンするリスナークラス
 */
final class StickerMoveAnimationListener implements Animation.AnimationListener {

	private BaseStickerView view;
	private BaseStickerView otherView;
	private Point startPoint;
	private Point endPoint;
	private Animation.AnimationListener listener;

	StickerMoveAnimationListener(BaseStickerView view,
			BaseStickerView otherView, Point startPoint, Point endPoint,
			Animation.AnimationListener listener) {

		this.view = view;
		this.otherView = otherView;
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.listener = listener;
	}

	@Override
	public void onAnimationStart(Animation animation) {
		if (listener != null) {
			listener.onAnimationStart(animation);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		if (listener != null) {
			listener.onAnimationRepeat(animation);
		}
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		view.setAnimation(null);
		// The view's parent must use FrameLayout params, or this cast fails.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		// The offsets come from otherView's centerOffsetX/Y, not from view itself.
		params.leftMargin = otherView.centerOffsetX(startPoint.x, endPoint.x);
		params.topMargin = otherView.centerOffsetY(startPoint.y, endPoint.y);
		view.setLayoutParams(params);
		view.setEnabledMoveSticker(false);
		view.updateLayout();
		view.enableTouch();

		if (listener != null) {
			listener.onAnimationEnd(animation);
		}
	}
}
