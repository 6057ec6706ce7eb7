/*
 * Callback for the user check in AuthManager.requestLogout, the step that follows a session
 * restore. Success marks the user activated in settings. Failure or error rolls UserSettings back
 * to its previous session. Every path ends by calling AppGlobalApplication.deactivate, which ends
 * the busy state begun in requestSession.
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
import jp.co.seltarel.petaco.util.DialogUtil;

/**
 * ユーザ確認APIが終了したときに呼び出される。
 */
final class SessionLogoutHandler extends ApiCallback {
	// ################################################
	// コンストラクタ
	// ################################################

	SessionLogoutHandler(AuthManager manager, Looper looper, Handler replyHandler) {
		// Looperとハンドラを渡す。
		super(looper, replyHandler);
	}

	// ################################################
	// イベント発生
	// ################################################

	@Override
	public final boolean onSuccess(CommonReadableObject response) {
		// デバッグ時は何か動作をしたことがわかるように、トーストを表示する。
		if (AppConfig.debugMode) {
			// The activated flag written next is the same key that isUserActivated in
			// AppPreferences2 reads.
			DialogUtil.showToast(R.string.DEBUG_GET_USER_SUCCESS, Toast.LENGTH_SHORT);
		}

		// ユーザを有効化済みにする。
		AppGlobalApplication.getInstance().getSettings().putBoolean("is_user_activated", true);

		// 処理中状態を解除する。
		AppGlobalApplication.deactivate();

		// 成功状態を伝える。
		return true;
	}

	@Override
	public final boolean onFailure(CommonReadableObject response) {
		// デバッグ時は何か動作をしたことがわかるように、トーストを表示する。
		if (AppConfig.debugMode) {
			DialogUtil.showToast(R.string.DEBUG_GET_USER_FAILURE, Toast.LENGTH_SHORT);
		}

		// セッションを一個前の状態に戻す。
		final UserSettings us = UserSettings.getInstance();
		// Pairs with the updateSessionKey call in SessionLoginHandler, which ran just before this
		// request, so the key stored there is not kept when the user check fails.
		us.restorePreviousSession();

		// 処理中状態を解除する。
		AppGlobalApplication.deactivate();

		// 失敗状態を返す。
		return super.onFailure(response);
	}

	@Override
	public final boolean handleError(Message message) throws InterruptedException {
		// デバッグ時は何か動作をしたことがわかるように、トーストを表示する。
		if (AppConfig.debugMode) {
			DialogUtil.showToast(R.string.DEBUG_GET_USER_FAILURE, Toast.LENGTH_SHORT);
		}

		// セッションを一個前の状態に戻す。
		final UserSettings us = UserSettings.getInstance();
		// Transport errors get the same rollback and deactivate as a failure response.
		us.restorePreviousSession();

		// 処理中状態を解除する。
		AppGlobalApplication.deactivate();

		// 失敗状態を返す。
		return super.handleError(message);
	}
}
