/*
 * Turns a one-finger drag around a sticker's center into rotation and scale changes. A down event
 * while idle records the center of the sticker's visible rectangle, the start angle and the start
 * distance, then switches to EDITING. Later events report the angle change in degrees and the
 * distance ratio to StickerScaleListener until up or cancel ends the gesture.
 */
package jp.co.seltarel.petaco.application;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.StickerScaleListener;

public final class RotateScaleTouchListener implements View.OnTouchListener {
	
	private TouchState state;
	private Point center;
	private BaseStickerView sticker;
	private double startDistance;
	private double startAngle;
	private Point startPoint;
	private StickerScaleListener gestureCallback;
	
	//=============================================================
	// Constructor for RotateScaleTouchListener
	//=============================================================
	public RotateScaleTouchListener(BaseStickerView sticker, StickerScaleListener callback) {
		super();
		this.sticker = sticker;
		this.gestureCallback = callback;
		this.state = TouchState.NONE;
	} //end RotateScaleTouchListener()

	public final boolean onTouch(View v, MotionEvent event) {
		// Local flag that shadows the field: true when this event was handled, and also the return
		// value.
		boolean state = false;
		
		if(this.state == TouchState.NONE) {
			switch(event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					gestureCallback.onScaleStart();
					int touchedX = (int)event.getRawX();
					int touchedY = (int)event.getRawY();		
				
					startPoint = new Point(touchedX, touchedY);

					Rect outRect = new Rect();
					sticker.getGlobalVisibleRect(outRect);
					int centerX = (outRect.left + outRect.right) / 2;
					int centerY = (outRect.top + outRect.bottom) / 2;
					
					center = new Point(centerX, centerY);
					startAngle = Math.atan2(startPoint.y - center.y, startPoint.x - center.x);
					
					int distanceX = Math.abs(startPoint.x - center.x);
					int distanceY = Math.abs(startPoint.y - center.y);
					// The start distance is cut to whole pixels before later distances are divided
					// by it.
					startDistance = (int)Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
					
					this.state = TouchState.EDITING;					
					state = true;
					break;
			}
		}
		else if(this.state == TouchState.EDITING) {
			switch(event.getActionMasked()) {
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP: {
					gestureCallback.onScaleEnd();
					this.state = TouchState.NONE;
					state = true;
					break;
				}
			}
		}
		
		// 이번 이벤트에서 시작/종료를 처리하지 않은 경우에만 회전/크기 변경을 전달한다
		if(!state && this.state == TouchState.EDITING) {
			int currentX = (int)event.getRawX();
			int currentY = (int)event.getRawY();
			double currentAngle = Math.atan2(currentY - center.y, currentX - center.x);
			// The change is not wrapped, so it ranges over -359..359: moving from angle 0 to π/2
			// gives 90, and since screen y grows downward a positive value is a clockwise turn.
			int angle = (int)((currentAngle - startAngle) * 180.0 / Math.PI);
			
			int distanceX = Math.abs(currentX - center.x);
			int distanceY = Math.abs(currentY - center.y);
			double distance = Math.sqrt((distanceX * distanceX) + (distanceY * distanceY));
			// Ratio of current to starting distance from the center: starting 100 px out and
			// moving to 150 px gives 1.5.
			double scale = distance / startDistance;
			
			gestureCallback.onScaleChanged(scale, angle);			
			state = true;
		}
		
		return state;
	} //end onTouch()

	
} //end class RotateScaleTouchListener
