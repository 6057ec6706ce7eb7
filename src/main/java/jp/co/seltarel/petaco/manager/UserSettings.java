/*
 * Keeps the signed-in user's session, profile and app settings in the application's preferences,
 * and drives the server calls that create a session and pull settings. refreshSession registers
 * the device once and stores the user, session key and id. fetchSettings then reads updates from
 * the server, writes them back through the setters here and hands achievements, notices,
 * announcements and item downloads to other managers. Readers such as getUnreadCount combine the
 * stored flags. The current user is kept both in memory and in ProfileAccess. The singleton
 * registers with the application, and onComplete clears it so the next getInstance reloads from
 * preferences.
 */
package jp.co.seltarel.petaco.manager;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.Calendar;
import java.util.Map;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.BadgeType;
import jp.co.seltarel.petaco.dao.ProfileAccess;
import jp.co.seltarel.petaco.download.DownloadManager;
import jp.co.seltarel.petaco.gcm.GcmRegistrar;
import jp.co.seltarel.petaco.imageloader.ImageLoadCallback;
import jp.co.seltarel.petaco.imageloader.ImageLoaderTaskQueue;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.sticker.ItemSyncManager;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.OnCompleteListener;
import jp.co.seltarel.petaco.util.StringChecks;

import org.apache.commons.lang3.StringUtils;

/**
 * ユーザ設定マネージャ。
 * 
 */
public class UserSettings implements OnCompleteListener {
    private static UserSettings instance = null;
    /**
     * Bit mask tested by updateStatusFlags. With the value 1, only the lowest bit of a server
     * status matters.
     */
    private static int statusFlags = 0b01;

    private AppPreferences prefs = null;
    /**
     * 現在のユーザ
     */
    private Badge user = null;

    /**
     * コンストラクタ。保護用。
     */
    protected UserSettings() {
        // prefs must be assigned before isLoggedIn runs, because that check reads the session key
        // from it.
        this.prefs = AppGlobalApplication.getInstance().getSettings();

        // ログイン状態ならユーザをロードする
        if (isLoggedIn()) {
            // The user is loaded by stored id only when a session key exists, and otherwise stays
            // null until setUser is called.
            user = ProfileAccess.findById(getUserId());
        }
    }

    /**
     * シングルトンを取得する。
     * 
     * @return ユーザ設定
     */
    public static UserSettings getInstance() {
        if (instance == null) {
            synchronized (UserSettings.class) {
                instance = new UserSettings();
                AppGlobalApplication.getInstance().addDisposable(instance);
            }
        }

        return instance;
    }

    @Override
    public final void onComplete() {
        instance = null;
    }

    /**
     * ログインしているか確認する。
     * 
     * @return ログインしていればtrue
     */
    public final boolean isLoggedIn() {
        // Logged in means the stored session key is non-empty. getSessionKey falls back to an
        // empty string when no key was ever stored.
        return !StringUtils.isEmpty(getSessionKey());
    }

    /**
     * ユーザIDを設定する。
     * 
     * @param userId ユーザID
     */
    public final void setUserId(long userId) {
        prefs.putLong("user_id", userId);
    }

    /**
     * セッションキーを更新する。現在のセッションキーは保持される。
     * 
     * @param sessionKey 最新のセッションキー
     * @return 保存できたらtrue
     */
    public final boolean updateSessionKey(String sessionKey) {
        // Read before overwriting so the old key can be saved as the previous one.
        String current = getSessionKey();

        // If the new key cannot be written, the method returns false and leaves the previous key
        // untouched.
        if (!prefs.putString("user_session_key", sessionKey)) {
            return false;
        }
        return prefs.putString("user_prev_session_key", current);
    }

    /**
     * 前のセッションキーに戻す。（セッションキーのスタックは深さ1）
     */
    public final void restorePreviousSession() {
        // Passing the previous key to updateSessionKey swaps the two keys. With current B and
        // previous A, the result is current A and previous B, and a second call swaps them back.
        // With no previous key stored, the session key becomes empty and isLoggedIn turns false.
        String previous = prefs.getString("user_prev_session_key", "");
        updateSessionKey(previous);
    }

    /**
     * ユーザIDを取得する。
     * 
     * @return ユーザID
     */
    public final long getUserId() {
        // Returns 0 when no id has been stored.
        return prefs.getLong("user_id", 0);
    }

    /**
     * ユーザを取得する。
     * 
     * @return ユーザ
     */
    public final Badge getUser() {
        return user;
    }

    /**
     * セッションキーを取得する。
     * 
     * @return セッションキー
     */
    public final String getSessionKey() {
        return prefs.getString("user_session_key", "");
    }

    /**
     * プッシュ通知が有効かどうかを取得する。
     * 
     * @return プッシュ通知が有効な場合はtrue
     */
    public final boolean isPushAlertEnabled() {
        // Push alerts and push vibration both default to enabled until a value is written.
        return prefs.getBoolean("user_push_alert", true);
    }

    /**
     * プッシュ通知の有効無効を設定する。
     * 
     * @param enabled プッシュ通知の有無
     */
    public final void setPushAlertEnabled(boolean enabled) {
        prefs.putBoolean("user_push_alert", enabled);
    }

    /**
     * プッシュ通知バイブが有効かどうかを取得する。
     * 
     * @return プッシュ通知が有効な場合はtrue
     */
    public final boolean isPushAlertVibrationEnabled() {
        return prefs.getBoolean("user_push_alert_vibration", true);
    }

    /**
     * プッシュ通知のバイブの有効無効を設定する。
     * 
     * @param enabled プッシュ通知の有無
     */
    public final void setPushAlertVibrationEnabled(boolean enabled) {
        prefs.putBoolean("user_push_alert_vibration", enabled);
    }

    /**                                                                   
     * 最後の設定確認時間を設定する。
     * 
     * @param since 最終アクセスのUNIX時間
     */
    public final void setSettingSince(long since) {
        prefs.putLong("user_setting_since", since);
    }

    /**                                                                   
     * お知らせステータスが更新されたかチェックする
     * 
     * @param status ステータスフラグ
     */
    public final void updateStatusFlags(int status) {
        // True only when every bit of statusFlags is also set in status. Status 3 gives 3 & 1 = 1
        // and marks new information, while status 2 gives 0 and changes nothing. This path never
        // sets the flag back to false.
        if ((UserSettings.statusFlags & status) == UserSettings.statusFlags) {
            setHasNewerInformation(true);
        }
    }

    /**                                                                   
     * お知らせ状態が更新されたかを設定する
     * 
     * @param newer お知らせステータスの可否
     */
    public final void setHasNewerInformation(boolean newer) {
        prefs.putBoolean("user_setting_has_newer_information", newer);
        // Each write posts settingsUpdated so observers can re-read the flags, even when the
        // stored value did not change.
        NotificationCenter.getInstance().postEvent(NotificationEvents.settingsUpdated);
    }

    /**
     * お知らせ状態が更新されたかを取得する
     * 
     * @return お知らせステータスの可否
     */
    public final boolean hasNewerInformation() {
        return prefs.getBoolean("user_setting_has_newer_information", false);
    }

    /**                                                                   
     * プロモーション動画を開封したかを設定する
     * 
     */
    public final void markPromotionVideoOpened() {
        prefs.putBoolean("user_promotion_video_opened", true);
        NotificationCenter.getInstance().postEvent(NotificationEvents.settingsUpdated);
    }

    /**                                                                   
     * プロモーション動画を開封したかを取得する
     * 
     * @return プロモーション動画開封済みフラグ
     */
    public final boolean isPromotionVideoOpened() {
        return prefs.getBoolean("user_promotion_video_opened", false);
    }

    /**                                                                   
     * アプリの最新バージョンを設定する
     * 
     * @param version バージョン表記
     */
    public final void setLatestAppVersion(String version) {
        prefs.putString("app_latest_version", version);
    }

    /**                                                                   
     * アプリの最新バージョンを取得する
     * 
     * @return バージョン表記
     */
    public final String getLatestAppVersion() {
        // Defaults to the installed version name, so with no server value stored isUpdateAvailable
        // returns false.
        return prefs.getString("app_latest_version", AppPreferences2.getInstance().getVersionName());
    }

    /**                                                                   
     * アプリに新しいバージョンがあるか確認する
     * 
     * @return 新しいバージョンがある場合はtrue
     */
    public final boolean isUpdateAvailable() {
        boolean result = false;

        String currentVersion = AppPreferences2.getInstance().getVersionName();
        String updatedVersion = getLatestAppVersion();

        // サーバとクライアントのバージョンが一致しない場合
        if (!currentVersion.equals(updatedVersion)) {
            // The installed version name is read as three numeric, dot-separated parts.
            String[] current = StringUtils.split(currentVersion, ".");
            int currentMajor = Integer.valueOf(current[0]);
            int currentMinor = Integer.valueOf(current[1]);
            int currentPatch = Integer.valueOf(current[2]);

            String[] server = StringUtils.split(updatedVersion, ".");
            // サーバのバージョン文字列は正しい形式になっているかチェック
            if (server.length == 3) {
                int serverMajor = Integer.valueOf(server[0]);
                int serverMinor = Integer.valueOf(server[1]);
                int serverPatch = Integer.valueOf(server[2]);

                // メジャー、マイナー、パッチの順にチェック
                if (currentMajor < serverMajor) {
                    result = true;
                } else if (currentMajor == serverMajor && currentMinor < serverMinor) {
                    result = true;
                } else if (currentMajor == serverMajor && currentMinor == serverMinor
                        && currentPatch < serverPatch) {
                    result = true;
                }
            }
        }

        return result;
    }

    /**                                                                   
     * 未読マークの数を取得する。（アップデートフラグ、動画フラグ）
     * 
     * @return 未読マーカの数
     */
    public final int getUnreadCount() {
        // Counts up to three markers. For example, an available update, no new information and an
        // unopened video give 2.
        int unreadCount = 0;

        // アップデートフラグ
        if (isUpdateAvailable()) {
            unreadCount++;
        }

        // お知らせステータスが更新されているか
        if (hasNewerInformation()) {
            unreadCount++;
        }

        // プロモーション動画を開封したか
        if (!isPromotionVideoOpened()) {
            unreadCount++;
        }

        return unreadCount;
    }

    /**
     * アプリレビューが可能かどうかを設定する。
     * 
     * @param appReview アプリのレビューが可能ならtrue
     */
    public final void setAppReview(boolean appReview) {
        prefs.putBoolean("app_review", appReview);
    }

    /**
     * アプリレビューが可能かどうかを取得する。
     * 
     * @return アプリ評価が可能ならtrue
     */
    public final boolean isAppReview() {
        return prefs.getBoolean("app_review", false);
    }

    /**
     * カレンダーの第一曜日を設定する。
     * 
     * @param day 第一曜日
     */
    public final void setFirstDayOfWeek(int day) {
        prefs.putInt("app_calendar_first_day_of_week", day);
    }

    /**
     * カレンダーの第一曜日を取得する。
     * 
     * @return 第一曜日
     */
    public final int getFirstDayOfWeek() {
        // Defaults to Calendar.SUNDAY when no value is stored.
        return prefs.getInt("app_calendar_first_day_of_week", Calendar.SUNDAY);
    }

    /**
     * サウンドが有効かどうかを設定する。
     * 
     * @param enabled サウンドが有効ならtrue
     */
    public final void setSoundEnabled(boolean enabled) {
        prefs.putBoolean("app_sound_enabled", enabled);
    }

    /**
     * サウンドが有効かどうかを取得する。
     * 
     * @return サウンドが有効ならtrue
     */
    public final boolean isSoundEnabled() {
        return prefs.getBoolean("app_sound_enabled", true);
    }

    /**
     * 開発者向けの機能（診断）を使えるかどうかを取得する。デバッグ設定のときのみ。
     * 
     * @return 使える場合はtrue
     */
    public final boolean isDeveloper() {
        // Taken from the build configuration, not from stored preferences.
        return AppConfig.debugMode;
    }

    /**
     * ボード上のスターのヒントを表示するかどうかを取得する。
     * 
     * @return 表示する場合はtrue
     */
    public final boolean isStarHintEnabled() {
        return prefs.getBoolean("app_star_hint_enabled", true);
    }

    /**
     * URLで指定されたバッジ画像が未取得ならダウンロードしてキャッシュする。
     * 
     * @param badge ユーザ
     */
    public final void requestBadgeBitmap(final Badge badge) {
        final String url = badge.getBadge();
        // Downloads only when the badge type is 1, the URL passes StringChecks.isHttpUrl and
        // AnnounceManager has no rounded image for it yet; otherwise the method does nothing.
        if (badge.getBadgeType() == 1 && StringChecks.isHttpUrl(url) && !AnnounceManager.hasRoundedImage(url)) {
            final File file = AnnounceManager.getImageFile(url);
            ImageLoaderTaskQueue.getInstance().enqueueLoad(url, file, new ImageLoadCallback() {
                @Override
                public void onLoadStart() {
                    // At load start, records the URL with its target file path in AnnounceManager.
                    AnnounceManager.cacheImages(url, file.getPath());
                }

                @Override
                public void onLoadEnd() {
                    // After loading, posts userUpdated with the badge as data so observers receive
                    // it.
                    NotificationCenter.getInstance().postEventWithData(NotificationEvents.userUpdated, badge);
                }
            });
        }
    }

    public final void setUser(Badge badge, boolean updateSince) {
        // Replaces the in-memory user and persists it through ProfileAccess, so the constructor
        // can reload it by the stored id later.
        user = badge;
        ProfileAccess.save(badge);
    }

    public final String getUserName() {
        // Returns an empty name while no user is loaded.
        return user != null ? user.getName() : "";
    }

    public final void refreshSettings(boolean fetchAchievement) {
        // Runs the settings fetch without an initiator Handler.
        fetchSettings(null, fetchAchievement);
    }

    /**
     * 設定、お知らせを取得する
     * 
     * @param initiator - 初期化
     * @param first - 実績とお知らせを処理するかどうか
     */
    public final void fetchSettings(Handler initiator, final boolean first) {
        // three handles the content part of the updates response. It is built with the caller's
        // initiator and then passed to two's constructor, while two is the callback handed to
        // fetchUpdates.
        ApiCallback three = new ApiCallback(initiator) {
            @Override
            public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
                Activity activity = AppGlobalApplication.getInstance().getCurrentActivity();

                // Achievements and notices are processed only when first is true, while
                // announcements and the item check run on every call.
                if (first) {
                    // achievements
                    if (response.hasKey("achievements")) {
                        CommonReadableArray achievements = response.getArray("achievements");
                        ItemSyncManager.getInstance().syncItems(achievements);
                    }

                    // お知らせ
                    if (response.hasKey("notice")) {
                        CommonReadableObject notice = response.getObject("notice");
                        NoticeManager.getInstance().showNoticeIfNew(activity, notice);
                    }
                }

                // アナウンス
                if (response.hasKey("announcement")) {
                    CommonReadableObject announce = response.getObject("announcement");
                    AnnounceManager.getInstance().handleAnnounce(activity, announce);
                } else {
                    // A response without an announcement clears any current announcement.
                    AnnounceManager.getInstance().clearAnnounce();
                }

                // クライアント設定のうち、アイテム更新日時のみチェック
                CommonReadableObject setting = response.getObject("setting");

                if (setting.hasKey("itemsets_updated_at")) {
                    int itemsetsUpdatedAt = setting.getInt("itemsets_updated_at");
                    int last = DownloadManager.getInstance().getSince();
                    // Items are fetched only when the server's item set timestamp is newer than
                    // DownloadManager's since value. With last 100 and server 150, fetchItems(100)
                    // is called, and equal values do nothing.
                    if (last < itemsetsUpdatedAt) {
                        DownloadManager.getInstance().fetchItems(last);
                    }
                }
                // Posted only after every part of the response has been handled.
                NotificationCenter.getInstance().postEvent(NotificationEvents.settingsUpdated);
                return true;
            }
        };

        ApiCallback two = new ApiCallback(three) {
            @Override
            public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
                // The stored since value is sent back as the since argument on the next
                // fetchSettings call.
                setSettingSince(response.getLong("since"));

                // プッシュトークンが無い場合は再登録する
                CommonReadableObject device = response.getObject("device");
                // A missing or blank push token on the server's device record triggers push
                // re-registration.
                if (!device.hasKey("push_token") || StringChecks.isNullOrBlankText(device.getString("push_token"))) {
                    GcmRegistrar.getInstance().reregister();
                }

                // サーバの言語設定が端末と異なる場合は更新する
                if (device.hasKey("lang")) {
                    String language = device.getString("lang");
                    // When the server's language differs from the device's language code, the
                    // device's code is sent to the server with a plain ApiCallback.
                    if (!language.equals(DeviceManager.getInstance().getLanguage2())) {
                        ServerApi.getInstance().updateLanguage(new ApiCallback(), DeviceManager.getInstance().getLanguage2());
                    }
                }

                CommonReadableObject setting = response.getObject("setting");
                if (setting.hasKey("status")) {
                    int status = setting.getInt("status");
                    // May mark new information, depending on the status bits.
                    updateStatusFlags(status);
                }

                if (setting.hasKey("app_latest_version")) {
                    String version = setting.getString("app_latest_version");
                    setLatestAppVersion(version);
                }

                // Only a value of 1 enables review. Any other value, or a missing key, stores
                // false, so the flag always follows the latest response.
                if (setting.hasKey("app_review")) {
                    if (setting.getInt("app_review") == 1) {
                        setAppReview(true);
                    } else {
                        setAppReview(false);
                    }
                } else {
                    setAppReview(false);
                }

                return true;
            }
        };

        // The since value is 0 until the first successful fetch stores one.
        ServerApi.getInstance().fetchUpdates(two, prefs.getLong("user_setting_since", 0L));
    }

    public final void login(Handler initiator, String name, String icon) {
        ApiCallback one = new ApiCallback(initiator) {
            @Override
            public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
                Badge badge = new Badge(response.getObject("user"));
                setUser(badge, true);
                NotificationCenter.getInstance().postEventWithData(NotificationEvents.userUpdated, badge);
                return true;
            }

            @Override
            public boolean handleError(Message msg) throws InterruptedException {
                return super.handleError(msg);
            }
        };

        // With an icon, both name and icon go to updateProfile; otherwise only the name is sent.
        // Either way, the same callback stores the returned user and posts userUpdated.
        if (icon != null) {
            ServerApi.getInstance().updateProfile(one, name, icon);
        } else {
            ServerApi.getInstance().updateName(one, name);
        }

    }

    public final void loginWithSocialAccount(Handler initiator, String accessToken, BadgeType type) {
        ApiCallback one = new ApiCallback(initiator) {
            @Override
            public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
                Badge badge = new Badge(response.getObject("user"));
                setUser(badge, true);
                NotificationCenter.getInstance().postEventWithData(NotificationEvents.userUpdated, badge);
                return true;
            }

            @Override
            public boolean handleError(Message msg) throws InterruptedException {
                return super.handleError(msg);
            }
        };
        // Sends the social access token and its type, and handles success the same way as login.
        ServerApi.getInstance().updateBadge(one, accessToken, type);
    }

    public final void fetchPreferences(Handler initiator, boolean pushEnabled) {
        ApiCallback one = new ApiCallback(initiator) {
            @Override
            public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
                if (response.hasKey("device")) {
                    CommonReadableObject device = response.getObject("device");
                    if (device.hasKey("push_alert")) {
                        // Stores the server's push_alert value, not the pushEnabled argument, so
                        // the local flag mirrors what the server accepted.
                        boolean pushAlert = response.getObject("device").getBoolean("push_alert");
                        setPushAlertEnabled(pushAlert);
                    }
                }
                return true;
            }
        };
        ServerApi.getInstance().updatePushAlert(one, pushEnabled);
    }

    /**
     * @param initiator 初期化
     */
    public final void refreshSession(final Handler initiator) {
        // Login state here comes from AppPreferences2, not from this class's isLoggedIn.
        if (!AppPreferences2.getInstance().isLoggedIn()) {

            // ハードウェアUUIDを生成する
            DeviceManager.getInstance().refreshHardwareUuid();

            ApiCallback one = new ApiCallback(initiator) {
                @Override
                public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
                    Badge user = new Badge(response.getObject("user"));
                    setUser(user, true);

                    // The new session key is stored, with updateSessionKey keeping the old one as
                    // previous, followed by the user id. fetchAllUpdates runs only after
                    // registration succeeds.
                    String sessionKey = response.getString("session_key");
                    updateSessionKey(sessionKey);
                    setUserId(user.getId());

                    fetchAllUpdates(initiator);

                    return false;
                }
            };
            // getHardwareUuid returns the value refreshHardwareUuid just created, so each new
            // registration sends a fresh identifier.
            ServerApi.getInstance().registerDevice(one, DeviceManager.getInstance().getHardwareUuid());

        } else if (!AppPreferences2.getInstance().isUserActivated()) {
            // Logged in but not yet activated: only the user fetch runs. Logged in and activated:
            // nothing happens.
            fetchAllUpdates(initiator);
        }
    }

    /**
     * @param initiator 初期化
     */
    private void fetchAllUpdates(final Handler initiator) {

        ApiCallback one = new ApiCallback(initiator) {
            @Override
            public boolean onSuccess(CommonReadableObject response) {
                // The activated flag is set only after fetchUser succeeds, so a failed attempt is
                // retried on the next refreshSession.
                AppPreferences2.getInstance().setUserActivated(true);
                return true;
            }
        };

        ServerApi.getInstance().fetchUser(one);
    }

    public final Map<String, ?> getAllSettings() {
        // Returns the raw map of every stored preference.
        return prefs.getAll();
    }
}
