/*
 * Runs 700 ms after an animated list scroll starts, which matches the scroll's duration. It
 * reinstalls the scroll-change listener that was removed for the animation and then marks the rows
 * now on screen as read.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class CalendarActivity$5$1 implements Runnable {
    private CalendarActivity$5 parent;
    CalendarActivity$5$1(CalendarActivity$5 calendaractivity$5) {
        super();
        this.parent = calendaractivity$5;
    }
    @Override
    public void run() {
        parent.activity.stickerListView.setOnScrollChangedListener(parent.activity.scrollChangedListener);
        parent.activity.markVisibleItemsRead();
    }
}
