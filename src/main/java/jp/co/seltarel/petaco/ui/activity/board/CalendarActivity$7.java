/*
 * Item-click listener for the sticker list. It opens the detail screen for the tapped sticker with
 * request code 1002 and logs a schedule event; a position whose adapter item is null does nothing.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.widget.AdapterView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.model.Sticker;

final class CalendarActivity$7 implements AdapterView.OnItemClickListener {
    private CalendarActivity activity;
    CalendarActivity$7(CalendarActivity calendaractivity) {
        super();
        this.activity = calendaractivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterview, View view, int i, long l) {
        Sticker sticker = (Sticker)activity.stickerAdapter.getItem(i);
        if (sticker != null) {
            activity.startActivityForResult(a_2.stickerDetailIntent(activity.activity, activity.stickerManager.getBoardId(), sticker.getId(), true), 1002);
            activity.logEvent("schedule");
        }
    }
}
