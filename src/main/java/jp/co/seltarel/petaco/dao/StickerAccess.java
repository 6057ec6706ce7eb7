/*
 * Static entry point for sticker queries that forwards each call to one shared StickerDaoImpl
 * instance. Only the recent and weekly lookups add arguments of their own.
 */
package jp.co.seltarel.petaco.dao;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import java.util.Calendar;
import java.util.List;

import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.model.Sticker;

public final class StickerAccess {

	private static StickerDao stickerDao = new StickerDaoImpl();

	public static void save(Sticker sticker) {
		stickerDao.save(sticker);
	}

	public static List<Sticker> listByType(long boardId, ContentType type) {
		return stickerDao.listByType(boardId, type);
	}

	/**
	 * @param boardId
	 * 
	 * @param pageId
	 * 
	 * @return 表示用メッセージを取得 対応ステータス：0
	 */
	public static List<Sticker> listRecent(long boardId, long pageId) {
		// Asks for the 80 most recently updated visible stickers on the page.
		return stickerDao.listRecentOnPage(boardId, pageId, 80);
	}

	public static Sticker findByBoardAndId(long boardId, long stickerId) {
		return stickerDao.findByBoardAndId(boardId, stickerId);
	}

	/**
	 * カレンダー表示用にシールを取得。前後 1 週間のデータを取得する。
	 * 
	 * @param boardId
	 * 
	 * @param calendar
	 */
	public static List<Sticker> listForWeek(long boardId, Calendar calendar) {
		// 604800 seconds = one week
		int start = ImageEditorLauncher.startSeconds(calendar) - 604800;
		// Both bounds are seconds and are compared against event_at. Start was already pulled back
		// a week, and end is pushed forward by the same amount; for example, an endSeconds of
		// 2,000,000 becomes 2,604,800.
		int end = ImageEditorLauncher.endSeconds(calendar) + 604800;
		return stickerDao.listBetween(boardId, start, end);
	}
	
	public static int countArrivals(long boardId) {
		return stickerDao.countArrivals(boardId);
	}

	/**
	 * timeMs is in milliseconds; the implementation truncates it to whole seconds before
	 * comparing.
	 */
	public static int countAfter(long boardId, long timeMs) {
		return stickerDao.countAfter(boardId, timeMs);
	}

	public static int countBefore(long boardId, long timeMs) {
		return stickerDao.countBefore(boardId, timeMs);
	}

}
