/*
 * Builds a header row of seven equal-width labels and fills them with short weekday names for a
 * locale, starting from a chosen first day of week. Sunday and Saturday labels get their own
 * colors. Labels stay empty until updateLabels runs, and setLocale and setFirstDayOfWeek take
 * effect only at the next updateLabels.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import jp.co.seltarel.petaco.R;

/**
 * Special layout to draw weekdays header for the calendar
 */
public class CalendarWeekDayView extends LinearLayout {
	
	private final int textSize;
	
	private final int weekdayColor;
	private final int sundayColor;
	private final int saturdayColor;
	
	private List<TextView> dayLabels;
	
	private Locale locale;
	/**
	 * Starts at 0 and must be set to a Calendar constant from SUNDAY (1) to SATURDAY (7) before
	 * updateLabels.
	 */
	private int firstDayOfWeek;

	public CalendarWeekDayView(Context context) {
		super(context);
		
		setOrientation(LinearLayout.HORIZONTAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		Resources r = context.getResources();
		textSize = r.getDimensionPixelSize(R.dimen.calendar_view_weekday_text_size);
		weekdayColor = r.getColor(R.color.text_cc);
		saturdayColor = r.getColor(R.color.text_blue);
		sundayColor = r.getColor(R.color.text_red);
		
		dayLabels = new ArrayList<TextView>();
		locale = Locale.getDefault();
		
		LinearLayout.LayoutParams dayLabelParams;
		TextView tmpDayLabel;
		for(int i = 0; i < 7; i++) {
			tmpDayLabel = new TextView(context);
			tmpDayLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			dayLabelParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT);
			dayLabelParams.weight = 1;
			tmpDayLabel.setLayoutParams(dayLabelParams);
			tmpDayLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			dayLabels.add(tmpDayLabel);
			addView(tmpDayLabel);
		}
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	public void setFirstDayOfWeek(int firstDayOfWeek) {
		this.firstDayOfWeek = firstDayOfWeek;
	}

	public final void updateLabels() {
		// getShortWeekdays is indexed by the Calendar constants SUNDAY (1) to SATURDAY (7), which
		// is why tmpDay indexes it directly.
		String[] labels = DateFormatSymbols.getInstance(locale).getShortWeekdays();
		int tmpDay = firstDayOfWeek;
		TextView label;
		for(int i = 0; i < dayLabels.size(); i++) {
			label = dayLabels.get(i);
			label.setText(labels[tmpDay]);
			switch(tmpDay) {
			case Calendar.SUNDAY:
				label.setTextColor(sundayColor);
				break;
			case Calendar.SATURDAY:
				label.setTextColor(saturdayColor);
				break;
			default:
				label.setTextColor(weekdayColor);
				break;
			}
			// Wraps 7 back to 1. Example: starting at MONDAY (2), the labels run 2 to 7 and then
			// 1, so Sunday lands in the last column.
			if(tmpDay < 7) {
				tmpDay = tmpDay + 1;
			} else {
				tmpDay = 1;
			}
		}
	}
}
