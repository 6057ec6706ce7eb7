/*
 * API callback for posting a newly created schedule sticker. On success it moves the selected date
 * to the sticker's event time and reloads that month's stickers, then leaves the return value to
 * ApiCallback.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

import org.json.JSONException;

final class CalendarActivity$2 extends ApiCallback {
	private CalendarActivity activity;
	private Sticker sticker;

	CalendarActivity$2(CalendarActivity calendaractivity, int code,
			Sticker sticker) {
		super(1);
		
		this.activity = calendaractivity;
		this.sticker = sticker;
	}

	@Override
	public final boolean onSuccess(CommonReadableObject commonreadableobject)
			throws DataNotFoundException, DataTypeMismatchException,
			JSONException {
		// currentDate is replaced before loadStickers is called, because the loading task reads
		// currentDate to choose the month, so the list lands on the new sticker's month.
		activity.currentDate = a_2.calendarAt(sticker
				.getEventTimeMillis());
		activity.loadStickers();
		return super.onSuccess(commonreadableobject);
	}
}
