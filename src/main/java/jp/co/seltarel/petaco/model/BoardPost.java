/*
 * Holds one board post and fills it from a server record. Both constructors start from the field
 * defaults, and the one taking a source then runs updateFrom, which copies only the keys the
 * record carries. Fields absent from a record keep their current values, so updateFrom can also
 * merge a partial record into an existing post. Getters and setters expose every field directly,
 * and toString renders them all as text.
 */
package jp.co.seltarel.petaco.model;

import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

/**
 * 伝言板投稿
 */
public final class BoardPost {

	/** サーバID */
	private long id = 0;

	/** 伝言板ID */
	private long boardId = 0;

	/** スタンプID */
	private long stickerId = 0;

	/** 文章 */
	private String content = "";

	/** アイテムID */
	private long itemId = -1;

	/** 作成者 */
	private long author = 0;

	/** 作成日時 */
	private long createdAt = 0;

	/** 更新日時 */
	private long updatedAt = 0;

	/**
	 * コンストラクタ
	 */
	public BoardPost() {

		// do nothing.
	}

	/**
	 * コンストラクタ
	 *
	 * @param source ソース
	 * @throws DataNotFoundException データが見つからない場合
	 * @throws DataTypeMismatchException データタイプが違う場合
	 */
	public BoardPost(CommonReadableObject source) throws DataNotFoundException, DataTypeMismatchException {

		// Runs the no-arg constructor first so that any key missing from the source leaves its
		// field at the declared default; for example, itemId stays -1.
		this();
		this.updateFrom(source);
	}

	/**
	 * ソースに含まれる項目で更新
	 * @param source ソース
	 * @throws DataNotFoundException データが見つからない場合
	 * @throws DataTypeMismatchException データタイプが違う場合
	 */
	public final void updateFrom(CommonReadableObject source) throws DataNotFoundException, DataTypeMismatchException {

		// Each key is checked before it is read, so an absent key is skipped rather than thrown.
		// If a present value has the wrong type, the exception propagates, and fields assigned
		// above keep their new values, leaving a partial update.
		if (source.hasKey("id")) {
			this.id = source.getLong("id");
		}

		if (source.hasKey("board_id")) {
			this.boardId = source.getLong("board_id");
		}

		if (source.hasKey("sticker_id")) {
			this.stickerId = source.getLong("sticker_id");
		}

		// A JSON null item_id is treated like a missing one, so itemId keeps its previous value
		// (-1 on a fresh post) and is not read.
		if (source.hasKey("item_id") && !source.isNull("item_id")) {
			this.itemId = source.getLong("item_id");
		}

		if (source.hasKey("content")) {
			this.content = source.getString("content");
		}

		if (source.hasKey("author")) {
			this.author = source.getLong("author");
		}

		if (source.hasKey("created_at")) {
			this.createdAt = source.getLong("created_at");
		}

		if (source.hasKey("updated_at")) {
			this.updatedAt = source.getLong("updated_at");
		}
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final long getBoardId() {
		return boardId;
	}

	public final void setBoardId(long boardId) {
		this.boardId = boardId;
	}

	public final long getStickerId() {
		return stickerId;
	}

	public final void setStickerId(long stickerId) {
		this.stickerId = stickerId;
	}

	public final String getContent() {
		return content;
	}

	public final void setContent(String content) {
		this.content = content;
	}

	public final long getItemId() {
		return itemId;
	}

	public final void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public final long getAuthor() {
		return author;
	}

	public final void setAuthor(long author) {
		this.author = author;
	}

	public final long getCreatedAt() {
		return createdAt;
	}

	public final void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public final long getUpdatedAt() {
		return updatedAt;
	}

	public final void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	/**
	 * 文字列への変換
	 * @return String
	 */
	@Override
	public final String toString() {

		// Produces text such as "id: 7, boardId: 3, ..., updatedAt: 0, ", with every field
		// followed by a comma and a space, including the last one.
		String retval = "";

		retval += String.format("id: %s, ", this.id);
		retval += String.format("boardId: %s, ", this.boardId);
		retval += String.format("stickerId: %s, ", this.stickerId);
		retval += String.format("content: %s, ", this.content);
		retval += String.format("itemId: %s, ", this.itemId);
		retval += String.format("author: %s, ", this.author);
		retval += String.format("createdAt: %s, ", this.createdAt);
		retval += String.format("updatedAt: %s, ", this.updatedAt);

		return retval;
	}
}
