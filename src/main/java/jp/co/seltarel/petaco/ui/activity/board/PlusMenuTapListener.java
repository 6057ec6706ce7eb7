/*
 * Gesture listener for PlusMenuLayout. A single tap-up asks the layout to create a schedule and
 * then returns SimpleOnGestureListener's default, false, so the tap is not reported as consumed.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class PlusMenuTapListener extends GestureDetector.SimpleOnGestureListener {
    private PlusMenuLayout layout;
    private PlusMenuTapListener(PlusMenuLayout plusmenulayout) {
        super();
        layout = plusmenulayout;
    }

    /**
     * The byte argument is not used; this constructor only delegates to the private one.
     */
    PlusMenuTapListener(PlusMenuLayout plusmenulayout, byte byte0) {
        this(plusmenulayout);
    }
    @Override
    public final boolean onSingleTapUp(MotionEvent motionevent) {
        layout.createScheduleByTap();
        return super.onSingleTapUp(motionevent);
    }
}
