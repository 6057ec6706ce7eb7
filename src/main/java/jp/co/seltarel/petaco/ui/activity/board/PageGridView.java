/*
 * Drag-to-reorder grid of page items with an edit mode. Entering edit mode shows each cell's
 * remove button and keeps the parent from intercepting touches, so dragging does not scroll the
 * screen; leaving edit mode undoes both. removeItemAnimated deletes an item from the adapter and
 * animates the remaining cells.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.MotionEvent;

import jp.co.seltarel.petaco.ui.widget.PageGridItemView;

import org.askerov.dynamicgid.BaseDynamicGridAdapter;
import org.askerov.dynamicgid.DynamicGridView;

public class PageGridView extends DynamicGridView {
	public PageGridView(Context context) {
		super(context);
	}

	@Override
	public void startEditMode() {
		// Every child must be a PageGridItemView, or the cast throws.
		for (int i = 0; i < getChildCount(); i++) {
			((PageGridItemView) getChildAt(i)).showRemoveButton();
		}

		// 画面スクロールが発生しないようにする
    getParent().requestDisallowInterceptTouchEvent(true);
    
    super.startEditMode();
	}

	@Override
	public void stopEditMode() {
		for (int i = 0; i < getChildCount(); i++) {
			((PageGridItemView) getChildAt(i)).hideRemoveButton();
		}

		getParent().requestDisallowInterceptTouchEvent(false);
		
		super.stopEditMode();
	}
	
	@Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // ViewGroup clears the disallow flag at the start of each gesture, so down and move set it
    // again, while up and cancel release it.
    if (isEditMode()) {
      switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        getParent().requestDisallowInterceptTouchEvent(true);
        break; 
      case MotionEvent.ACTION_UP:
        getParent().requestDisallowInterceptTouchEvent(false);
        break;
      case MotionEvent.ACTION_CANCEL:
        getParent().requestDisallowInterceptTouchEvent(false);
        break;
      case MotionEvent.ACTION_MOVE:
        getParent().requestDisallowInterceptTouchEvent(true);
        break;
      }
    }
    return super.dispatchTouchEvent(ev);
  }
	
  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean res = false;
    // In edit mode every event is reported as handled, so the grid keeps receiving the rest of the
    // gesture.
    if (isEditMode()) {
        super.onTouchEvent(event);
        res = true;
    } else {
        res = super.onTouchEvent(event);
    }
    return res;
  }

	public final void removeItemAnimated(int position, AnimatorListenerAdapter listener) {
		BaseDynamicGridAdapter adapter = (BaseDynamicGridAdapter) getAdapter();
		adapter.remove(adapter.getItem(position));
		// 削除時のアニメーションはHoneycomb以上のみ
		if (isPostHoneycomb()) {
			// The listener is only passed to animateReorder, so on earlier versions the item is
			// removed without animation and this method never calls the listener.
			animateReorder(position, getLastVisiblePosition(), listener);
		}
	}
}
