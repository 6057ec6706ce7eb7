/*
 * Callback for the settings request sent by AuthManager.requestSession. On success it stores the
 * returned session key through UserSettings, shows an alert if that update fails, and then always
 * moves on to AuthManager.requestLogout with the same reply handler and looper. On failure or
 * error it clears the busy state set by AppGlobalApplication.activate and defers to ApiCallback.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.DialogUtil;

/**
 * セッションキーの復元に成功・失敗したときに呼び出される。
 */
final class SessionLoginHandler extends ApiCallback {
	// ################################################
	// プロパティ
	// ################################################

	private AuthManager owner;
	/**
	 * The reply handler and looper are kept only so they can be passed on to requestLogout for the
	 * second request.
	 */
	private Handler replyHandler;
	private Looper replyLooper;

	// ################################################
	// コンストラクタ
	// ################################################

	SessionLoginHandler(AuthManager owner, Looper looper, Handler replyHandler, Looper replyLooper) {
		// Looperを渡す。
		super(looper);

		this.owner = owner;
		this.replyHandler = replyHandler;
		this.replyLooper = replyLooper;
	}

	// ################################################
	// イベント発生
	// ################################################

	@Override
	public final boolean onSuccess(CommonReadableObject response) throws DataNotFoundException,
			DataTypeMismatchException {
		// デバッグ時は何か動作をしたことがわかるように、トーストを表示する。
		if (AppConfig.debugMode) {
			DialogUtil.showToast(R.string.DEBUG_RESTORE_SESSION_SUCCESS, Toast.LENGTH_SHORT);
		}

		// ユーザセッションを更新する。
		final String value = response.getString("session_key");
		// A false result shows an alert, but the chain continues to the user check either way.
		boolean result = UserSettings.getInstance().updateSessionKey(value);

		// エラーハンドリング
		if (!result) {
			// The listener does nothing, so the alert only closes.
			Runnable listener = new Runnable() {
				@Override
				public void run() {
				}
			};
			DialogUtil.showAlert(AppGlobalApplication.getInstance().getString(R.string.alert_can_not_restore_session),
					listener);
		}

		// 続けてユーザの存在確認を行う。
		owner.requestLogout(replyHandler, replyLooper);
		// deactivate is not called on success, because SessionLogoutHandler calls it when the
		// second request finishes.
		return true;
	}

	@Override
	public final boolean onFailure(CommonReadableObject response) {
		// デバッグ時は何か動作をしたことがわかるように、トーストを表示する。
		if (AppConfig.debugMode) {
			DialogUtil.showToast(R.string.DEBUG_RESTORE_SESSION_FAILURE, Toast.LENGTH_SHORT);
		}

		// 処理中状態を解除する。
		AppGlobalApplication.deactivate();

		// Unlike onSuccess, this path does not start the user check, so the chain ends here.
		return super.onFailure(response);
	}


	@Override
	public final boolean handleError(Message message) throws InterruptedException {
		// デバッグ時は何か動作をしたことがわかるように、トーストを表示する。
		if (AppConfig.debugMode) {
			DialogUtil.showToast(R.string.DEBUG_RESTORE_SESSION_FAILURE, Toast.LENGTH_SHORT);
		}

		// 処理中状態を解除する。
		AppGlobalApplication.deactivate();

		return super.handleError(message);
	}
}
