/*
 * Records the sticker list's current scroll state in the activity, where CalendarActivity$13 reads
 * it to decide whether to mark rows read. Scroll positions are ignored.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.widget.AbsListView;

final class CalendarActivity$3 implements android.widget.AbsListView.OnScrollListener {
    private CalendarActivity activity;
    CalendarActivity$3(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }
    @Override
    public final void onScrollStateChanged(AbsListView abslistview, int i) {
        activity.scrollState = i;
    }
    @Override
    public final void onScroll(AbsListView abslistview, int i, int j, int k) {
    }
}
