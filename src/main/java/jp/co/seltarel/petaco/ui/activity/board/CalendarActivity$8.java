/*
 * Long-click listener that offers to delete the pressed sticker. It vibrates, then builds a
 * confirmation dialog whose title and message depend on whether the sticker has the CAPTURE flag.
 * It wires CalendarActivity$8$1 and $8$2 to the buttons and logs a delete event.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import jp.co.seltarel.petaco.constants.ContentFlag;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.model.Sticker;

final class CalendarActivity$8 implements android.widget.AdapterView.OnItemLongClickListener {
    final CalendarActivity activity;
    CalendarActivity$8(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> adapterview, View view, int i, long l) {
        boolean flag = false;
        DeviceManager.getInstance();
        // The vibration happens before the item is looked up, so a long press on a row without a
        // sticker still vibrates.
        DeviceManager.vibrate2();
        Sticker sticker = (Sticker)activity.stickerAdapter.getItem(i);
        // Returning false leaves the long press unconsumed, and no dialog is shown.
        if (sticker == null) {
            flag = false;
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
            if (sticker.hasTypeFlag(ContentFlag.CAPTURE)) {
                builder.setTitle(2131493378);
                builder.setMessage(2131493377);
            } else {
                builder.setTitle(2131493384);
                builder.setMessage(2131493383);
            }
            builder.setPositiveButton(2131493381, new CalendarActivity$8$1(this, sticker));
            builder.setNegativeButton(2131493380, new CalendarActivity$8$2(this));
            builder.create().show();
            activity.logEvent("delete");
            // Returning true marks the long press as handled.
            return true;
        }
        return flag;
    }
}
