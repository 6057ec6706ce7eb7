/*
 * Maps ChatRoom objects to rows of the board table and back. save flattens every field into
 * ContentValues, writes meta and members as JSON text and push_alert as 1 or 0, then hands them to
 * BaseDao. readRow reverses this for a cursor row, and uses an empty meta or an empty member map
 * when the stored text does not parse. Reads go through BaseDao's query and queryRow.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.ReadReceipt;

public final class GroupDaoImpl extends BaseDao<ChatRoom> implements GroupDao {

	public GroupDaoImpl() {
		super("board");
	}

	public GroupDaoImpl(SQLiteDatabase db) {
		super("board", db);
	}

	@Override
	public List<ChatRoom> findAll() {
		return query(null, null, null);
	}

	@Override
	public ChatRoom findById(long id) {
		return queryRow(id);
	}

	@Override
	public void updateRow(ChatRoom board, ContentValues values) {
		// The row is matched by id alone, bound as a string argument, so a board that has no row
		// yet updates nothing.
		database.update("board", values, "id=?", new String[] { String.valueOf(board.getId()) });
	}

	@Override
	public void deleteObsolete(long boardId, long id) {
		// Both ids are bound in one IN list, so passing the same id twice removes at most that one
		// row, and a row of either id in another status stays.
		database.delete("board", "id IN (?, ?) AND status = 1", new String[] { String.valueOf(boardId), String.valueOf(id) });
	}

	@Override
	public String keyOf(ChatRoom board) {
		return null;
	}

	@Override
	public void save(ChatRoom board) {
		ContentValues values = new ContentValues();
		values.put("id", board.getId());
		values.put("name", board.getName());
		values.put("status", board.getStatus());
		values.put("meta", board.getMeta().toString());
		values.put("unread_count", board.getUnreadCount());
		values.put("members", board.toJsonMembers().toString());
		// Stored as 1 or 0; readRow turns any nonzero value back into true.
		values.put("push_alert", board.isPushAlert() ? 1 : 0);
		values.put("created_at", board.getCreatedAt());
		values.put("updated_at", board.getUpdatedAt());
		values.put("since", board.getSince());
		values.put("stickers_since", board.getStickersSince());
		values.put("pages_since", board.getPagesSince());
		values.put("members_since", board.getMembersSince());
		// Every column, id included, is written on each save; BaseDao chooses between insert and
		// update.
		super.save(board, values);
	}

	@Override
	protected ChatRoom readRow(Cursor cursor) {
		ChatRoom board = new ChatRoom();
		board.setId(cursor.getLong(cursor.getColumnIndex("id")));
		board.setName(cursor.getString(cursor.getColumnIndex("name")));
		board.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		board.setUnreadCount(cursor.getInt(cursor.getColumnIndex("unread_count")));
		board.setPushAlert(cursor.getInt(cursor.getColumnIndex("push_alert")) != 0);
		board.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
		board.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updated_at")));
		board.setSince(cursor.getLong(cursor.getColumnIndex("since")));
		board.setStickersSince(cursor.getLong(cursor.getColumnIndex("stickers_since")));
		board.setPagesSince(cursor.getLong(cursor.getColumnIndex("pages_since")));
		board.setMembersSince(cursor.getLong(cursor.getColumnIndex("members_since")));
		// Any failure to parse the stored meta text leaves the board with an empty JSON object.
		try {
			board.setMeta(new JSONObject(cursor.getString(cursor.getColumnIndex("meta"))));
		} catch (Exception e) {
			board.setMeta(new JSONObject());
		}
		// Members are keyed by their id; text that is not a JSON array (the version 8 migration
		// empties it) gives no members.
		Map<Long, ReadReceipt> members = new HashMap<Long, ReadReceipt>();
		// Members are added as they parse, so a bad element ends the loop but keeps the members
		// read before it. Two entries with one id leave the later one.
		try {
			JSONArray array = new JSONArray(cursor.getString(cursor.getColumnIndex("members")));
			for (int i = 0; i < array.length(); i++) {
				ReadReceipt member = new ReadReceipt(array.getJSONObject(i));
				members.put(member.getId(), member);
			}
		} catch (Exception e) {
			Logger.debug("no members: %s", e.getMessage());
		}
		board.setMembers(members);
		return board;
	}
}
