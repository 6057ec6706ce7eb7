/*
 * Holds the user's boards as an id-to-ChatRoom map in insertion order, loaded from BoardRepository
 * at construction and on reloadBoards. Creation and deletion are sent through a BoardManager2 with
 * BoardCreateHandler or BoardDeleteHandler, which update this map only on success. syncBoards
 * merges the server list through BoardListHandler. The map field is package-private so those
 * handlers can read and lock it directly.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.net.ApiCallback;

/**
 * ボードの読み込み・作成処理。
 *
 */
public final class BoardManager {
	// ################################################
	// プロパティ
	// ################################################

	/** 持っているボード */
	LinkedHashMap<Long, ChatRoom> boards;

	// ################################################
	// コンストラクタ
	// ################################################

	/**
	 * コンストラクタ。ボード一覧を読み込む。
	 */
	public BoardManager() {
		// A new manager reflects the stored boards before any server sync has run.
		reloadBoards();
	}

	// ################################################
	// 生成・削除
	// ################################################

	/**
	 * ボードを作成する。
	 *
	 * @param replyHandler
	 * @param boardTitle
	 * @param themeColor
	 * @param shouldSkipTutorial
	 */
	public final void createBoard(Handler replyHandler, String boardTitle, PaletteColor themeColor, boolean shouldSkipTutorial) {
		// ボードの生成リクエストを投げる。
		BoardManager2 bm = new BoardManager2(-1L);
		bm.setTitle(boardTitle);
		bm.setDisplayMode(themeColor.getId());
		bm.addMember(UserSettings.getInstance().getUserId());
		// Only the creating user is added as a member. The board enters this manager's map in
		// BoardCreateHandler once the request succeeds.
		bm.fetchBoard(new BoardCreateHandler(this, replyHandler, bm), shouldSkipTutorial);
	}

	/**
	 * 指定したボードを削除する。
	 *
	 * @param replyHandler
	 * @param boardId
	 */
	public final void deleteBoard(Handler replyHandler, long boardId) {
		// ボードの削除リクエストを投げる。
		BoardManager2 bm = new BoardManager2(boardId);
		// The map changes only in BoardDeleteHandler on success, so a failed leave request keeps
		// the board listed.
		bm.leaveBoard(new BoardDeleteHandler(this, replyHandler, boardId, bm));
	}

	// ################################################
	// アクセサ・modifier
	// ################################################

	/**
	 * ボードIDをキーに、ボードオブジェクトを登録する。
	 *
	 * @param boardId
	 * @param board
	 */
	void putBoard(long boardId, ChatRoom board) {
		synchronized (boards) {
			boards.put(boardId, board);
		}
	}

	/** 所有しているボード一覧。 */
	public final List<ChatRoom> getBoards() {
		// Returns a new list, so callers can change it without affecting the map. The elements are
		// the same ChatRoom objects the map holds.
		final List<ChatRoom> ary = new ArrayList<ChatRoom>();
		ary.addAll(boards.values());
		return ary;
	}

	/** メッセージが含まれている（メッセージ数1以上）のボードの数を取得する。 */
	public final synchronized int countNonEmptyBoards() {
		int nonEmptyBoards = 0;
		for (ChatRoom b: boards.values()) {
			// Counts the boards whose unread count is above zero.
			if (b.getUnreadCount() > 0) {
				nonEmptyBoards++;
			}
		}
		return nonEmptyBoards;
	}

	/**
	 * ボードを読み込む。
	 */
	public final void reloadBoards() {
		// 構築する
		if (boards == null) {
			boards = new LinkedHashMap<Long, ChatRoom>();
		}
		// 既存のマップを置き換える。
		else {
			synchronized (boards) {
				// A new map replaces the field, so boards no longer in the repository disappear.
				// Code still holding the old map keeps seeing its old contents.
				boards = new LinkedHashMap<Long, ChatRoom>();
			}
		}

		// ボードリストを取得してコンテナに流し込む。
		List<ChatRoom> boardList = BoardRepository.getInstance().loadBoards();
		// The order the repository returns the boards becomes the map's iteration order.
		for (ChatRoom b: boardList) {
			putBoard(b.getId(), b);
		}
	}

	/** サーバ上のボード一覧と同期する。 */
	public final void syncBoards(Handler replyHandler) {
		// コールバックを作成
		ApiCallback callback = new BoardListHandler(this, replyHandler, 2);
		ServerApi api = ServerApi.getInstance();

		// 各ボードの更新日時と0のうち最小の値を基準日時として取得する。
		long latestUpdate = 0;
		for (long key: boards.keySet()) {
			ChatRoom board = boards.get(key);
			long tmp = board.getSince();
			// A board whose since is 0 uses its updatedAt instead.
			if (tmp == 0) {
				tmp = board.getUpdatedAt();
			}
			latestUpdate = Math.min(latestUpdate, tmp);
		}
		api.fetchBoardsSince(callback, latestUpdate);
	}

	/** サーバ上のボード一覧と同期する。 */
	public final void syncBoardsDefault() {
		// Passes a null reply handler, so no caller is waiting for the result.
		syncBoards(null);
	}

	/** 招待されてまだ開いていない（他人がいて同期前の）ボードの数を取得する。 */
	public final synchronized int getInviteCount() {
		int invites = 0;
		for (ChatRoom b: boards.values()) {
			// Example: a board with two members and since 0 counts as an invite. Once its since
			// becomes non-zero, it no longer counts.
			if (b.getMembers().size() >= 2 && b.getSince() == 0) {
				invites++;
			}
		}
		return invites;
	}

	/** 自分と他人が同じボードを利用しているかどうかを返す。 */
	public final boolean hasSharedBoard() {
		for (ChatRoom b: boards.values()) {
			if (b.getMembers().size() >= 2) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 指定したボードが含まれているかどうかを返す。
	 *
	 * @param boardId
	 * @return
	 *     <ul>
	 *     <li>含まれる場合true
	 *     <li>しない場合false
	 *     </ul>
	 */
	public final boolean containsBoard(long boardId) {
		return boards.containsKey(boardId);
	}
}
