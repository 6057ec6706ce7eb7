/*
 * Wraps the app's key-value settings store (the prefs field) with typed getters and setters for
 * activation, launch counts, review and recommendation prompts, session timing, passcode lock,
 * pending board updates and tutorial flags. One instance is built lazily and registered with the
 * application as a disposable, and its onComplete clears the static reference so the next
 * getInstance builds a fresh one. Launch counters drive the prompts: checkVersionChange resets the
 * per-version count and runs the version-specific migrations when the stored version name differs
 * from the running one, and shouldShowReview and shouldShowRecommend read that count. Passcodes
 * are stored only as hex digests, and checkPasscode compares by hashing the input the same way.
 */
package jp.co.seltarel.petaco.manager;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.ServerEnvironment;
import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.ui.activity.board.RelationType;
import jp.co.seltarel.petaco.util.OnCompleteListener;
import jp.co.seltarel.petaco.util.StringChecks;

import org.apache.commons.lang3.StringUtils;

/**
 * アプリケーション設定に関するメソッド
 */
public class AppPreferences2 implements OnCompleteListener {
	/** for singleton */
	private static AppPreferences2 i = null;

	/** アプリケーション共通のコンテキスト */
	private Context appContext = AppGlobalApplication.getInstance().getApplicationContext();

	/** 設定ファイル */
	private AppPreferences prefs = AppGlobalApplication.getInstance().getSettings();


	/**
	 * The field initializers call AppGlobalApplication.getInstance(), so building this object
	 * depends on the application object already being available.
	 */
	protected AppPreferences2() {
	}

	/** instanciate singleton */
	public static AppPreferences2 getInstance() {
		// The instance is created on the first call. Registering it as a disposable lets the
		// application call onComplete later, which drops it.
		if (i == null) {
			synchronized (AppPreferences2.class) {
				i = new AppPreferences2();
				AppGlobalApplication.getInstance().addDisposable(i);
			}
		}
		return i;
	}

	@Override
	public final void onComplete() {
		// Clearing the static reference makes the next getInstance create and register a new
		// instance.
		i = null;
	}


	/** アプリケーションの初期化状態
	 * @return 初期化済ならtrue、しなければfalse
	 */
	public final boolean isAppReady() {
		// All three must hold: UserSettings reports a login, the activated flag is set, and
		// markInitialized has run. A missing key reads as false.
		return isLoggedIn() && isUserActivated() && prefs.getBoolean("is_application_initialized", false);
	}

	/** アプリケーションの初期化完了状態にする。
	 */
	public final void markInitialized() {
		// resetUserData sets this flag back to false, so isAppReady stays false after logout until
		// this is called again.
		prefs.putBoolean("is_application_initialized", true);
	}

	/** ログイン状態を参照するためのラッパメソッド
	 * @return ログインしていればtrue、しなければfalse
	 */
	public static boolean isLoggedIn() {
		return UserSettings.getInstance().isLoggedIn();
	}

	// ################################################
	// ユーザ
	// ################################################

	/** is user activated */
	public final boolean isUserActivated() {
		return prefs.getBoolean("is_user_activated", false);
	}

	/**
	 * ユーザを有効化済みにする。引数に関わらずtrueを保存する。
	 *
	 * @param b 設定値
	 */
	public static void setUserActivated(boolean b) {
		// The method is static and has no access to the prefs field, so it writes through
		// AppPreferences.getInstance(). resetUserData clears the same key.
		AppPreferences.getInstance().putBoolean("is_user_activated", true);
	}


	/**
	 * 最後に表示していたボードIDを取得する。
	 *
	 * @return ボードID。未設定の場合は-9999
	 */
	public final long getLastUsedBoardId() {
		// BoardDeleteHandler stores -100 when no boards remain, so callers can see either -9999
		// (never set) or -100 (all boards deleted).
		return prefs.getLong("last_used_board_id", -9999L);
	}

	/**
	 * 最後に表示していたボードID
	 *
	 * @param id
	 *            the id to set
	 */
	public final void setLastUsedBoardId(long id) {
		prefs.putLong("last_used_board_id", id);
	}

	/** アプリケーションの名称を返す。 */
	public static String getAppName() {
		return AppGlobalApplication.getInstance().getResources().getString(R.string.app_name);
	}

	/** アプリケーションのパッケージ名を返す。 */
	public static String getPackageName2() {
		return AppGlobalApplication.getInstance().getPackageName();
	}

	/** アプリのバージョンコードを取得する。 */
	public final int getVersionCode() {
		// If the package lookup throws NameNotFoundException, the exception is swallowed and 0 is
		// returned.
		int r = 0;
		try {
			r = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {}
		return r;
	}

	/** アプリのバージョン名を取得する。 */
	public final String getVersionName() {
		// Returns null if the package lookup fails. checkVersionChange and compareVersion both
		// read this value.
		String r = null;
		try {
			r = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {}
		return r;
	}

	public static ServerEnvironment getConfig() {
		return AppConfig.environment;
	}

	// ################################################
	// レビュー
	// ################################################

	/** アプリケーションのアップデートによる種々の設定データの初期化を行う。 */
	public final void checkVersionChange() {
		// When no name has been stored, the empty default is compared with the running name, so
		// the first run of an install is handled like an upgrade whenever getVersionName returns a
		// non-empty name.
		final boolean versionChanged = (!StringChecks.equals(prefs.getString("app_last_version_name", ""), getVersionName()));
		if (versionChanged) {
			// 前回と違うバージョンで起動する場合に呼び出す。
			setVersionStartCount(0);
			// Each migration checks the running version name itself, so these calls do something
			// only when the app has just changed to exactly 1.0.1 or 2.0.0.
			migrateFrom101();
			migrateFrom200();

			// 覚えておく。
			final String s = getVersionName();
			// Once the current name is stored, later starts of the same version skip this whole
			// block.
			prefs.putString("app_last_version_name", s);
		}
	}

	/** 1.0.1用マイグレーションメソッド */
	private void migrateFrom101() {
		// When the running version is exactly 1.0.1, the review-completed and review-refused flags
		// are cleared, so shouldShowReview can offer the prompt again.
		if (StringChecks.equals("1.0.1", getVersionName())) {
			// レビュー済みフラグを消す。
			setReviewCompleted(false);
		}
		if (StringChecks.equals("1.0.1", getVersionName())) {
			// 拒否済みフラグを消す
			setPreviewRefused(false);
		}
	}

	/**
	 * アプリの起動回数を設定する。
	 *
	 * @param count 値
	 */
	public final void setAppStartCount(long count) {
		prefs.putLong("app_number_of_starts", count);
	}

	/** アプリを起動した回数を取得する。 */
	public final long getAppStartCount() {
		return prefs.getLong("app_number_of_starts", 0);
	}

	/** アプリの起動回数をインクリメントする。 */
	public final void incrementAppStartCount() {
		// Example: with the key missing the read gives 0, so the first call stores 1.
		setAppStartCount(getAppStartCount() + 1);
	}

	/** アプリのバージョンの起動回数を設定する。 */
	public final void setVersionStartCount(long count) {
		prefs.putLong("app_number_of_starts_this_version", count);
	}

	/** アプリのバージョンの起動回数を取得する。 */
	public final long getVersionStartCount() {
		return prefs.getLong("app_number_of_starts_this_version", 0);
	}

	/** アプリのバージョンの起動回数をインクリメントする。 */
	public final void incrementVersionStartCount() {
		// shouldShowReview compares this count against 3, and shouldShowRecommend compares it
		// against the stored shown-at value plus 10.
		setVersionStartCount(getVersionStartCount() + 1);
	}

	/** レビューが完了した場合にtrueにする。しない場合false。 */
	public final void setReviewCompleted(boolean b) {
		prefs.putBoolean("app_review_completed", b);
	}

	/**
	 * ユーザがレビューを済ませたかどうか返す。
	 */
	public final boolean isReviewCompleted() {
		return prefs.getBoolean("app_review_completed", false);
	}

	/** レビューを拒否した場合にtrueにする。しない場合false。 */
	public final void setPreviewRefused(boolean bPreviewRefused) {
		prefs.putBoolean("app_preview_refused", bPreviewRefused);
	}

	/** ユーザがレビューの提案を拒否したかどうかを取得する。 */
	public final boolean isPreviewRefused() {
		return prefs.getBoolean("app_preview_refused", false);
	}

	/**
	 * @return 画面を表示するほうがよいならtrue、しなければfalse
	 */
	public final boolean shouldShowReview() {
		// バージョンアップごとの起動回数が3回以上
		if(getVersionStartCount() < 3) {
			// Example: a count of 2 returns false here, and a count of 3 passes on to the next
			// check.
			return false;
		}
		// ユーザが拒否していない
		if (isPreviewRefused()) {
			return false;
		}
		// ユーザが既に回答済みでない
		if (isReviewCompleted()) {
			return false;
		}
		// 通知設定でレビュー通知ONになっている
		if (!UserSettings.getInstance().isAppReview()) {
			return false;
		}
		// Reached only when this version has started at least three times, the user has neither
		// refused nor completed the review, and UserSettings has review notifications turned on.
		return true;
	}

	// ################################################
	// 他のアプリをおすすめ
	// ################################################

	/** ユーザがおすすめを拒否した場合trueにする。しない場合false。 */
	public final void setRecommendRefused(boolean b) {
		prefs.putBoolean("app_recommend_refused", b);
	}

	/** おすすめが完了した場合にtrueにする。しない場合false。 */
	public final void setRecommendCompleted(boolean b) {
		prefs.putBoolean("app_recommend_completed", b);
	}

	/** おすすめを表示した時点のバージョンスタートカウンタの値を設定する。
	 * @param count 値
	 */
	public final void setRecommendShownAt(long count) {
		prefs.putLong("app_recommend_shown_at", count);
	}
	/** おすすめを表示した時点のバージョンスタートカウンタの値として現在の値を設定する。
	 */
	public final void markRecommendShown() {
		// Stores the current per-version count, so shouldShowRecommend waits ten more starts from
		// this point.
		setRecommendShownAt(getVersionStartCount());
	}

	/** おすすめ画面を表示するかどうかを返す。
	 * @return 表示するならtrue、しないならfalse
	 */
	public final boolean shouldShowRecommend() {
		// 完了回答済みか、拒否したことがあれば表示しない。
		if (prefs.getBoolean("app_recommend_completed", false)) {
			return false;
		}
		if (prefs.getBoolean("app_recommend_refused", false)) {
			return false;
		}

		// おすすめ画面を表示した時点から10回起動していれば表示する
		final long waitTo = prefs.getLong("app_recommend_shown_at", 0) + 10;
		if (getVersionStartCount() >= waitTo) {
			return true;
		}

		// まだなら表示しない
		return false;
	}

	/** 2.0.0用マイグレーションメソッド */
	private void migrateFrom200() {
		if (StringChecks.equals("2.0.0", getVersionName())) {
			// Clearing the completed flag and resetting shown-at to 0 lets the prompt return at
			// the 10th start on 2.0.0. A stored refusal is left as it is.
			setRecommendCompleted(false);
			setRecommendShownAt(0);
		}
	}


	// ################################################
	// 友達招待のタップ回数
	// ################################################

	/**
	 * 招待ボタンのタップ回数を保存する。引数に関わらず0を保存する。
	 *
	 * @param value 設定値
	 */
	public final void setInvitePressTime(int value) {
		prefs.putInt("app_invite_press_time", 0);
	}

	/**
	 * 最終招待ボタンタップ日時を保存する。引数に関わらず0を保存する。
	 *
	 * @param value 設定値
	 */
	public final void setLastInvitePress(long value) {
		prefs.putLong("app_last_invite_press", 0);
	}

	// ################################################
	// アプリケーションの現在の状況を表すプロパティ
	// ################################################

	/**
	 * @return 最前面のタスクがこのアプリのものならtrue、しなければfalse
	 */
	public final boolean isAppInForeground() {
		// タスクを取得
		ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is requested. An empty list is treated as not in the foreground.
		List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);

		// アクティブでないとき
		if (runningTasks.size() <= 0) {
			return false;
		}

		// アクティブなクラス
		ActivityManager.RunningTaskInfo task = runningTasks.get(0);
		ComponentName comp = task.topActivity;

		// 現在のクラスがあるパッケージと違うなら、falseを返す。
		String packageName = AppGlobalApplication.getInstance().getPackageName();
		// Compares the package of the top task's top activity with this app's package name.
		if (!comp.getPackageName().equals(packageName)) {
			return false;
		}
		return true;
	}

	// ################################################
	// セッション
	// ################################################

	/** 最後にアプリケーションがユーザに使用された時間を設定する。 */
	public final void setLastSessionTime(long time) {
		prefs.putLong("last_session_time", time);
	}

	/** 最後にアプリケーションがユーザに使用された時間を現在時間に設定する。 */
	public final void touchSession() {
		setLastSessionTime(System.currentTimeMillis());
	}

	/** セッションがタイムアウトしているかどうかを返す。
	 * @return タイムアウト済みならtrue、しなければfalse
	 */
	public final boolean isSessionExpired() {
		final long lastSessionTime = prefs.getLong("last_session_time", 0);
		// Math.abs also treats a clock that moved backwards as lag. Example: a touch 12,000 ms ago
		// is expired, and exactly 10,000 ms is not, because the test is strictly greater. A
		// missing key reads as 0, so the session counts as expired.
		final long lag = Math.abs(System.currentTimeMillis() - lastSessionTime);
		if (lag > 10000L) {
			return true;
		}
		return false;
	}

	// ################################################
	// パスコード
	// ################################################

	/**
	 * @return ロック中ならtrue、しなければfalse
	 */
	public final boolean isKeyguardLocked() {
		KeyguardManager keyguard = (KeyguardManager) appContext.getSystemService(Context.KEYGUARD_SERVICE);
		// KeyguardManager reports whether the system lock screen is currently restricting input.
		return keyguard.inKeyguardRestrictedInputMode();
	}

	/** パスコード設定用のテーブルをチェックして、有効な設定状態になっているかどうかを返す。
	 * @return パスコードが有効な設定状態ならtrue、しなければfalse
	 */
	public final boolean isPasscodeLockActive() {
		final boolean lockEnabled = prefs.getBoolean("passcode_enabled", false);
		final String passcodeSaved = prefs.getString("passcode", null);
		// Both conditions are needed. setPasscodeEnabled(false) clears only the flag, so the
		// stored hash remains and takes effect again if the flag is turned back on.
		if (lockEnabled && !StringChecks.isNullOrBlankText(passcodeSaved)) {
			return true;
		}
		return false;
	}

	/** パスコードロックの有効無効をテーブルに設定する。
	 * @param enabled パスコードロック機能を有効化するときtrue、しないときfalse。
	 */
	public final void setPasscodeEnabled(boolean enabled) {
		prefs.putBoolean("passcode_enabled", enabled);
	}

	/** パスコードをハッシュ化して設定する。ハッシュが空の場合は保存しない。
	 * @param passcode 暗証番号
	 */
	public final void setPasscode(String passcode) {
		final String hash = hashPasscode(passcode);
		// hashPasscode returns an empty string when MD5 is unavailable. In that case nothing is
		// written and the previously stored hash stays.
		if (!StringChecks.isNullOrBlankText(hash)) {
			prefs.putString("passcode", hash);
		}
	}

	/** 指定したパスコードが設定ファイル内に持っているパスコードに一致するかチェックして結果を返す。
	 * @param passcode 暗証番号
	 * @return
	 *     <p>入力したパスコードが設定ファイル内のものと一致すればtrue。
	 *     <p>しなければfalse。
	 */
	public final boolean checkPasscode(String passcode) {
		// ハッシュ化した文字列と比較する。
		return hashPasscode(passcode).equals(prefs.getString("passcode", ""));
	}

	/**
	 * Hashes the passcode's bytes (platform default charset) with MD5 and appends each digest byte
	 * as hex. setPasscode and checkPasscode both use this same form, so stored and entered values
	 * match.
	 */
	private static String hashPasscode(String code) {
		// Stays empty if MessageDigest has no MD5 implementation.
		String result = "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(code.getBytes());
			byte[] digest = md.digest();
			StringBuffer buf = new StringBuffer();
			for (int i = 0; i <digest.length; i++) {
				// The mask gives a value in 0..255 before conversion. Example: byte -1 becomes
				// 255, which is written as "ff".
				buf.append(Integer.toHexString(digest[i] & 0xFF));
			}
			result = buf.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result;
	}

	/** 現在のアプリケーションバージョンと、指定したバージョンを比較する。
	 *
	 * @param targetVersion 3つの数字からなる"1.0.10"のようなフォーマットの文字列
	 * @return
	 *     <ul>
	 *     <li>同じバージョン、またはフォーマットが異なる場合は、0
	 *     <li>指定したバージョンのほうが新しければ、1
	 *     <li>現在のバージョンのほうが新しければ、-1
	 *     </ul>
	 */
	public final int compareVersion(String targetVersion) {
		// 現在のバージョン
		final String[] currentParts = StringUtils.split(getVersionName(), ".");
		// The current version name is split without a length check, so it must have at least three
		// dot-separated integer parts.
		final int currentMajor      = Integer.valueOf(currentParts[0]);
		final int currentMinor      = Integer.valueOf(currentParts[1]);
		final int currentPatch      = Integer.valueOf(currentParts[2]);

		// 比較用のバージョン
		String[] comparingParts = StringUtils.split(targetVersion, ".");
		// A target with any number of parts other than three gives 0, the same result as equal
		// versions.
		if (comparingParts.length != 3) {
			return 0;
		}
		final int comparingMajor = Integer.valueOf(comparingParts[0]);
		final int comparingMinor = Integer.valueOf(comparingParts[1]);
		final int comparingPatch = Integer.valueOf(comparingParts[2]);

		// 比較
		if (currentMajor < comparingMajor) {
			return 1;
		}
		if (currentMajor > comparingMajor) {
			return -1;
		}

		if (currentMinor < comparingMinor) {
			return 1;
		}
		if (currentMinor > comparingMinor) {
			return -1;
		}

		if (currentPatch < comparingPatch) {
			return 1;
		}
		if (currentPatch > comparingPatch) {
			return -1;
		}

		return 0;
	}

	// ################################################
	// デバッグ用機能
	// ################################################

	/** 指定したメッセージで{@link RuntimeException}をスローする。
	 *
	 * @param errorMessage
	 *            エラー原因のメッセージ
	 */
	public static void throwError(String errorMessage) {
		throw new RuntimeException(errorMessage);
	}

	/** レビュー実行ダイアログを表示する。 */
	public final void showReviewDialog(Context context) {
		// アラートメッセージを構築
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// OK starts the review through ReviewDialogListener. The postpone button has no listener,
		// so it only closes the dialog. Nothing here changes the review flags.
		builder.setMessage(R.string.app_preference_review_preview);

		// ＯＫボタン構築
		builder.setPositiveButton(R.string.ok, new ReviewDialogListener(this));

		// 後でボタン
		builder.setNegativeButton(R.string.postpone, null);

		// メッセージを表示
		builder.create().show();
	}

	/**
	 * ログアウトに際してデータを削除する。
	 */
	public final void resetUserData() {
		// セッション関連の設定をクリアする。
		UserSettings us = UserSettings.getInstance();
		// Clears the session key and user id that UserSettings holds.
		us.updateSessionKey("");
		us.setUserId(0);

		// アプリ設定をクリアする。
		prefs.putBoolean("is_user_activated", false);
		// With both flags false, isAppReady returns false until activation and markInitialized
		// happen again.
		prefs.putBoolean("is_application_initialized", false);

		// These migrations change anything only when the running version is exactly 1.0.1 or
		// 2.0.0.
		migrateFrom101();
		migrateFrom200();

		// 起動回数などを初期化する。
		setAppStartCount(0);
		setVersionStartCount(0);

		// Only the enabled flag is cleared. The stored passcode hash stays in prefs.
		setPasscodeEnabled(false);
	}

	/** 指定したプロセス名を持つアプリケーションがインストールされているかどうかを返す。
	 *
	 */
	public static boolean isProcessRunning(String classNames) {
		// Looks for an exact processName match among installed applications. Whether a matching
		// app is running is not checked.
		final List<ApplicationInfo> list = AppGlobalApplication.getInstance().getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (ApplicationInfo info : list) {
			if (classNames.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/** プッシュ通知受信時に呼び出される。 */
	public final void onPushReceived(GcmMessage gcm) {
		// ボードマネージャのインスタンスがあることが条件
		if (AppGlobalApplication.hasBoardManager()) {
			// Records an id only while a board manager exists. If a message flags both kinds, only
			// the pages update is recorded. A later push overwrites the stored id, so only the
			// latest board of each kind is kept.
			if (gcm.isPagesUpdate()) {
				prefs.putLong("board_id_for_need_update_pages", gcm.getBoardId());
			}
			else if (gcm.isStickersUpdate()) {
				prefs.putLong("board_id_for_need_update_stickers", gcm.getBoardId());
			}
		}
	}

	/** 更新待ちのボードIDをクリアする。 */
	public final void clearPendingUpdates() {
		prefs.putInt("board_id_for_need_update_pages", -1);
		prefs.putInt("board_id_for_need_update_stickers", -1);
	}

	/** ページ更新をのがしたボードID。未設定ならば-9999。*/
	public final long getPagesUpdateBoardId() {
		// Returns -9999 when no id has been stored.
		return prefs.getLong("board_id_for_need_update_pages", -9999L);
	}

	/** スタンプ更新をのがしたボードID。未設定ならば-9999。*/
	public final long getStickersUpdateBoardId() {
		return prefs.getLong("board_id_for_need_update_stickers", -9999L);
	}

	/** ユーザ招待リストで最後に使用したユーザの種別を取得する。 */
	public final RelationType getLatestInviteeType() {
		// When nothing has been saved, the stored value defaults to that of FAMILY.
		return RelationType.fromValue(prefs.getInt("latest_invitee_type", RelationType.FAMILY.getValue()));
	}
	/** ユーザ招待リストで最後にユーザの種別を保存する。 */
	public final void setLatestInviteeType(RelationType relationType) {
		prefs.putInt("latest_invitee_type", relationType.getValue());
	}

	/** チュートリアル完了を保存する。 */
	public final void markTutorialCompleted(boolean isCompleted) {
		prefs.putBoolean("tutorial_complated", true);
	}
	/** チュートリアル完了済みかどうかを問い合わせる。 */
	public final boolean isTutorialCompleted() {
		return prefs.getBoolean("tutorial_complated", false);
	}

	/** ボード上の1つ目のヒントを見たかどうかを問い合わせる。 */
	public final boolean hasSeenFirstHint() {
		return prefs.getBoolean("tutorial_first_hint_seen", false);
	}
	/** ボード上の2つ目のヒントを見たかどうかを問い合わせる。 */
	public final boolean hasSeenSecondHint() {
		return prefs.getBoolean("tutorial_second_hint_seen", false);
	}

	/** プロモーションを表示する起動回数（2回目の起動）。 */
	public final long getPromotionLaunchCount() {
		// A fixed value, not read from prefs.
		return 2L;
	}

	/** プロモーション動画画面で作成の項目を出すかどうか（動画の設定）。設定されていなければ出す。 */
	public final boolean isPromotionMovieEnabled() {
		// Defaults to true when the key has never been written.
		return prefs.getBoolean("promotion_movie_enabled", true);
	}

	/** このバージョンでは表示できないシールのとき、アップデートを促すダイアログを表示する。 */
	public final void showUnsupportedStickerDialog(Context context) {
		// The dialog has only an OK button with no listener, so it simply closes.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(R.string.message_update_dialog);
		builder.setPositiveButton(R.string.ok, null);
		builder.create().show();
	}
}
