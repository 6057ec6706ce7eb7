/*
 * Every lookup and write passes straight to one GroupDaoImpl, created when the class is first used
 * and shared by all callers. loadBoards is an instance method reached through getInstance; the
 * others are static.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.model.ChatRoom;

public final class BoardRepository {

	/**
	 * Holds no state of its own; the DAO is the static field below.
	 */
	private static final BoardRepository instance = new BoardRepository();

	/**
	 * One shared DAO instance that every call in this class goes through.
	 */
	private static GroupDao groupDao = new GroupDaoImpl();

	private BoardRepository() {
	}

	public static BoardRepository getInstance() {
		return instance;
	}

	public List<ChatRoom> loadBoards() {
		return groupDao.findAll();
	}

	/**
	 * Returns null when no board has this id.
	 */
	public static ChatRoom findById(long boardId) {
		return groupDao.findById(boardId);
	}

	public static void save(ChatRoom board) {
		groupDao.save(board);
	}

	/**
	 * Deletes the boards boardId and id from the store when they are marked left (status 1, as
	 * BoardManager2.saveBoard marks a board the user left).
	 */
	public static void deleteObsolete(long boardId, long id) {
		groupDao.deleteObsolete(boardId, id);
	}

}
