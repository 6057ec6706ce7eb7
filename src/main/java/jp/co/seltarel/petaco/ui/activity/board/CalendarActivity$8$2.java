/*
 * Negative-button handler of the delete dialog; it only logs delete with the cancel suffix and
 * removes nothing.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

final class CalendarActivity$8$2 implements android.content.DialogInterface.OnClickListener {
    private CalendarActivity$8 parent;
    CalendarActivity$8$2(CalendarActivity$8 calendaractivity$8) {
        super();
        this.parent = calendaractivity$8;
    }
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        parent.activity.logEventWithSuffix("delete", "cancel");
    }
}
