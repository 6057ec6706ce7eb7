/*
 * Plus-menu listener. Whichever item is chosen, it waits 300 ms and then runs
 * CalendarActivity$3$1, which opens the new-schedule screen; the chosen item is not passed on.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;

import jp.co.seltarel.petaco.constants.MenuItem2;

final class CalendarActivity$4 implements StickerSelectListener {
    final CalendarActivity activity;
    CalendarActivity$4(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }
    @Override
    public final void onStickerSelected(MenuItem2 menuitem2) {
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new CalendarActivity$3$1(this), 300L);
    }
}
