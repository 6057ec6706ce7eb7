/*
 * For API 10 and below: reads TimePicker's private mMinutePicker field and calls the picker's
 * setRange(min, max, labels) by reflection, then sets hour and minute from the calendar. Each
 * reflection failure is caught, printed and turned into false, leaving the caller to reset the
 * step.
 */
package jp.co.seltarel.petaco.ui.widget.timepicker;

import android.widget.TimePicker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Calendar;

/**
 * リフレクションメソッドによるステップ処理
 */
public final class ReflectionMinuteStrategy extends MinuteIncrementStrategy {

	/* (non-Javadoc)
	 * @see jp.co.seltarel.petaco.ui.widget.timepicker.MinuteIncrementStrategy#applyTo(jp.co.seltarel.petaco.ui.widget.timepicker.CustomTimePicker, java.util.Calendar)
	 */
	@Override
	public final boolean applyTo(CustomTimePicker view, Calendar cal) {
		try {
			final Field f = TimePicker.class.getDeclaredField("mMinutePicker");
			f.setAccessible(true);
			Object minutePicker = f.get(view);

			// getDeclaredMethod finds setRange only when that class declares it itself, not when
			// it is inherited.
			final Method method = Class.forName("android.widget.NumberPicker")
				.getDeclaredMethod("setRange", new Class[] { int.class, int.class, String[].class });
			String[] displayValues = buildDisplayValues(this.step);
			maxValue = displayValues.length - 1;
			// One call sets the range 0..label count−1 and the labels together; exceptions thrown
			// inside it arrive wrapped as InvocationTargetException.
			method.invoke(minutePicker, new Object[] { 0, this.maxValue, displayValues });

			view.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			view.setCurrentMinute(cal.get(Calendar.MINUTE));

			return true;
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}

		return false;
	}
}
