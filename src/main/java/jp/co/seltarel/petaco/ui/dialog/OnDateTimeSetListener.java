/*
 * Receives the picked values from DateTimePickerDialog's positive button, with the month counted
 * from zero.
 */
package jp.co.seltarel.petaco.ui.dialog;

public interface OnDateTimeSetListener {
  void onDateTimeSet(int year, int month, int day, int hourOfDay, int minute);
}
