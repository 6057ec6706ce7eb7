/*
 * Data access contract for stickers: the generic Dao operations plus board-scoped lookups by time
 * window, page, type and id, and three counts.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.model.Sticker;

public interface StickerDao extends Dao<Sticker> {
	static final String[] columns = new String[] {
			"id",
			"board_id",
			"s_type",
			"content",
			"author",
			"meta",
			"attachment",
			"created_at",
			"updated_at",
			"edited_at",
			"editor",
			"status",
			"reactions",
			"page_id"
	};

	/**
	 * from and to are inclusive bounds in seconds, applied to event_at.
	 */
	List<Sticker> listBetween(long boardId, int from, int to);

	List<Sticker> listRecentOnPage(long boardId, long pageId, int limit);

	List<Sticker> listByType(long boardId, ContentType type);

	Sticker findByBoardAndId(long boardId, long stickerId);
	
	int countArrivals(long boardId);
	int countAfter(long boardId, long timeMs);
	int countBefore(long boardId, long timeMs);

}
