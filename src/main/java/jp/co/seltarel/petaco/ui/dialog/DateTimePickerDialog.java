/*
 * Shows a date picker and a custom time picker in an AlertDialog and reports the chosen year,
 * zero-based month, day, hour and minute to an OnDateTimeSetListener when the positive button is
 * tapped. The fields year through minute hold the last accepted moment. onDateChanged and
 * onTimeChanged test each new value against the optional minimum and maximum, then either accept
 * it and update the title or push the stored value back into the picker. The title shows the
 * accepted moment with a medium date and a short time. Either picker can be hidden, and the minute
 * step is handed to CustomTimePicker.
 */
package jp.co.seltarel.petaco.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.ui.widget.timepicker.CustomTimePicker;

public final class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener,
    TimePicker.OnTimeChangedListener {

  private final DatePicker datePicker;

  private final CustomTimePicker timePicker;

  private final OnDateTimeSetListener callback;

  private final DateFormat dateFormat;

  private final Calendar calendar;

  /**
   * These hold the last accepted date and time. A rejected change is undone by writing them back
   * into the pickers, so they may change only after a bounds check passes.
   */
  private int year;

  private int month;

  private int day;

  private int hourOfDay;

  private int minute;

  /**
   * This flag and hasMaxDate are set only when a minimum or maximum Date was passed. Without them
   * the matching check is skipped and every change is accepted.
   */
  private boolean hasMinDate;

  private boolean hasMaxDate;

  /**
   * The bounds are split into calendar fields in the default time zone, with the month zero-based
   * as Calendar.MONTH returns it.
   */
  private int minYear;

  private int minMonth;

  private int minDay;

  private int minHour;

  private int minMinute;

  private int maxYear;

  private int maxMonth;

  private int maxDay;

  private int maxHour;

  private int maxMinute;

  /**
   * This overload passes the caller's isShowDate, is24HourView and minute step on, with no bounds.
   */
  public DateTimePickerDialog(Context context, OnDateTimeSetListener c, Date date, boolean isShowDate, boolean isShowTime,
      boolean is24HourView, int minuteInterval) {
    this(context, c, date, isShowDate, isShowTime, is24HourView, null, null, minuteInterval);
  }

  public DateTimePickerDialog(Context context, OnDateTimeSetListener c, Date date, boolean isShowDate, boolean isShowTime,
      boolean is24HourView, Date minDate, Date maxDate, int minuteInterval) {
    super(context);
    this.callback = c;

    // One calendar is reused, first to split the initial date and later to split the bounds, so
    // the bounds must be read after the initial fields are taken.
    GregorianCalendar gc = new GregorianCalendar();
    gc.setTime(date);
    year = gc.get(Calendar.YEAR);
    month = gc.get(Calendar.MONTH);
    day = gc.get(Calendar.DAY_OF_MONTH);
    hourOfDay = gc.get(Calendar.HOUR_OF_DAY);
    minute = gc.get(Calendar.MINUTE);

    // dateFormat and calendar must exist before updateTitle runs a few steps below.
    dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    calendar = Calendar.getInstance();

    updateTitle(year, month, day, hourOfDay, minute);

    setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
    // With a null listener the negative button only closes the dialog, so only the positive button
    // reaches onClick.
    setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);

    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = layoutInflater.inflate(R.layout.date_time_picker_dialog, null);
    setView(view);

    datePicker = (DatePicker) view.findViewById(R.id.datePicker);
    // init also registers this dialog as the date change listener, so onDateChanged callbacks
    // start from here.
    datePicker.init(year, month, day, DateTimePickerDialog.this);

    timePicker = (CustomTimePicker) view.findViewById(R.id.timePicker);
    timePicker.setIncrementTimeUnit(minuteInterval);
    timePicker.setIs24HourView(is24HourView);
    timePicker.setCurrentHour(hourOfDay);
    timePicker.setCurrentMinute(minute);
    timePicker.setOnTimeChangedListener(this);

    if (!isShowDate) {
      datePicker.setVisibility(View.GONE);
    }

    if (!isShowTime) {
      timePicker.setVisibility(View.GONE);
    }

    // A null bound leaves its fields at zero and its flag false, and the flag is what turns that
    // check off.
    if (minDate != null) {
      gc.setTime(minDate);
      this.hasMinDate = true;
      this.minYear = gc.get(Calendar.YEAR);
      this.minMonth = gc.get(Calendar.MONTH);
      this.minDay = gc.get(Calendar.DAY_OF_MONTH);
      this.minHour = gc.get(Calendar.HOUR_OF_DAY);
      this.minMinute = gc.get(Calendar.MINUTE);
    } else {
      this.hasMinDate = false;
    }

    if (maxDate != null) {
      gc.setTime(maxDate);
      this.hasMaxDate = true;
      this.maxYear = gc.get(Calendar.YEAR);
      this.maxMonth = gc.get(Calendar.MONTH);
      this.maxDay = gc.get(Calendar.DAY_OF_MONTH);
      this.maxHour = gc.get(Calendar.HOUR_OF_DAY);
      this.maxMinute = gc.get(Calendar.MINUTE);
    } else {
      this.hasMaxDate = false;
    }
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    if (callback != null) {
      // clearFocus ends any edit still in progress in the date picker's text fields, so the values
      // read next include it.
      datePicker.clearFocus();
      // The values come from the pickers directly, not from the stored fields.
      callback.onDateTimeSet(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
          timePicker.getCurrentMinute());
    }
  }

  /**
   * The fields are set one by one on the shared calendar. Seconds and milliseconds keep whatever
   * Calendar.getInstance captured, but the short time format shows only hours and minutes.
   */
  private void updateTitle(int year, int month, int day, int hourOfDay, int minute) {
    calendar.set(Calendar.YEAR, year);
    calendar.set(Calendar.MONTH, month);
    calendar.set(Calendar.DAY_OF_MONTH, day);
    calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
    calendar.set(Calendar.MINUTE, minute);

    this.setTitle(dateFormat.format(calendar.getTime()));
  }

  @Override
  public final Bundle onSaveInstanceState() {
    // The picker values are saved under five keys that onRestoreInstanceState reads back by the
    // same names.
    Bundle state = super.onSaveInstanceState();

    state.putInt("year", datePicker.getYear());
    state.putInt("month", datePicker.getMonth());
    state.putInt("day", datePicker.getDayOfMonth());

    state.putInt("hourOfDay", timePicker.getCurrentHour());
    state.putInt("minute", timePicker.getCurrentMinute());
    return state;
  }

  @Override
  public final void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    final int year = savedInstanceState.getInt("year");
    final int month = savedInstanceState.getInt("month");
    final int day = savedInstanceState.getInt("day");

    final int hourOfDay = savedInstanceState.getInt("hourOfDay");
    final int minute = savedInstanceState.getInt("minute");

    // Re-initialising the date picker restores the date and registers this listener again, and the
    // title is then rebuilt to match.
    datePicker.init(year, month, day, this);

    timePicker.setCurrentHour(hourOfDay);
    timePicker.setCurrentMinute(minute);

    updateTitle(year, month, day, hourOfDay, minute);
  }

  @Override
  public final void onDateChanged(DatePicker view, int newYear, int newMonth, int newDay) {
    // The candidate date is checked with the currently accepted hour and minute. With a maximum of
    // day 10 at 14:30 and a stored time of 15:00, choosing day 10 fails at the hour step and the
    // picker goes back to the previous date.
    boolean inBoundaries = true;

    if (hasMaxDate)
      inBoundaries &= isBeforeMin(newYear, newMonth, newDay, hourOfDay, minute);
    if (hasMinDate)
      inBoundaries &= isAfterMax(newYear, newMonth, newDay, hourOfDay, minute);

    // A rejected date is undone by re-initialising with the stored year, month and day. An
    // accepted one replaces them and refreshes the title.
    if (!inBoundaries)
      datePicker.init(year, month, day, this);
    else {
      this.year = newYear;
      this.month = newMonth;
      this.day = newDay;
      updateTitle(newYear, newMonth, newDay, hourOfDay, minute);
    }
  }

  @Override
  public final void onTimeChanged(TimePicker view, int newHour, int newMinute) {
    // This follows the same scheme as onDateChanged, but the stored date is paired with the new
    // hour and minute, and a rejected time is written back into the time picker.
    boolean inBoundaries = true;

    if (hasMaxDate)
      inBoundaries &= isBeforeMin(this.year, this.month, this.day, newHour, newMinute);
    if (hasMinDate)
      inBoundaries &= isAfterMax(this.year, this.month, this.day, newHour, newMinute);

    if (!inBoundaries) {
      timePicker.setCurrentHour(hourOfDay);
      timePicker.setCurrentMinute(minute);
    } else {
      this.hourOfDay = newHour;
      this.minute = newMinute;
      updateTitle(this.year, this.month, this.day, newHour, newMinute);
    }
  }

  // true when the given moment is not later than the maximum date
  private boolean isBeforeMin(int newYear, int newMonth, int newDay, int newHour, int newMinute) {
    // The fields are compared from year down to minute, and the result is decided at the first
    // field that differs. Equal fields fall through to the next one, and a moment equal to the
    // maximum counts as in range. For a maximum of 14:30 on the same day, 14:29 and 14:30 pass but
    // 14:31 fails.
    return (newYear <= maxYear) ? (newYear < maxYear //
                                                ? true
                                                : (newMonth <= maxMonth) ? (newMonth < maxMonth //
                                                                                                ? true
                                                                                                : (newDay <= maxDay) ? (newDay < maxDay //
                                                                                                                                        ? true
                                                                                                                                        : (newHour <= maxHour) ? (newHour < maxHour //
                                                                                                                                                                                    ? true
                                                                                                                                                                                    : (newMinute <= maxMinute) ? (newMinute <= maxMinute) ? true : false
                                                                                                                                                                                                               : false)
                                                                                                                                                               : false)
                                                                                                                                     : false)
                                                                         : false)
                   : false;
  }

  // true when the given moment is not earlier than the minimum date
  private boolean isAfterMax(int newYear, int newMonth, int newDay, int newHour, int newMinute) {
    // This mirrors the maximum check with the comparisons reversed, so a moment equal to the
    // minimum, down to the minute, is accepted.
    return (newYear >= minYear) ? (newYear > minYear //
                                                ? true
                                                : (newMonth >= minMonth) ? (newMonth > minMonth //
                                                                                                ? true
                                                                                                : (newDay >= minDay) ? (newDay > minDay //
                                                                                                                                        ? true
                                                                                                                                        : (newHour >= minHour) ? (newHour > minHour //
                                                                                                                                                                                    ? true
                                                                                                                                                                                    : (newMinute >= minMinute) ? (newMinute >= minMinute) ? true : false
                                                                                                                                                                                                               : false)
                                                                                                                                                               : false)
                                                                                                                               : false)
                                                                         : false)
                   : false;
  }

}
