/*
 * Callback for BoardManager.deleteBoard. On success it removes the board from the owner's map,
 * calls saveBoard on the BoardManager2 that sent the leave request, and points the last used board
 * id at another remaining board, or at -100 when none remain.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import java.util.Iterator;
import java.util.Map;

import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;

/**
 * ボード削除APIが実行されたときに呼び出される。
 */
final class BoardDeleteHandler extends ApiCallback {
	// ################################################
	// プロパティ
	// ################################################

	/** オーナーの参照 */
	private BoardManager owner;

	/** 削除したボードID */
	private long boardId;

	/** 削除したボード */
	private BoardManager2 board;

	/**
	 * @param owner
	 * @param replyHandler
	 * @param boardId
	 * @param board
	 */
	BoardDeleteHandler(BoardManager owner, Handler replyHandler, long boardId, BoardManager2 board) {
		// 呼び出し元のハンドラを渡す。
		super(replyHandler);

		// プロパティ格納
		this.owner = owner;
		this.boardId = boardId;
		this.board = board;
	}

	@Override
	public final boolean onSuccess(CommonReadableObject response) {
		// ボード削除時の挙動を定義する。
		synchronized (owner.boards) {
			// Locks the same map that putBoard locks, so a removal and an insertion cannot run at
			// once.
			owner.boards.remove(boardId);
		}
		board.saveBoard();

		// 最後に表示していたボードを変更する。
		if (owner.boards.size() > 0) {
			// 見つかった場合、１番目のボードを使用する。
			ChatRoom firstBoard;
			// The map is a LinkedHashMap, so the first entry is the earliest inserted board still
			// present.
			Iterator<Map.Entry<Long, ChatRoom>> iterator = owner.boards.entrySet().iterator();
			Map.Entry<Long, ChatRoom> item = iterator.next();
			firstBoard = item.getValue();
			AppPreferences2.getInstance().setLastUsedBoardId(firstBoard.getId());
		}
		else {
			// ボードが残っていない場合は-100を設定する。
			AppPreferences2.getInstance().setLastUsedBoardId(-100);
		}
		return true;
	}
}
