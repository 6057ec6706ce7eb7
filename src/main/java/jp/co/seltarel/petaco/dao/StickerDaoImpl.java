/*
 * Stores stickers in the sticker table and reads them back as Sticker objects, using the database
 * handle and cursor helper inherited from BaseDao. Row-returning methods walk the cursor through
 * fromCursor and close it in finally. save flattens a Sticker into ContentValues that fromCursor
 * reverses, including the JSON columns and a NULL page_id for pageless stickers. Read errors are
 * logged, not thrown, so list methods return the rows gathered before the failure and
 * countMatching returns 0.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.co.seltarel.petaco.constants.ContentFlag;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.Member;
import jp.co.seltarel.petaco.model.Sticker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StickerDaoImpl extends BaseDao<Sticker> implements StickerDao {

	public StickerDaoImpl() {
		super("sticker");
	}

	@Override
	public List<Sticker> findAll() {
		List<Sticker> result = new ArrayList<Sticker>();
		Cursor cursor = null;
		try {
			cursor = database.query("sticker", null, null, null, null, null, null);
			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					result.add(fromCursor(cursor));
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	/**
	 * @param boardId
	 * 
	 * @param pageId
	 * 
	 * @param maxCount
	 * 
	 * @return 表示用データを取得 対応ステータス：0
	 */
	@Override
	public List<Sticker> listRecentOnPage(long boardId, long pageId, int maxCount) {

		List<Sticker> result = new ArrayList<Sticker>();

		// Keeps the board's page rows with status 0 whose s_type has none of the INVISIBLE bits
		// set. NOT applies to the whole s_type & ? test, because & binds tighter than NOT in
		// SQLite.
		String selection = String.format("%s = ? AND %s = ? AND %s = ? AND NOT %s & ?",
				"board_id", "page_id",
				"status", "s_type");
		String flag = String.valueOf(ContentFlag.INVISIBLE.getFlag());
		String[] selectionArgs = new String[] { String.valueOf(boardId),
				String.valueOf(pageId),
				"0", flag };
		// the row limit is fixed at 80
		String limit = "80";
		Cursor cursor = null;
		try {
			// Rows are sorted newest updated_at first, so the limit keeps the 80 latest. The
			// reverse below then hands those rows back oldest first: updated_at 30, 20, 10 comes
			// back as 10, 20, 30.
			cursor = database.query("sticker", null, selection, selectionArgs, null, null,
					"updated_at DESC", limit);
			if (cursor != null && cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					result.add(fromCursor(cursor));
				}
				Collections.reverse(result);
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return result;
	}

	@Override
	public List<Sticker> listBetween(long boardId, int from, int to) {

		List<Sticker> result = new ArrayList<Sticker>();
		String flag = String.valueOf(ContentFlag.SCHEDULE.getFlag());
		// Selects status-0 stickers of the board that have any SCHEDULE bit in s_type and an
		// event_at from from to to, with both ends included by BETWEEN. Results come back in
		// ascending event_at order.
		String selection = String.format("%s = ? AND %s = ? AND %s & ? AND %s BETWEEN ? AND ?",
				"board_id", "status",
				"s_type", "event_at");
		String[] selectionArgs = new String[] { String.valueOf(boardId),
				"0", flag, String.valueOf(from),
				String.valueOf(to) };
		Cursor cursor = null;
		try {
			cursor = database.query("sticker", null, selection, selectionArgs, null, null,
					"event_at");
			if (cursor != null && cursor.getCount() != 0) {
				while (cursor.moveToNext()) {
					result.add(fromCursor(cursor));
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	@Override
	public Sticker findById(long stickerId) {
		return null;
	}

	@Override
	public Sticker findByBoardAndId(long boardId, long stickerId) {
		Cursor cursor = null;
		String[] selectionArgs = new String[] { String.valueOf(boardId), String.valueOf(stickerId) };
		String selection = String.format("%s = ? AND %s = ?", "board_id",
				"id");
		// Starts as a blank Sticker. A matching row replaces it and no row sets it to null, but if
		// the query or fromCursor throws, the caller receives this blank object rather than null.
		Sticker sticker = new Sticker();
		try {
			cursor = database.query("sticker", null, selection, selectionArgs, null, null,
					null);
			if (cursor != null && cursor.getCount() != 0) {
				cursor.moveToFirst();
				sticker = fromCursor(cursor);
			} else {
				sticker = null;
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			closeCursor(cursor);
		}
		return sticker;
	}

	@Override
	public void updateRow(Sticker sticker, ContentValues values) {
		// Both id and board_id must equal the stored values for the update to reach the row.
		final String[] selectionArgs = new String[] { String.valueOf(sticker.getId()),
				String.valueOf(sticker.getBoardId()) };
		final String selection = String.format("%s=? AND %s=?", "id", "board_id");
		database.update("sticker", values, selection, selectionArgs);
	}

	@Override
	public String keyOf(Sticker entity) {
		return null;
	}

	@Override
	public void save(Sticker sticker) {
		ContentValues values = new ContentValues();
		values.put("id", sticker.getId());
		values.put("board_id", sticker.getBoardId());
		values.put("s_type", sticker.getType());
		values.put("content", sticker.getContent());
		values.put("author", sticker.getAuthorId());
		values.put("editor", sticker.getEditorId());
		values.put("status", sticker.getStatus());
		values.put("commented_at", sticker.getCommentedAt());
		values.put("created_at", sticker.getCreatedAt());
		values.put("updated_at", sticker.getUpdatedAt());
		values.put("edited_at", sticker.getEditedAt());
		values.put("event_at", sticker.getEventAt());
		JSONObject metaJson = sticker.getMeta();
		values.put("meta", metaJson.toString());
		JSONObject attachmentJson = sticker.getAttachment();
		values.put("attachment", attachmentJson.toString());
		// Reactions go through Member's JSON conversion. fromCursor parses this column with no
		// fallback, so it must hold a valid JSON array.
		JSONArray reactionsJson = Member.toJsonArray(sticker.getReactions());
		values.put("reactions", reactionsJson.toString());
		values.put("arrival_status", sticker.getArrivalStatus().getValue());
		// Pageless stickers store a NULL page_id; fromCursor turns that NULL back into the -99999
		// marker.
		values.put("page_id", sticker.isPageless() ? null : sticker.getPageId());
		super.save(sticker, values);
	}

	@Override
	public List<Sticker> listByType(long boardId, ContentType type) {
		List<Sticker> result = new ArrayList<Sticker>();
		String selection;
		// MEMO requires s_type to equal its flags exactly, while every other type matches when
		// s_type shares any bit with the type's flags. If a type's flags were 4, the bitwise test
		// would accept s_type 4, 5 or 12, but the MEMO test would accept only 4.
		if (type == ContentType.MEMO) {
			selection = String.format("%s = ? AND %s = ? AND %s = ?",
					"board_id",
					"status", "s_type");
		} else {
			selection = String.format("%s = ? AND %s = ? AND %s & ?",
					"board_id",
					"status", "s_type");
		}
		String[] selectionArgs = new String[] { String.valueOf(boardId),
				"0", String.valueOf(type.getFlags()) };

		Cursor cursor = null;
		try {
			cursor = database.query("sticker", null, selection, selectionArgs, null, null,
					null);
			while (cursor.moveToNext()) {
				result.add(fromCursor(cursor));
			}
		} catch (Exception e) {
			Logger.error(e);
		} finally {
			closeCursor(cursor);
		}
		return result;
	}

	private static Sticker fromCursor(Cursor cursor) throws JSONException {
		Sticker sticker = new Sticker();

		sticker.setId(cursor.getLong(cursor.getColumnIndex("id")));
		sticker.setBoardId(cursor.getLong(cursor
				.getColumnIndex("board_id")));
		sticker.setType(cursor.getInt(cursor.getColumnIndex("s_type")));
		sticker.setContent(cursor.getString(cursor.getColumnIndex("content")));
		sticker.setAuthorId(cursor.getLong(cursor
				.getColumnIndex("author")));
		sticker.setEditorId(cursor.getLong(cursor
				.getColumnIndex("editor")));
		sticker.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		sticker.setCommentedAt(cursor.getLong(cursor
				.getColumnIndex("commented_at")));
		sticker.setCreatedAt(cursor.getLong(cursor
				.getColumnIndex("created_at")));
		sticker.setUpdatedAt(cursor.getLong(cursor
				.getColumnIndex("updated_at")));
		sticker.setEditedAt(cursor.getInt(cursor
				.getColumnIndex("edited_at")));
		// Bad or missing meta is logged and replaced by an empty object. The attachment below
		// falls back the same way but without logging.
		String metaStr = cursor.getString(cursor.getColumnIndex("meta"));
		JSONObject meta;
		try {
			meta = new JSONObject(metaStr);
		} catch (Exception e) {
			Logger.error(e);
			meta = new JSONObject();
		}
		sticker.setMeta(meta);

		String attachmentStr = cursor.getString(cursor
				.getColumnIndex("attachment"));
		JSONObject attachment;
		try {
			attachment = new JSONObject(attachmentStr);
		} catch (Exception e) {
			attachment = new JSONObject();
		}
		sticker.setAttachment(attachment);
		String reactionsStr = cursor.getString(cursor
				.getColumnIndex("reactions"));
		// Unlike meta and attachment, reactions has no fallback. A JSONException here leaves
		// fromCursor, and the calling method's catch logs it and returns whatever it held so far.
		JSONArray reactionJson = new JSONArray(reactionsStr);
		sticker.setReactions(Member.fromJsonArray(reactionJson));
		sticker.setArrivalStatus(PostStatus.fromValue(
				cursor.getInt(cursor.getColumnIndex("arrival_status"))));
		if (cursor.isNull(cursor.getColumnIndex("page_id"))) {
			// marker for a sticker without a page
			sticker.setPageId(-99999L);
		} else {
			sticker.setPageId(cursor.getInt(cursor
					.getColumnIndex("page_id")));
		}
		return sticker;
	}
	
	@Override
	public int countArrivals(long boardId) {
		// Arrivals ignore time; only the board, schedule, capture and arrival-status filters in
		// countMatching apply.
		return countMatching(boardId, 0, false, true);
	}

	@Override
	public int countAfter(long boardId, long timeMs) {
		return countMatching(boardId, timeMs, true, false);
	}

	@Override
	public int countBefore(long boardId, long timeMs) {
		return countMatching(boardId, timeMs, false, false);
	}

	/**
	 * Counts status-0 stickers of the board that carry a SCHEDULE bit, carry no CAPTURE bit and
	 * have arrival_status NEW or UPDATED. Unless isArrival is set, event_at must also be strictly
	 * after or strictly before the given time. A sticker at exactly that second is therefore
	 * counted by neither countAfter nor countBefore.
	 */
	private int countMatching(long boardId, long milliseconds, boolean isAfter, boolean isArrival) {
		String scheduleFlag = String.valueOf(ContentFlag.SCHEDULE.getFlag());
		String captureFlag = String.valueOf(ContentFlag.CAPTURE.getFlag());
		
        // Every inserted value is a number turned into a string in this method, so rawQuery gets
        // no selection arguments.
        String query = String.format(
        		"%s = %s AND %s = %s AND %s & %s AND NOT %s & %s AND (%s = %s OR %s = %s)",
                "board_id", String.valueOf(boardId),
                "status", "0",
                "s_type", scheduleFlag,
                "s_type", captureFlag,
                "arrival_status", String.valueOf(PostStatus.NEW.getValue()),
                "arrival_status", String.valueOf(PostStatus.UPDATED.getValue())
        );
        
        if (!isArrival) {
	        String timeQuery = String.format("%s %s %s",
	                "event_at", isAfter ? ">" : "<", String.valueOf((int)(milliseconds / 1000)));
	        query += " AND " + timeQuery;
        }
        String sql = "SELECT COUNT(*) FROM " + "sticker" + " WHERE " + query;
        Cursor cursor = null;
        try {
	        cursor = database.rawQuery(sql, null);
	        // COUNT(*) always yields one row, so moving to the first row and reading column 0
	        // gives the count. The finally block still closes the cursor before the value is
	        // returned.
	        cursor.moveToFirst();
	        return cursor.getInt(0);
        } catch (Exception e) {
        	Logger.error(e);
        } finally {
        	closeCursor(cursor);        	
        }
        // Reached only after a logged exception.
        return 0;
	}
}
