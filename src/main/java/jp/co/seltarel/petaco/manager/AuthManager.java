/*
 * Runs a two-step session check. requestSession marks the app busy and asks the server for
 * settings through SessionLoginHandler. On success that handler calls requestLogout, which checks
 * the user through SessionLogoutHandler, and the handlers call deactivate when the chain ends or
 * fails. The single instance is registered as a disposable and dropped in onComplete.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;
import android.os.Looper;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.util.OnCompleteListener;

/** セッションの復元とユーザの確認を行う。 */
public class AuthManager implements OnCompleteListener {
	/** for singleton */
	private static AuthManager i = null;

	/** constructor */
	private AuthManager() {
	}

	/** シングルトンインスタンスを取得する。 */
	public static AuthManager getInstance() {
		if (i == null) {
			synchronized (AuthManager.class) {
				// The check is repeated inside the lock, so an instance another thread created in
				// the meantime is returned instead of being replaced.
				if (i != null) {
					return i;
				}
				i = new AuthManager();
				AppGlobalApplication.getInstance().addDisposable(i);
			}
		}
		return i;
	}

	/** セッションを復元する。 */
	public final void requestSession(Handler replyHandler, Looper replyLooper) {
		AppGlobalApplication.activate();

		// The same replyLooper is passed both as the callback's looper and as the reply looper,
		// which the login handler later hands to requestLogout.
		final ApiCallback callback = new SessionLoginHandler(this, replyLooper, replyHandler, replyLooper);
		ServerApi.getInstance().fetchSettings(callback);
	}

	/** ユーザの存在確認を行う。 */
	public final void requestLogout(Handler replyHandler, Looper replyLooper) {
		AppGlobalApplication.activate();

		// コールバック
		ApiCallback callback = new SessionLogoutHandler(this, replyLooper, replyHandler);
		ServerApi.getInstance().fetchUser(callback);
	}

	@Override
	public final void onComplete() {
		i = null;
	}
}
