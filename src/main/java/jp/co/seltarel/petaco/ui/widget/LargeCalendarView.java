/*
 * Large calendar variant: adds an English weekday header above the rows built by BaseCalendarView
 * and supplies the large colours, backgrounds and spacing. Day cells are looked up by day of month
 * in currentMonthDays, previousMonthDays and nextMonthDays, and selection, schedule and
 * new-schedule flags are set on those DayViews, then redrawn. selectedDay holds the single
 * selected cell, and onDaySelected replaces it.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

import jp.co.seltarel.petaco.R;

public class LargeCalendarView extends BaseCalendarView {

	public LargeCalendarView(Context context) {
		super(context, null);
	}

	public LargeCalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void buildRows(Context context) {
		// Text attributes are set before super.buildRows creates the day cells, and the header is
		// added before the rows so it sits above them.
		setTextSize(R.dimen.announce_text_bigger);
		setTextStyle(Typeface.NORMAL);
		setTypeface(Typeface.NORMAL);

		weekDayView = new CalendarWeekDayView(context);
		weekDayView.setFirstDayOfWeek(Calendar.SUNDAY);
		weekDayView.setLocale(Locale.ENGLISH);
		weekDayView.updateLabels();
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) weekDayView.getLayoutParams();
		Resources r = context.getResources();
		
		int bottomMargin = 
				r.getDimensionPixelSize(R.dimen.calendar_dayview_weekday_bottom_margin_big);
		// Adds the large bottom spacing to the header's existing bottom margin; the params are
		// changed in place.
		lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, lp.bottomMargin + bottomMargin);
		
		addView(weekDayView);

		super.buildRows(context);
	}

	@Override
	public void setFirstDayOfWeek(int dayOfWeek) {
		// weekDayView is assigned in buildRows, so this must not run before the rows are built.
		weekDayView.setFirstDayOfWeek(dayOfWeek);
		weekDayView.updateLabels();
		super.setFirstDayOfWeek(dayOfWeek);
	}

	private CalendarWeekDayView weekDayView;

	@Override
	public final void onInit() {
		// Fills the inherited colour fields and background resource ids with their large variants.
		Resources r = context.getResources();
		weekdayTextColor = r.getColor(R.color.calendar_weekday_text_color_big);
		todayTextColor = r.getColor(R.color.calendar_today_text_color_big);
		sundayTextColor = r.getColor(R.color.calendar_sunday_text_color_big);
		otherMonthTextColor = r.getColor(R.color.calendar_other_month_text_color_big);
		otherMonthSundayTextColor = r.getColor(R.color.calendar_other_month_sunday_text_color_big);
		otherMonthSaturdayTextColor = r
				.getColor(R.color.calendar_other_month_saturday_text_color_big);
		r.getColor(R.color.calendar_selected_text_color_big);

		todayBackgroundRes = R.drawable.calendar_big_today;
		scheduledBackgroundRes = R.drawable.calendar_big_bg;
		todayScheduledBackgroundRes = R.drawable.calendar_big_today_bg;
		selectedBackgroundRes = R.drawable.calendar_big_selected;
		selectedScheduledBackgroundRes = R.drawable.calendar_big_selected_bg;
	}

	public final void selectDate(Calendar date) {
		DayView result = null;
		// Only dates in the displayed month and year are selected; for others nothing changes and
		// no callback fires.
		if (date.get(Calendar.MONTH) == displayedMonth
				&& date.get(Calendar.YEAR) == displayedYear) {
			result = currentMonthDays.get(date.get(Calendar.DAY_OF_MONTH));
		}
		if (null != result) {
			onDaySelected(result, false);
			if (null != onSelectCallback) {
				// Passes the zero-based month from Calendar to the callback.
				onSelectCallback.onDateSelected(date.get(Calendar.YEAR),
						date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
			}
		}
	}

	@Override
	protected final void onDaySelected(DayView view, boolean refreshAnimation) {
		// The previous cell is deselected and redrawn quietly before the new one is marked
		// selected and has its new-schedule flag cleared.
		if (null != selectedDay) {
			selectedDay.setSelected(false);
			selectedDay.refreshQuietly();
		}
		selectedDay = view;
		view.setHasNewSchedule(false);
		view.setSelected(true);
		view.refresh(refreshAnimation);
	}

	public final void clearNewScheduleOn(Calendar date) {
		if (date.get(Calendar.MONTH) == displayedMonth) {
			int dayOfMonth = date.get(Calendar.DAY_OF_MONTH);
			DayView view = currentMonthDays.get(dayOfMonth);
			if (view != null) {
				view.setHasNewSchedule(false);
				view.refreshQuietly();
			}
		}
	}

	/**
	 * Argument order is current, next, previous.
	 */
	public void setScheduleMap(SparseBooleanArray currentMap, SparseBooleanArray nextMap,
			SparseBooleanArray preMap) {
		applyScheduleMap(currentMonthDays, currentMap);
		applyScheduleMap(previousMonthDays, preMap);
		applyScheduleMap(nextMonthDays, nextMap);
	}

	/**
	 * Keys are days of month; each key with a DayView gets hasSchedule true and hasNewSchedule
	 * from the value. Example: {5: true, 12: false} marks day 5 scheduled and new, day 12
	 * scheduled only.
	 */
	private static void applyScheduleMap(SparseArray<DayView> target, SparseBooleanArray map) {
		for (int i = 0; i < map.size(); i++) {
			int key = map.keyAt(i);
			boolean isUnTouched = map.get(key);
			DayView dv = target.get(key);
			if (dv != null) {
				dv.setHasNewSchedule(isUnTouched);
				dv.setHasSchedule(true);
				dv.refreshQuietly();
			}
		}
	}

	@Override
	public final void onDataChanged() {
		resetDayViews(false);
	}

	public final void clearAllDays() {
		resetDayViews(true);
	}

	private void resetDayViews(boolean isNewMonth) {
		// Walks a fixed grid of 6 rows by 7 cells; weekRows must hold at least 6 rows, each with 7
		// DayView children.
		for (int r = 0; r < 6; r++) {
			LinearLayout row = weekRows.get(r);
			for (int i = 0; i < 7; i++) {
				DayView dv = (DayView) row.getChildAt(i);
				// Selection is cleared only when switching to a new month; a data change keeps it.
				if (isNewMonth) {
					dv.setSelected(false);
				}
				dv.setHasNewSchedule(false);
				dv.setHasSchedule(false);
				dv.refresh(false);
			}
		}
	}

	@Override
	protected int getDayLayoutMargin() {
		return getResources().getDimensionPixelSize(R.dimen.calendar_content_view_week_row_margin_big);
	}

	@Override
	protected int getDayLayoutPadding() {
		return getResources().getDimensionPixelSize(R.dimen.calendar_padding_big);
	}

}
