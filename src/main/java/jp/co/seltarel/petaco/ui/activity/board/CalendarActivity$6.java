/*
 * Observer for boardStickerRedraw events. When the posted Sticker belongs to this activity's board
 * and has the SCHEDULE flag, it reloads the month's stickers and the month counts; every other
 * message is ignored.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

import jp.co.seltarel.petaco.constants.ContentFlag;
import jp.co.seltarel.petaco.model.Sticker;

final class CalendarActivity$6 extends Handler {
    private CalendarActivity activity;
    CalendarActivity$6(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message != null) {
            // message.obj is cast directly, so whoever posts the event must supply a Sticker.
            Sticker sticker = (Sticker)message.obj;
            if (activity.stickerManager.getBoardId() == sticker.getBoardId() && sticker.hasTypeFlag(ContentFlag.SCHEDULE)) {
                activity.loadStickers();
                activity.loadMonthCounts();
            }
        }
    }
}
