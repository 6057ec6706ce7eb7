/*
 * Delayed action scheduled by CalendarActivity$4; it opens the new-schedule screen through the
 * activity held by that listener.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class CalendarActivity$3$1 implements Runnable {
    private CalendarActivity$4 parent;
    CalendarActivity$3$1(CalendarActivity$4 calendaractivity$4) {
        super();
        this.parent = calendaractivity$4;
    }
    @Override
    public void run() {
        parent.activity.openPlusMenu();
    }
}
