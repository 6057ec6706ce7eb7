/*
 * Writes each Notice field to a column of "achievement", and readRow reads them back: type and
 * trigger as int codes of sticker.ItemKind and OwnerType, item set ids as JSON array text. Writes
 * use BaseDao's insert-or-update keyed on id.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.Notice;
import jp.co.seltarel.petaco.sticker.ItemKind;
import jp.co.seltarel.petaco.sticker.OwnerType;

/**
 * DAO of the "achievement" table, which holds the unlock notices (Notice).
 */
public final class BoardDao extends BaseDao<Notice> {

	public BoardDao() {
		super("achievement");
	}

	public BoardDao(SQLiteDatabase db) {
		super("achievement", db);
	}

	@Override
	public List<Notice> findAll() {
		return query(null, null, "id");
	}

	@Override
	public Notice findById(long id) {
		return queryRow(id);
	}

	@Override
	public void updateRow(Notice notice, ContentValues values) {
		// Targets the row by the notice's id, so every column, id included, is rewritten with the
		// new values.
		database.update("achievement", values, "id=?", new String[] { String.valueOf(notice.getId()) });
	}

	@Override
	public String keyOf(Notice notice) {
		// The null key appears only in BaseDao's log line.
		return null;
	}

	@Override
	public void save(Notice notice) {
		ContentValues values = new ContentValues();
		values.put("id", notice.getId());
		values.put("type", notice.getType().getCode());
		values.put("trigger_type", notice.getTrigger().getCode());
		values.put("title", notice.getTitle());
		values.put("message", notice.getMessage());
		values.put("app_required_version", notice.getAppRequiredVersion());
		values.put("itemset_ids", notice.toJsonArray().toString());
		values.put("description", notice.getDescription());
		values.put("unlocked", notice.getUnlocked());
		values.put("status", notice.getStatus());
		super.save(notice, values);
	}

	@Override
	protected Notice readRow(Cursor cursor) {
		Notice notice = new Notice();
		// Columns are looked up by name; a missing one gives index -1, whose read throws and ends
		// the whole query in BaseDao's catch.
		notice.setId(cursor.getLong(cursor.getColumnIndex("id")));
		// This ItemKind is the one in the sticker package, read with fromCode, not
		// constants.ItemKind.
		notice.setType(ItemKind.fromCode(cursor.getInt(cursor.getColumnIndex("type"))));
		notice.setTrigger(OwnerType.fromCode(cursor.getInt(cursor.getColumnIndex("trigger_type"))));
		notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
		notice.setMessage(cursor.getString(cursor.getColumnIndex("message")));
		notice.setAppRequiredVersion(cursor.getString(cursor.getColumnIndex("app_required_version")));
		notice.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		notice.setUnlocked(cursor.getInt(cursor.getColumnIndex("unlocked")));
		notice.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		List<Long> itemsetIds = new ArrayList<Long>();
		try {
			// E.g. "[3,7]" gives the ids 3 and 7. A null or malformed value throws, is logged, and
			// keeps the ids read before the failure, often none.
			JSONArray array = new JSONArray(cursor.getString(cursor.getColumnIndex("itemset_ids")));
			for (int i = 0; i < array.length(); i++) {
				itemsetIds.add(array.getLong(i));
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		// Set even after a parse failure, so the notice always gets a list, never null.
		notice.setItemsetIds(itemsetIds);
		return notice;
	}
}
