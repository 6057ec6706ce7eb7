/*
 * Callback for a date chosen in the calendar display, given as separate year, month and day.
 */
package jp.co.seltarel.petaco.ui.activity.board;

/**
 * カレンダー表示の選択日付変更リスナー。
 */
public interface OnDateSelectedListener {

    public abstract void onDateSelected(int year, int month, int day);

}
