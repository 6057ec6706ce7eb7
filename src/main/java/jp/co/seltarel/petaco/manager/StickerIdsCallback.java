/*
 * An API callback for a batch sticker update. For each id in the reply's sticker_ids, it looks up
 * the sticker in the map given at construction, queues a StickerAccess.save when one is found, and
 * posts a redraw event for that id. Errors go to the base handling unchanged.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Message;

import java.util.Map;

import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

final class StickerIdsCallback extends ApiCallback {
	/**
	 * Raw map keyed by Long id; values are cast to Sticker on lookup.
	 */
	private Map stickers;

	StickerIdsCallback(Map stickers) {
		this.stickers = stickers;
	}

	@Override
	public final boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
			DataTypeMismatchException {
		CommonReadableArray array = response.getArray("sticker_ids");

		for (int i = 0; i < array.size(); i += 1) {
			final Long id = array.getLongAt(i);
			final Sticker s = (Sticker) stickers.get(id);
			if (s != null) {
				IOTaskQueue.getInstance().post(new Runnable() {
					@Override
					public void run() {
						StickerAccess.save(s);
					}
				});
			}
			NotificationCenter.getInstance().postEventWithData(
					NotificationEvents.boardStickerRedraw, s);
		}

		return true;
	}

	/**
	 * Adds nothing to the base error handling; the stickers map is left as it is.
	 */
	@Override
	public final boolean handleError(Message message) throws InterruptedException {
		return super.handleError(message);
	}
}
