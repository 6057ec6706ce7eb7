/*
 * Positive-button handler of the delete dialog. It posts boardStickerEditRemoved with the sticker
 * through NotificationCenter and then logs delete with the ok suffix.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

final class CalendarActivity$8$1 implements android.content.DialogInterface.OnClickListener {
    private CalendarActivity$8 parent;
    private Sticker sticker;
      CalendarActivity$8$1(CalendarActivity$8 calendaractivity$8, Sticker sticker) {
        super();
        this.parent = calendaractivity$8;
        this.sticker = sticker;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        // The sticker is only passed on in the event; this handler does not change the list or the
        // adapter itself.
        NotificationCenter.getInstance().postEventWithData(NotificationEvents.boardStickerEditRemoved, sticker);
        parent.activity.logEventWithSuffix("delete", "ok");
    }
}
