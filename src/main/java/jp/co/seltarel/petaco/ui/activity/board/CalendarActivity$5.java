/*
 * Positions the sticker list on a given row after the list has been laid out. It either jumps
 * there at once with setSelection, or smooth-scrolls for 700 ms so that half a row stays visible
 * above the target.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.view.View;

class CalendarActivity$5 implements Runnable {
    final CalendarActivity activity;
    private boolean scrollToTop;
    private int position;
    CalendarActivity$5(CalendarActivity calendaractivity, boolean flag, int i) {
        super();
        this.activity = calendaractivity;
        this.scrollToTop = flag;
        this.position = i;
    }
    @Override
    public void run() {
        int itemHeight = 0;
        int y = 0;
        View view = activity.stickerListView.getChildAt(0);
        // With no rows laid out there is nothing to measure, so the animated scroll is skipped.
        if (view == null && scrollToTop)
            return;
        if (scrollToTop) {
            itemHeight = view.getMeasuredHeight();
            // Assumes every row is as tall as the first visible child. The current offset is -top
            // + firstVisible * height, so with height 100, top -30, first visible 1 and position
            // 4, the offset is 130 and y = 400 - 130 - 50 = 220.
            y = itemHeight * position - (-view.getTop() + activity.stickerListView.getFirstVisiblePosition() * itemHeight) - (position != 0 ? itemHeight / 2 : 0);
            // Detaching the listener keeps the animation from marking rows read partway through;
            // CalendarActivity$5$1 restores it once the scroll has run.
            activity.stickerListView.setOnScrollChangedListener(null);
            (new Handler()).postDelayed(new CalendarActivity$5$1(this), 700L);
            activity.stickerListView.smoothScrollBy(y, 700);
            
        } else {
            activity.stickerListView.setSelection(position);
        }
    }
}
