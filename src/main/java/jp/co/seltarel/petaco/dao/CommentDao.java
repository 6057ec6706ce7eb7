/*
 * Stores each comment field in a column of "comment" and builds comments back through readRow;
 * lookups go through BaseDao's query, and saves through its insert-or-update keyed on id.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;

import jp.co.seltarel.petaco.model.BoardPost;

/**
 * DAO of the "comment" table (BoardPost).
 */
public final class CommentDao extends BaseDao<BoardPost> {

	public CommentDao() {
		// This is the only constructor, so this DAO always works on FridgeDatabaseHelper's
		// writable database.
		super("comment");
	}

	@Override
	public List<BoardPost> findAll() {
		return query(null, null, "id");
	}

	/**
	 * Comments on one sticker of a board, in ascending id order.
	 */
	public List<BoardPost> listBySticker(long boardId, long stickerId) {
		// E.g. listBySticker(2, 15) binds "2" and "15" and returns that sticker's comments, lowest
		// id first, or an empty list when there are none or the query fails.
		return query("board_id = ? AND sticker_id = ?",
				new String[] { String.valueOf(boardId), String.valueOf(stickerId) }, "id");
	}

	@Override
	public BoardPost findById(long id) {
		return queryRow(id);
	}

	@Override
	public void updateRow(BoardPost comment, ContentValues values) {
		// Matches by id alone; board_id and sticker_id are overwritten with whatever the comment
		// now holds.
		database.update("comment", values, "id=?", new String[] { String.valueOf(comment.getId()) });
	}

	@Override
	public String keyOf(BoardPost comment) {
		// BaseDao prints this key only when logging an update, where it shows as null.
		return null;
	}

	@Override
	public void save(BoardPost comment) {
		ContentValues values = new ContentValues();
		// The caller's id goes into the insert, so a comment already stored under that id is
		// updated, not duplicated.
		values.put("id", comment.getId());
		values.put("board_id", comment.getBoardId());
		values.put("sticker_id", comment.getStickerId());
		values.put("content", comment.getContent());
		values.put("item_id", comment.getItemId());
		values.put("author", comment.getAuthor());
		values.put("created_at", comment.getCreatedAt());
		values.put("updated_at", comment.getUpdatedAt());
		super.save(comment, values);
	}

	@Override
	protected BoardPost readRow(Cursor cursor) {
		BoardPost comment = new BoardPost();
		comment.setId(cursor.getLong(cursor.getColumnIndex("id")));
		comment.setBoardId(cursor.getLong(cursor.getColumnIndex("board_id")));
		comment.setStickerId(cursor.getLong(cursor.getColumnIndex("sticker_id")));
		comment.setContent(cursor.getString(cursor.getColumnIndex("content")));
		comment.setItemId(cursor.getLong(cursor.getColumnIndex("item_id")));
		comment.setAuthor(cursor.getLong(cursor.getColumnIndex("author")));
		comment.setCreatedAt(cursor.getLong(cursor.getColumnIndex("created_at")));
		comment.setUpdatedAt(cursor.getLong(cursor.getColumnIndex("updated_at")));
		return comment;
	}
}
