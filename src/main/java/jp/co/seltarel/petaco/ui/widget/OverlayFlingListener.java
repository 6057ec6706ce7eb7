/*
 * Reacts to vertical flings on an OverlayPullToRefreshView, using its header's layout weight and
 * its swipeListener to decide whether to act.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class OverlayFlingListener extends GestureDetector.SimpleOnGestureListener {

    private OverlayPullToRefreshView owner;

    private OverlayFlingListener(OverlayPullToRefreshView owner) {
        this.owner = owner;
    }

    OverlayFlingListener(OverlayPullToRefreshView owner, byte ignored) {
        this(owner);
    }

    @Override
    public final boolean onFling(MotionEvent from, MotionEvent to,
            float velocityX, float velocityY) {
        // An upward fling (negative velocityY) with a header weight of 0 calls apply and consumes
        // the event. A downward fling is consumed whenever a listener exists, and anything else
        // returns false.
        if (velocityY < 0
                && ((GravityLayoutParams) owner.getHeader().getLayoutParams()).weight == 0) {
            if (owner.swipeListener != null) {
                owner.swipeListener.apply();
                return true;
            }
        } else if (velocityY > 0) {
            if (owner.swipeListener != null) {
                BackgroundStyle l = owner.swipeListener;
                return true;
            }
        }
        return false;
    }

}
