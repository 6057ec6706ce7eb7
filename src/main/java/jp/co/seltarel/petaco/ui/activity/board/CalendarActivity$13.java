/*
 * Scroll-change hook installed on the sticker list. It marks the visible rows read only while the
 * list is moving, using the state recorded by CalendarActivity$3.
 */
package jp.co.seltarel.petaco.ui.activity.board;

final class CalendarActivity$13 implements jp.co.seltarel.petaco.ui.widget.Refreshable {
    private CalendarActivity activity;
    CalendarActivity$13(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }
    @Override
    public final void refresh() {
        // 0 is AbsListView.OnScrollListener.SCROLL_STATE_IDLE.
        if (activity.scrollState != 0)
            activity.markVisibleItemsRead();
    }
}
