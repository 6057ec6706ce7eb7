/*
 * For newer platforms: reads TimePicker's private minute NumberPicker by reflection and gives it
 * labels for the step, a range of 0 to label count − 1, and wrapping. It then sets hour and minute
 * from the calendar. Any reflection failure is printed and reported as false.
 */
package jp.co.seltarel.petaco.ui.widget.timepicker;

import android.annotation.SuppressLint;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.util.Calendar;

/**
 * NumberPickerを使用したステップ処理
 */
public final class NumberPickerMinuteStrategy extends MinuteIncrementStrategy {

	/* (non-Javadoc)
	 * @see jp.co.seltarel.petaco.ui.widget.timepicker.MinuteIncrementStrategy#applyTo(jp.co.seltarel.petaco.ui.widget.timepicker.CustomTimePicker, java.util.Calendar)
	 */
	@SuppressLint("NewApi")
	@Override
	public final boolean applyTo(CustomTimePicker view, Calendar cal) {
		try {
			final Field f = TimePicker.class.getDeclaredField("mMinuteSpinner");
			f.setAccessible(true);

			NumberPicker minuteSpinner = (NumberPicker) f.get(view);

			final String[] displayValues = buildDisplayValues(this.step);
			maxValue = displayValues.length - 1;
			// The range is narrowed before the labels go in, so the label array matches max − min
			// + 1 when it is set.
			minuteSpinner.setMinValue(0);
			minuteSpinner.setMaxValue(this.maxValue);
			minuteSpinner.setDisplayedValues(displayValues);
			minuteSpinner.setWrapSelectorWheel(true);

			view.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			// Goes through CustomTimePicker's override, so the minute is rounded up to a step
			// index.
			view.setCurrentMinute(cal.get(Calendar.MINUTE));

			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return false;
	}
}
