/*
 * Month-count task posted by loadMonthCounts. It derives two time bounds from currentDate with
 * a_2.firstOfMonth, asks the sticker cache for a count at each bound and stores the counts for
 * CalendarActivity$10 to turn into arrow visibility.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.Calendar;

import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class CalendarActivity$9 extends IOTaskQueue$NamedRunnable {
    private CalendarActivity activity;
    CalendarActivity$9(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }
    @Override
    public void run() {
        Calendar calendar = activity.currentDate;
        // l is one millisecond before the instant a_2.firstOfMonth returns for the month argument
        // MONTH + 1.
        long l = a_2.firstOfMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1).getTimeInMillis() - 1L;
        calendar = activity.currentDate;
        long l1 = a_2.firstOfMonth(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)).getTimeInMillis();
        // The previous arrow counts the schedules before l1 and the next arrow those after l.
        activity.scheduleCount = activity.stickerManager.getStickerCache().getWeekIndex(l1);
        activity.nextMonthScheduleCount = activity.stickerManager.getStickerCache().getDayIndex(l);
    }
}
