/*
 * Maps rows of the page table to Board objects and back, using the database handle and cursor
 * helper inherited from BaseDao. Reads run a query and then pass each row through fromCursor.
 * Writes build ContentValues in save and hand them to the inherited save. Query failures are
 * logged, not thrown, so callers get the rows collected so far, possibly an empty list, instead of
 * an exception.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.Board;

public final class PageDaoImpl extends BaseDao<Board> implements PageDao {

	public PageDaoImpl() {
		super("page");
	}

	@Override
	public List<Board> findAll() {
		List<Board> result = new ArrayList<Board>();
		Cursor cursor = null;
		try {
			cursor = database.query("page", null, null, null, null, null, null);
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
	public List<Board> listByBoard(long boardId) {
		List<Board> result = new ArrayList<Board>();
		// Selects rows of the given board whose status is anything but 1. Both values are bound as
		// selection arguments, so the board id is never written into the SQL text.
		final String selection = String.format("%s=? AND %s!=?", "board_id",
				"status");
		final String[] selectionArgs = new String[] {
				String.valueOf(boardId),
				"1"
		};
		Cursor cursor = null;
		try {
			cursor = database.query("page", null, selection, selectionArgs, null, null,
					null);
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
	public Board findById(long id) {
		return null;
	}

	@Override
	public void updateRow(Board entity, ContentValues values) {
		// The row is matched on id and board_id together, so an entity whose board id differs from
		// the stored one updates nothing.
		final String[] selectionArgs = new String[] { String.valueOf(entity.getId()),
				String.valueOf(entity.getBoardId()) };
		final String selection = String.format("%s=? AND %s=?", "id", "board_id");
		database.update("page", values, selection, selectionArgs);
	}

	@Override
	public String keyOf(Board entity) {
		return null;
	}

	@Override
	public void save(Board page) {
		ContentValues values = new ContentValues();
		values.put("id", page.getId());
		values.put("board_id", page.getBoardId());
		values.put("status", page.getStatus());
		values.put("position", page.getPosition());
		values.put("name", page.getName());
		values.put("created_at", page.getCreatedAt());
		values.put("updated_at", page.getUpdatedAt());
		values.put("unread_count", page.getUnreadCount());
		values.put("thumbnail_created_at", page.getThumbnailCreatedAt());
		JSONObject metaJson = page.getMeta();
		// getMeta must not return null here, because toString is called on it; this JSON text is
		// what fromCursor parses back later.
		values.put("meta", metaJson.toString());
		super.save(page, values);
	}

	private static Board fromCursor(Cursor cursor) {
		Board page = new Board();
		
		page.setId(cursor.getLong(cursor.getColumnIndex("id")));
		page.setBoardId(cursor.getLong(cursor.getColumnIndex("board_id")));
		page.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		page.setPosition(cursor.getInt(cursor.getColumnIndex("position")));
		page.setName(cursor.getString(cursor.getColumnIndex("name")));
		page.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
		page.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updated_at")));
		page.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
		page.setThumbnailCreatedAt(
				cursor.getLong(cursor.getColumnIndex("thumbnail_created_at")));
		// A missing or malformed meta string is logged and replaced by an empty JSONObject, so a
		// row with bad meta still loads with its other fields.
		String metaStr = cursor.getString(cursor.getColumnIndex("meta"));
		JSONObject meta;
		try {
			meta = new JSONObject(metaStr);
		} catch (Exception e) {
			Logger.error(e);
			meta = new JSONObject();
		}
		page.setMeta(meta);
		return page;
	}
}
