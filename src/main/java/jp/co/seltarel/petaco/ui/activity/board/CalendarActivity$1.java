/*
 * Passes page selections from the month pager on to the activity; scroll progress and scroll-state
 * changes are ignored.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.support.v4.view.ViewPager;

final class CalendarActivity$1 implements ViewPager.OnPageChangeListener {
    private CalendarActivity activity;

    CalendarActivity$1(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }

    @Override
    public final void onPageSelected(int arg0) {
        // Page positions are month indexes counted from January 1970, so the selected position is
        // split straight into a year and a month.
        CalendarActivity.access$3600(this.activity, arg0);
    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageScrollStateChanged(int arg0) {
    }
}
