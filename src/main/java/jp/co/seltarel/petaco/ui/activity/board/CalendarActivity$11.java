/*
 * Loading task posted by loadStickers. It moves the board's sticker cache to the month of
 * currentDate and then replaces the activity's stickers list with the cache's stickers.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class CalendarActivity$11 extends IOTaskQueue$NamedRunnable {
    private CalendarActivity activity;
    CalendarActivity$11(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }
    @Override
    public void run() {
        // setMonth has to run before getStickers, or the list would hold the previous month.
        activity.stickerManager.getStickerCache().setMonth(activity.currentDate);
        activity.stickers = activity.stickerManager.getStickerCache().getStickers();
    }
}
