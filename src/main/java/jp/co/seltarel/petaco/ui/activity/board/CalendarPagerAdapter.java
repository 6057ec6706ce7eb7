/*
 * Serves one month calendar per pager page, from January 1970 through December 2099. Page views
 * are recycled: destroyItem parks them in a list and instantiateItem reuses one before building a
 * new view. Each page is set to its month, selects the day matching the activity's current date,
 * takes the activity's schedule flags, and forwards date taps to the activity while logging
 * whether today was tapped.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.ui.widget.CustomViewPager;
import jp.co.seltarel.petaco.ui.widget.LargeCalendarView;

/**
 * 月ごとのカレンダーを切り替えるViewPagerのadapterです。
 */
final class CalendarPagerAdapter extends PagerAdapter {
    
    final CalendarActivity activity;
    
    /**
     * Views removed by destroyItem wait here to be reused by instantiateItem.
     */
    private List<LargeCalendarView> recycledViews = new ArrayList<LargeCalendarView>();
    
    /**
     * Read only in instantiateItem, so a change reaches a page when that page is next
     * instantiated.
     */
    private int firstDayOfWeek = Calendar.SUNDAY;
    
    CalendarPagerAdapter(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getCount() {
        // 1970年1月～2099年12月
        return (2099 - 1970 + 1) * 12;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LargeCalendarView calendar;
        if (recycledViews.size() != 0) {
            calendar = recycledViews.remove(0);
        } else {
            calendar = new LargeCalendarView(activity.activity);
        }
        final Calendar displayed = a_2.now();
        displayed.set(Calendar.YEAR, 1970);
        displayed.set(Calendar.DAY_OF_YEAR, 1);
        displayed.add(Calendar.MONTH, position);
        // The day is clamped to the month's length. Example: the current date is the 31st and the
        // page is February 1970, so min(28, 31) selects the 28th.
        displayed.set(Calendar.DATE,
                Math.min(displayed.getActualMaximum(Calendar.DATE),
                activity.currentDate.get(Calendar.DATE)));
        
        // The tag records which page this recycled view now shows.
        calendar.setTag(position);
        
        calendar.setFirstDayOfWeek(firstDayOfWeek);
        calendar.setMonth(
                displayed.get(Calendar.YEAR), displayed.get(Calendar.MONTH));
        // The old listener is removed before the view is reset, so any callback from clearAllDays
        // or selectDate cannot reach the previous page's listener.
        calendar.setOnSelectCallback(null);
        calendar.clearAllDays();
        calendar.selectDate(displayed);
        calendar.setScheduleMap(CalendarActivity.access$4700(activity).getCurrentFlags(),
                CalendarActivity.access$4700(activity).getAfterFlags(),
                CalendarActivity.access$4700(activity).getBeforeFlags());
        calendar.setOnSelectCallback(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(int year, int month, int day) {
                CalendarActivity.access$3700(activity, year, month, day);
                
                // ログ送信
                Calendar today = a_2.now();
                // The month is compared with Calendar.MONTH, so it is expected in the same
                // zero-based form.
                boolean moveToday = today.get(Calendar.YEAR) == year &&
                        today.get(Calendar.MONTH) == month &&
                        today.get(Calendar.DATE) == day;
                activity.logEventWithSuffixParams("calendar", "day",
                        CalendarActivity.newEventParams().with("move",
                                moveToday ? "today" : "other"));
            }
        });
        int padding = activity.getResources().getDimensionPixelSize(
                R.dimen.calendar_paddig);
        calendar.setPadding(padding, padding, padding, padding);
        container.addView(calendar, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return calendar;
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is queued before it is removed, and the next instantiateItem takes the oldest
        // queued view first.
        recycledViews.add((LargeCalendarView) object);
        ((CustomViewPager) container).removeView(((View) object));
    };
    
    public void setFirstDayOfWeek(int firstDayOfWeek) {
        this.firstDayOfWeek = firstDayOfWeek;
    }
    
}
