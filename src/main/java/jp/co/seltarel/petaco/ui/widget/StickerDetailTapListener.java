/*
 * Gesture listener that, on a single tap outside the viewer's views, asks the viewer to close the
 * keyboard and returns that result; any other tap returns false.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class StickerDetailTapListener extends GestureDetector.SimpleOnGestureListener {
	private StickerDetailViewer viewer;

	@Override
	public final boolean onSingleTapUp(MotionEvent e) {
		final float x = e.getX();
		final float y = e.getY();
		if (viewer.isTouchOutsideViews(x, y)) {
			return viewer.closeKeyboardIfOpen();
		}
		return false;
	}

	StickerDetailTapListener(StickerDetailViewer viewer) {
		super();
		this.viewer = viewer;
	}
}
