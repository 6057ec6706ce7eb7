/*
 * Drags a sticker inside its container by rewriting its FrameLayout margins on each move, and
 * reports what the drag means through a StickerLayerListener. Entering or leaving the target
 * rectangle fires onCopy or onEdit once per change, and release fires onBringToFront if over the
 * target, otherwise onClose. For special stickers, holding the finger near the left or right edge
 * starts a Timer that, after 1200 ms and then every 1000 ms, posts onItemMoved and 300 ms later
 * onItemResized. Leaving the edge, releasing or cancelling stops it and fires onItemDeleted.
 */
package jp.co.seltarel.petaco.application;

import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;
import jp.co.seltarel.petaco.ui.widget.sticker.StickerLayerListener;

public final class DragViewListener implements View.OnTouchListener {

	private BaseStickerView sticker;	/** 드래그하는 뷰의 레이아웃 **/
	private Point containerSize;		/** 드래그하는 뷰의 컨테이너 사이즈 **/
	private Point stickerSize;			/** 드래그하는 뷰의 사이즈 **/
	private Point touchOffset;			/** 터치된 곳과 뷰의 좌상단 좌표 차이 **/
	private Timer flipTimer;			/** 드래그하는 뷰가 가장자리에 위치하면 넘기기 위한 타이머 **/
	private FlipTimerTask flipTask;		/** 넘기기 동작 **/
	private boolean overTarget;			/** 드래그하는 뷰가 타겟에 위치해 있는지 **/
	private Rect targetRect;			/** 드래그하는 뷰를 처리할 타겟의 윈도 좌표계 사각형 **/
	private int edgeWidth;				/** 가장자리 x 길이 **/
	
	Handler handler;
	StickerLayerListener dragCallback;

	//=============================================================
	// Constructor for DragViewListener
	//=============================================================
	public DragViewListener(BaseStickerView view, Point containerSize, Point stickerSize) {
		super();
		this.sticker = view;
		this.containerSize = containerSize;
		this.stickerSize = stickerSize;
		// Distance from the touch point to the view's top-left, subtracted on every move so the
		// view keeps its grip position instead of jumping under the finger.
		this.touchOffset = new Point((int)(view.getTouchedX() - view.getLeft()), (int)(view.getTouchedY() - view.getTop()));
		this.flipTimer = null;
		this.flipTask = null;
		// Bound to the looper of the constructing thread, which must have one; timer ticks arrive
		// on a background thread and are posted here.
		this.handler = new Handler();
		this.targetRect = null;
		this.dragCallback = null;
		this.edgeWidth = AppGlobalApplication.getInstance().getResources().getDimensionPixelSize(R.dimen.drag_view_edge_width);
	} //end DragViewListener()
	
	public final boolean onTouch(View v, MotionEvent event) {
		switch(event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true on down keeps the move and up events coming to this listener.
				return true;
			case MotionEvent.ACTION_UP:				
				cancelFlip();
				
				if(overTarget) {
					if(dragCallback != null) {
						dragCallback.onBringToFront();	
					}
				}
				else {
					if(dragCallback != null) {
						dragCallback.onClose();
					}
				}
				return false; 
			case MotionEvent.ACTION_CANCEL:
				cancelFlip();
				return false;
			case MotionEvent.ACTION_MOVE:
				int left = (int)event.getRawX() - touchOffset.x;
				int top = (int)event.getRawY() - touchOffset.y;
				
				// Half the size gap plus half the view's size bounds the margins so the view's
				// center stays within the container minus that gap: with container 1000, sticker
				// size 800 and view width 200, padding and offset are both 100 and left is clamped
				// to 0..800.
				int paddingX = containerSize.x - stickerSize.x;
				paddingX >>= 1;
				int paddingY = containerSize.y - stickerSize.y;
				paddingY >>= 1;
				int offsetX = sticker.getWidth() >> 1;
				int offsetY = sticker.getHeight() >> 1;
								
				if(left < -offsetX + paddingX) {
					left = -offsetX + paddingX;
				}
				else if(left > containerSize.x - offsetX - paddingX) {
					left = containerSize.x - offsetX - paddingX;
				}
									
				if(top < -offsetY + paddingY) {
					top = -offsetY + paddingY;
				}
				else if(top > containerSize.y - offsetY - paddingY) {
					top = containerSize.y - offsetY - paddingY;
				}
				
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)sticker.getLayoutParams();
				params.setMargins(left, top, 0, 0);
				sticker.setLayoutParams(params);
				sticker.invalidate();
								
				// Tests the raw touch point, not the view, against the enlarged target with strict
				// bounds, so a point on the border counts as outside; non-special stickers are
				// never over the target.
				boolean isOverTarget = targetRect != null && sticker.isSpecialSticker()
					&& ((int)event.getRawX() > targetRect.left 
					&& (int)event.getRawX() < targetRect.right
					&& (int)event.getRawY() > targetRect.top 
					&& (int)event.getRawY() < targetRect.bottom);
				// The overTarget flag makes onCopy and onEdit fire only when the state changes,
				// not on every move.
				if(isOverTarget) {
					if(!overTarget) {
						overTarget = true;
						if(dragCallback != null) {
							dragCallback.onCopy();	
						}						
					}
				}
				else {
					if(overTarget) {
						overTarget = false;
						if(dragCallback != null) {
							dragCallback.onEdit();	
						}						
					}
				}
				
				// The left edge is checked first, and a hit breaks out early, so the cancelFlip
				// below runs only away from both edges.
				boolean isLeftEdge = sticker.isSpecialSticker() && event.getRawX() < edgeWidth;
				if(isLeftEdge) {
					startFlip(-1);
					break;
				}
				
				boolean isRightEdge = sticker.isSpecialSticker() && event.getRawX() > containerSize.x - edgeWidth;
				if(isRightEdge) {
					startFlip(1);
					break;
				}				
				cancelFlip();
				break;
		}
		return false;
	} //end onTouch()
	
	public final void setTargetRect(Rect targetRect) {
		if(targetRect != null) {
			Resources r = AppGlobalApplication.getInstance().getResources();
			// Copies the rectangle so enlarging it leaves the caller's unchanged; a null argument
			// keeps the previous target.
			this.targetRect = new Rect(targetRect);
			int offsetHeight = r.getDimensionPixelSize(R.dimen.drag_view_target_offset);
			this.targetRect.top -= offsetHeight;
			this.targetRect.bottom += offsetHeight;
			this.targetRect.left -= offsetHeight;
			this.targetRect.right += offsetHeight;
		}
	} //end setTargetRect()
	
	/**
	 * 드래그 이벤트를 전달받을 콜백을 설정한다.
	 * **/
	public final void setDragCallback(StickerLayerListener callback) {
		this.dragCallback = callback;		
	} //end setDragCallback()
	
	/**
	 * 넘기기 타이머 종료
	 * @see FlipTimerTask
	 * **/
	private void cancelFlip() {
		// onItemDeleted fires only if a timer was running, with the direction it was started in.
		if(flipTimer != null) {
			flipTimer.cancel();
			flipTimer = null;				
			if(flipTask != null) {
				if(dragCallback != null) {
					dragCallback.onItemDeleted(flipTask.getDirection());	
				}
				flipTask = null;
			}
		}
	} //end cancelFlip()
	
	/**
	 * 넘기기 동작 실행
	 * @see FlipTimerTask
	 * **/
	private void startFlip(int direction) {
		// Ignored while a timer exists, so repeated moves inside an edge keep one schedule and its
		// first direction.
		if(flipTimer == null) {
			flipTimer = new Timer();
			flipTask = new FlipTimerTask(this, direction); 
			flipTimer.schedule(flipTask, 1200, 1000);
			if(dragCallback != null) {
				dragCallback.onItemSelected(direction);	
			}
		}
	} //end startFlip()	

	//=============================================================
	// Class FlipTimerTask
	//=============================================================
	/**
	 * 가장자리에 머무는 동안 주기적으로 넘기기 콜백을 호출하는 타이머 작업
	 * **/
	private class FlipTimerTask extends TimerTask {
		int direction;
		final DragViewListener listener;
		
		public FlipTimerTask(DragViewListener listener, int direction) {
			super();
			this.listener = listener;
			
			this.direction = direction;
		} //end FlipTimerTask()
		
		public void run() {
			handler.post(new Runnable() {
				public void run() {
					if(listener.dragCallback != null) {
						listener.dragCallback.onItemMoved(direction);	
					}
					
					// Created on the thread running this posted block, which is the outer
					// handler's thread.
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						public void run() {
							if(listener.dragCallback != null) {
								listener.dragCallback.onItemResized(direction);	
							}
						}
					}, 300);
				} // end run();
			});
		} //end run()
		
		public final int getDirection() {
			return direction;
		} //end getDirection()
		
	} //end class FlipTimerTask

} //end class DragViewListener
