/*
 * Callback for the board sync started by BoardManager.syncBoards. It merges each entry of the
 * response's boards array into the owner's map and into BoardRepository, then posts
 * boardListUpdated. A known id is refreshed only when the server copy has a newer updatedAt. An
 * unknown id is added and saved.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import org.json.JSONException;

import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/**
 * ボード一覧が取れたときに呼び出される。
 */
final class BoardListHandler extends ApiCallback {
	// ################################################
	// プロパティ
	// ################################################

	/** オーナーの参照 */
	private BoardManager owner;

	// ################################################
	// コンストラクタ
	// ################################################

	/**
	 * コンストラクタ。
	 *
	 * @param owner
	 * @param replyHandler
	 * @param boardNum
	 */
	BoardListHandler(BoardManager owner, Handler replyHandler, int boardNum) {
		// 呼び出し元のハンドラを渡す。
		super(replyHandler, 2);

		// プロパティ格納
		this.owner = owner;
	}

	// ################################################
	// イベント発生
	// ################################################

	@Override
	public final boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException, JSONException {
		// すべてのボードを持つ。
		final CommonReadableArray ary = response.getArray("boards");
		final int size = ary.size();
		for (int i = 0; i < size; i++) {

			// JSONを取り出す。
			final CommonReadableObject obj = ary.getObjectAt(i);
			// A ChatRoom is built for every entry, but it is kept only when its id is new.
			// Otherwise it serves just to read the id and updatedAt.
			ChatRoom newBoard = new ChatRoom(obj);

			// 持っているボードに同じIDが含まれていれば、新しい場合に上書きする。
			if (owner.boards.containsKey(newBoard.getId())) {
				final ChatRoom currentBoard = owner.boards.get(newBoard.getId());
				// Example: stored updatedAt 100 and server 120, so the stored object is updated in
				// place from the JSON and saved. An equal or older server value leaves it
				// untouched.
				if (currentBoard.getUpdatedAt() < newBoard.getUpdatedAt()) {
					final ChatRoom targetBoard = owner.boards.get(newBoard.getId());
					targetBoard.updateFrom(obj);
					BoardRepository.save(targetBoard);
				}
			}
			// 初登場ボードの場合
			else {
				// New boards go through putBoard, so the insertion takes the same lock as the
				// other writers.
				owner.putBoard(newBoard.getId(), newBoard);
				BoardRepository.save(newBoard);
			}
		}

		// リストに変更があったことを伝える。
		NotificationCenter.getInstance().postEvent(NotificationEvents.boardListUpdated);

		// The event is posted even when no board changed.
		return true;
	}
}
