/*
 * Callback for the month-count task. It updates the month arrows only if the activity still shows
 * the month that was captured when the task was posted.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class CalendarActivity$10 implements Runnable {
    private CalendarActivity activity;
    private int position;
    CalendarActivity$10(CalendarActivity calendaractivity, int position) {
        super();
        
        this.activity = calendaractivity;
        this.position = position;
    }

    @Override
    public void run() {
        // A result that arrives after the user has moved to another month is dropped, so stale
        // counts never set the arrows.
        if (activity.currentMonthIndex() == position) {
            CalendarActivity.access$5500(activity);
        }
    }  
}
