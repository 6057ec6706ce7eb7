/*
 * Callback for the sticker-loading task; it hands over to access$5600, which redraws the view from
 * the loaded data.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class CalendarActivity$12 implements Runnable {
    private CalendarActivity activity;
    CalendarActivity$12(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }
    @Override
    public void run() {
        CalendarActivity.access$5600(activity);
    }
}
