/*
 * Gives static access to one page's comments and to saving a comment. Every call goes straight to
 * a single CommentDao that is created when the class loads.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.model.BoardPost;

public final class CommentStore {

	/**
	 * One shared DAO instance that every static call in this class goes through.
	 */
	private static CommentDao commentDao = new CommentDao();

	/**
	 * The comments of one page (stored as the comment's sticker id), oldest id first.
	 */
	public static List<BoardPost> load(long boardId, long pageId) {
		return commentDao.listBySticker(boardId, pageId);
	}

	public static void save(BoardPost comment) {
		commentDao.save(comment);
	}

}
