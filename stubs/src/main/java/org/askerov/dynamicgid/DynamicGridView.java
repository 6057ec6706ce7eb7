package org.askerov.dynamicgid;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for DynamicGridView of the DynamicGrid library (org.askerov.dynamicgid), which is not
 * served. A GridView with an edit mode in which a cell is dragged (drawn as a floating copy) and
 * the adapter's items are reordered under the finger; the drop listener gets the item with its old
 * and new positions. animateReorder slides the cells between two positions into their new places
 * after a change of the adapter.
 */
public class DynamicGridView extends GridView {

	public interface OnDropListener {
		void onActionDrop(Object item, int oldPosition, int newPosition);

		void onActionGrab(Object item);
	}

	private boolean editMode = false;
	private boolean cellIsMobile = false;
	private OnDropListener dropListener;
	private final int touchSlop;

	private float downX;
	private float downY;
	private int downPosition = INVALID_POSITION;
	private int mobilePosition = INVALID_POSITION;
	private int grabbedFrom = INVALID_POSITION;
	private Object mobileItem;
	private Bitmap hoverBitmap;
	private final Rect hoverBounds = new Rect();

	public DynamicGridView(Context context) {
		this(context, null);
	}

	public DynamicGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnDropListener(OnDropListener listener) {
		dropListener = listener;
	}

	public void startEditMode() {
		// Only the flag is set: a drag here begins when a touch moves past the touch slop, while
		// the library starts one from a long press.
		editMode = true;
	}

	public void stopEditMode() {
		editMode = false;
		if (cellIsMobile) {
			drop();
		}
	}

	public boolean isEditMode() {
		return editMode;
	}

	public boolean isCellIsMobile() {
		return cellIsMobile;
	}

	public boolean isPostHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private BaseDynamicGridAdapter dynamicAdapter() {
		return (BaseDynamicGridAdapter) getAdapter();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downPosition = pointToPosition((int) downX, (int) downY);
			break;
		case MotionEvent.ACTION_MOVE:
			if (editMode && !cellIsMobile && downPosition != INVALID_POSITION
					&& Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
				grab(downPosition);
				MotionEvent cancel = MotionEvent.obtain(event);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (cellIsMobile) {
				moveHover(event.getX(), event.getY());
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downPosition = INVALID_POSITION;
			if (cellIsMobile) {
				drop();
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	private void grab(int position) {
		View cell = getChildAt(position - getFirstVisiblePosition());
		if (cell == null || cell.getWidth() == 0 || cell.getHeight() == 0) {
			return;
		}
		hoverBitmap = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
		cell.draw(new Canvas(hoverBitmap));
		hoverBounds.set(cell.getLeft(), cell.getTop(), cell.getRight(), cell.getBottom());
		cell.setVisibility(View.INVISIBLE);
		mobilePosition = position;
		grabbedFrom = position;
		mobileItem = dynamicAdapter().getItem(position);
		cellIsMobile = true;
		if (dropListener != null) {
			dropListener.onActionGrab(mobileItem);
		}
	}

	/**
	 * Dragging near the grid's top or bottom edge never scrolls it here, unlike the library, which
	 * scrolls to reveal more cells.
	 */
	private void moveHover(float x, float y) {
		hoverBounds.offsetTo((int) (x - hoverBounds.width() / 2f), (int) (y - hoverBounds.height() / 2f));
		int target = pointToPosition((int) x, (int) y);
		if (target != INVALID_POSITION && target != mobilePosition) {
			dynamicAdapter().reorderItems(mobilePosition, target);
			mobilePosition = target;
		}
		invalidate();
	}

	private void drop() {
		// The floating copy vanishes at once here, while the library animates it back into its
		// cell's place first.
		cellIsMobile = false;
		hoverBitmap = null;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(View.VISIBLE);
		}
		invalidate();
		if (dropListener != null) {
			dropListener.onActionDrop(mobileItem, grabbedFrom, mobilePosition);
		}
		mobileItem = null;
		mobilePosition = INVALID_POSITION;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		if (cellIsMobile) {
			for (int i = 0; i < getChildCount(); i++) {
				getChildAt(i).setVisibility(getFirstVisiblePosition() + i == mobilePosition ? View.INVISIBLE : View.VISIBLE);
			}
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (hoverBitmap != null) {
			canvas.drawBitmap(hoverBitmap, hoverBounds.left, hoverBounds.top, null);
		}
	}

	/**
	 * To be called right after the adapter changed: once the grid is laid out again, each cell
	 * from oldPosition to newPosition slides in from the place of its former neighbour.
	 */
	public void animateReorder(final int oldPosition, final int newPosition, final AnimatorListenerAdapter listener) {
		final int step = oldPosition < newPosition ? 1 : -1;
		final List<int[]> slots = new ArrayList<int[]>();
		for (int p = oldPosition; p != newPosition + step; p += step) {
			View old = getChildAt(p + step - getFirstVisiblePosition());
			slots.add(old == null ? null : new int[] { old.getLeft(), old.getTop() });
		}
		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				getViewTreeObserver().removeOnPreDrawListener(this);
				List<Animator> animators = new ArrayList<Animator>();
				int i = 0;
				for (int p = oldPosition; p != newPosition + step; p += step, i++) {
					View cell = getChildAt(p - getFirstVisiblePosition());
					int[] from = slots.get(i);
					if (cell != null && from != null) {
						animators.add(ObjectAnimator.ofFloat(cell, "translationX", from[0] - cell.getLeft(), 0f));
						animators.add(ObjectAnimator.ofFloat(cell, "translationY", from[1] - cell.getTop(), 0f));
					}
				}
				AnimatorSet set = new AnimatorSet();
				set.playTogether(animators);
				set.setDuration(300L);
				if (listener != null) {
					set.addListener(listener);
				}
				set.start();
				return true;
			}
		});
		requestLayout();
	}
}
