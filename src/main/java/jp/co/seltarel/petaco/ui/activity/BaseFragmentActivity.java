/*
 * Base class of every screen: onCreate records whether state was restored, takes the action bar,
 * makes this the application's current activity, subscribes to the close-screens event and then
 * runs the five template hooks in a fixed order. onResume and onPause keep the passcode timer, and
 * onDestroy unsubscribes and clears the current activity only if it is still this one. Menu panel
 * calls are narrowed to the options panel, and the logging helpers build event names under the
 * screen name that getScreenName gives.
 */
package jp.co.seltarel.petaco.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.aviary.android.feather.headless.moa.a_2;
import com.flurry.android.FlurryAgent;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.AppPreferences;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.ui.activity.settings.BasePassLockActivity;
import jp.co.seltarel.petaco.ui.activity.settings.PassLockActivity;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/**
 * 全画面共通のBase Activity.
 * サブクラスはsetContentViewとフィールドの準備をしてからsuper.onCreateを呼ぶ。
 * onCreateの中で initViews → bindListeners → registerHandlers → initData → logStart の順に呼ばれる。
 */
public abstract class BaseFragmentActivity extends SherlockFragmentActivity {

    /** この画面自身. */
    public Activity activity = this;

    /** この画面のコンテキスト. */
    protected Context context = this;

    /** アクションバー. onCreateで設定される. */
    public ActionBar actionBar = null;

    /** アプリケーションの設定. */
    public AppPreferences2 settings = AppPreferences2.getInstance();

    /** ログイン中のユーザ. */
    protected UserSettings userManager = UserSettings.getInstance();

    /** 設定ファイル. */
    protected AppPreferences prefs = AppPreferences.getInstance();

    /** 画面間のイベント通知. */
    public NotificationCenter messageBus = NotificationCenter.getInstance();

    /** 画面間のイベント通知 (messageBusと同じもの). */
    protected NotificationCenter notificationCenter = messageBus;

    /** 保存された状態から再生成された場合true. */
    protected boolean restored = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the hooks run, so initData in a subclass can tell a fresh start from a
        // recreation after a process or configuration change.
        restored = savedInstanceState != null;
        // Assigned before initViews runs, so subclasses can use actionBar in their hooks; it is
        // null until this line.
        actionBar = getSupportActionBar();
        // Set again in onResume, because returning to a screen that is already created does not
        // run onCreate.
        AppGlobalApplication.getInstance().setCurrentActivity(this);

        // clearActivitiesはクラス名を指定すればその画面以外、指定しなければ全画面を閉じる
        messageBus.addObserver(NotificationEvents.clearActivities, this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null payload closes every screen; otherwise msg.obj is compared to this
                // object's full class name, so only a screen of exactly that class stays open, and
                // a subclass of it still closes.
                if (msg.obj == null || !BaseFragmentActivity.this.getClass().getName().equals(msg.obj)) {
                    finish();
                }
            }
        });

        // Views are created before listeners are bound to them, and logStart runs last after all
        // setup has been done.
        initViews();
        bindListeners();
        registerHandlers();
        initData();
        logStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppGlobalApplication.getInstance().setCurrentActivity(this);
        // パスコードロックが有効で、しばらく使われていなかったらロック画面を出す
        if (!(this instanceof BasePassLockActivity) && settings.isPasscodeLockActive() && settings.isSessionExpired()) {
            // Lock screens skip this check so a lock never opens over itself; it fires only when
            // the lock is enabled and the session has expired, judged from the time onPause
            // stores.
            startActivity(new Intent(this, PassLockActivity.class));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // パスコードロックの判定に使う最終使用時刻
        settings.touchSession();
    }

    @Override
    protected void onDestroy() {
        // Unsubscribes first so no clearActivities message is handled by a destroyed screen.
        messageBus.removeObserverFromAll(this);
        // Another screen's onCreate or onResume may already have taken the slot; clearing only
        // when it still holds this keeps a late destroy from wiping the new screen.
        if (AppGlobalApplication.getInstance().getCurrentActivity() == this) {
            AppGlobalApplication.getInstance().clearCurrentActivity();
        }
        super.onDestroy();
    }

    /**
     * メニューはActivityだけで扱う. ActionBarSherlock 4.4.0のWatsonはFragmentにもメニューを配るが、
     * そのとき読むFragmentActivityのフィールド(mFragments.mAdded)は今のサポートライブラリにない.
     */
    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        // Any other feature id returns false without calling onCreateOptionsMenu; for the options
        // panel the result is onCreateOptionsMenu's own.
        return featureId == Window.FEATURE_OPTIONS_PANEL && onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return featureId == Window.FEATURE_OPTIONS_PANEL && onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The same narrowing for selection: an item from any panel but the options panel is
        // reported as not handled.
        return featureId == Window.FEATURE_OPTIONS_PANEL && onOptionsItemSelected(item);
    }

    // ==========================================================================
    // テンプレートメソッド
    // ==========================================================================

    /** 画面部品の初期化. */
    protected void initViews() {
    }

    /** 画面部品へのリスナ登録. */
    protected void bindListeners() {
    }

    /** NotificationCenterへのイベントハンドラ登録. */
    protected void registerHandlers() {
    }

    /** データの初期化. */
    protected void initData() {
    }

    /** 画面表示のログ. 画面名がなければ送らない. */
    protected void logStart() {
        // Subclasses that keep the default getScreenName log nothing on start.
        String screenName = getScreenName();
        if (screenName != null) {
            logEvent(screenName);
        }
    }

    /** ログに使う画面名. */
    protected String getScreenName() {
        return null;
    }

    // ==========================================================================
    // ログ
    // ==========================================================================

    public static ParamMap newEventParams() {
        return new ParamMap();
    }

    public void logEvent(String event) {
        // The event is sent as given; no screen name is added here, unlike sendBeacon.
        FlurryAgent.logEvent(event);
    }

    public void logEventWithParams(String event, ParamMap params) {
        FlurryAgent.logEvent(event, params);
    }

    public void logEventWithSuffix(String event, String suffix) {
        // Joined with a slash: logEventWithSuffix("image/crop", "done") sends "image/crop/done".
        logEvent(event + "/" + suffix);
    }

    public void logEventWithSuffixParams(String event, String suffix, ParamMap params) {
        logEventWithParams(event + "/" + suffix, params);
    }

    /** 画面名の下にイベントを送る. */
    public void sendBeacon(String event) {
        // Example: on the crop screen, whose getScreenName returns "image/crop",
        // sendBeacon("done") sends "image/crop/done".
        logEventWithSuffix(getScreenName(), event);
    }

    public void sendBeaconWithParams(String event, ParamMap params) {
        logEventWithSuffixParams(getScreenName(), event, params);
    }

    // ==========================================================================
    // 画面遷移アニメーション
    // ==========================================================================

    /** 次の画面へ進む. */
    public void transitionForward() {
        // Must be called right after startActivity or finish, since it applies to the transition
        // that was just started.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /** 前の画面へ戻る. */
    public void transitionBackward() {
        // Enter animation 0 shows the screen below without animation while this one leaves with
        // the reverse animation.
        overridePendingTransition(0, R.anim.transition_default_in_reverse);
    }

    /** 下から画面を出す. */
    public void transitionUp() {
        // Pairs bottom_up for the incoming screen with hold for the outgoing one.
        overridePendingTransition(R.anim.bottom_up, R.anim.hold);
    }

    // ==========================================================================
    // 表示
    // ==========================================================================

    /**
     * アクションバーの文字とボタンを背景に合わせて黒か白にする.
     */
    protected void setActionBarTheme(ViewGroup bar, boolean contentsBlack) {
        // Text is recoloured over the whole tree first; then only the two action bar button ids
        // get the icon tint.
        applyContentsColor(bar, contentsBlack);
        for (int id : new int[] { R.id.ACTIONBAR_LEFT, R.id.ACTIONBAR_RIGHT }) {
            View v = bar.findViewById(id);
            // A missing id gives null from findViewById, and null is no ImageView, so absent
            // buttons and non-image buttons are both skipped.
            if (v instanceof ImageView) {
                // Black contents tint the icon with SRC_IN, keeping its shape but painting it
                // black; white contents clear the filter so the icon shows its own colours.
                if (contentsBlack) {
                    ((ImageView) v).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN);
                } else {
                    ((ImageView) v).clearColorFilter();
                }
            }
        }
    }

    /**
     * 配下の文字色を背景に合わせて黒か白にする.
     */
    protected void applyContentsColor(ViewGroup root, boolean contentsBlack) {
        int color = contentsBlack ? Color.BLACK : Color.WHITE;
        // Walks depth first: TextViews, buttons included since Button extends TextView, get the
        // colour, other ViewGroups are entered, and any other view is left as it is.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof ViewGroup) {
                applyContentsColor((ViewGroup) child, contentsBlack);
            }
        }
    }

    /**
     * レイアウト完了時のlistenerを登録から外す。一度だけ動かすlistenerが最初の呼び出しで使う.
     */
    public static void removeLayoutListener(View view, OnGlobalLayoutListener listener) {
        a_2.removeLayoutListener(view, listener);
    }
}
