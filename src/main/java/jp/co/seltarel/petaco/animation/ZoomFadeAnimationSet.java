/*
 * Builds a 500 ms set that shrinks a view to a tenth of its size toward the center of another view
 * while fading it out, with both children holding their end state.
 */
package jp.co.seltarel.petaco.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public final class ZoomFadeAnimationSet extends AnimationSet {

	public ZoomFadeAnimationSet(boolean isZoomOut, View zoomView, View target) {		
		super(false);
		
		Rect toGlobalRect = new Rect();
		target.getGlobalVisibleRect(toGlobalRect);
		int toCenterX = (toGlobalRect.left + toGlobalRect.right) / 2;
		int toCenterY = (toGlobalRect.top + toGlobalRect.bottom) / 2;
		
		Rect fromGlobalRect = new Rect();		
		zoomView.getGlobalVisibleRect(fromGlobalRect);		
		// getGlobalVisibleRect gives only the visible part, so a view clipped at the left reports
		// left 0; right minus the width recovers where the whole view starts.
		if(fromGlobalRect.left == 0) {
			// left가 0이면 right와 뷰 너비로 다시 계산
			fromGlobalRect.left = fromGlobalRect.right - zoomView.getWidth();
		}		
		
		if(fromGlobalRect.top == 0) {
			// top이 0이면 bottom과 뷰 높이로 다시 계산
			fromGlobalRect.top = fromGlobalRect.bottom - zoomView.getHeight();
		}		

		// ScaleAnimation takes its pivot in pixels from the view's top-left, so the target center
		// is shifted into that frame: a target spanning 100 to 300 has center 200, and with the
		// view's left at 50 the pivot is 150.
		int offsetX = toCenterX - fromGlobalRect.left;
		int offsetY = toCenterY - fromGlobalRect.top;
		Animation scaleAnim = new ScaleAnimation(1.0f, 0.1f, 1.0f, 0.1f, offsetX, offsetY);
		scaleAnim.setDuration(500);
	 	scaleAnim.setFillAfter(true);
	 	scaleAnim.setFillEnabled(true);
	 	
	 	Animation inAnim = new AlphaAnimation(1.0f, 0.0f);
	 	inAnim.setDuration(500);
	 	inAnim.setFillAfter(true);
	 	inAnim.setFillEnabled(true);		 	
		
		this.addAnimation(scaleAnim);
		this.addAnimation(inAnim);
	} //end ZoomFadeAnimationSet()

} //end class ZoomFadeAnimationSet
