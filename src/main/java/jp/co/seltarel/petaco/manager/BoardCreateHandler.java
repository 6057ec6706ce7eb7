/*
 * Callback for the board-creation request sent from BoardManager.createBoard. On success it makes
 * the new board current: it becomes the application's board manager, its id is saved as the last
 * used board, and its ChatRoom goes into the owner's map. The handler keeps the BoardManager2 that
 * sent the request and reads its id only when the request succeeds.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

import org.json.JSONException;

/**
 * ボード作成APIが実行されたときに呼び出される。
 */
final class BoardCreateHandler extends ApiCallback {
	// ################################################
	// プロパティ
	// ################################################

	/** オーナーの参照 */
	private BoardManager owner;

	/** 作成したボード */
	private BoardManager2 board;

	// ################################################
	// コンストラクタ
	// ################################################

	/**
	 * コンストラクタ。
	 *
	 * @param owner
	 * @param replyHandler
	 * @param board
	 */
	BoardCreateHandler(BoardManager owner, Handler replyHandler, BoardManager2 board) {
		// 呼び出し元のハンドラを渡す。
		super(replyHandler);

		// プロパティ格納
		this.owner = owner;
		// This board object is the one that issued the request, so its state after the response is
		// what gets registered.
		this.board = board;
	}

	// ################################################
	// イベント発生
	// ################################################

	@Override
	public final boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException, JSONException {
		// 生成したボードインスタンスを持っておく。
		AppGlobalApplication.setBoardManager(board);

		// ユーザ設定を更新する。
		UserSettings.getInstance().refreshSettings(false);

		// 現在開いているボードを変更する。
		AppPreferences2.getInstance().setLastUsedBoardId(board.getBoardId());

		// 持っているボードリストに追加して、変更を通知する。
		owner.putBoard(board.getBoardId(), board.getBoard());
		// Listeners for boardListUpdated run only after the board is already in the owner's map
		// and saved as the last used board.
		NotificationCenter.getInstance().postEvent(NotificationEvents.boardListUpdated);

		// The return value comes from the base ApiCallback.onSuccess, so whatever reply handling
		// it performs still happens.
		return super.onSuccess(response);
	}
}
