/*
 * Settings screen that shows stored preferences in four check boxes and a weekday label, and turns
 * user changes into calls on userManager or settings. updateViews is the one place that reads
 * stored values into the views. It runs on every onResume, after the push request answers and
 * after the weekday toggle, so the screen catches changes made by the screens it opens, such as
 * PassLockSettingActivity. Check boxes report through onCheckedChanged and the plain rows through
 * onClick, with this activity as the listener for both. The pass-lock box is never turned on here
 * directly; checking it opens the PIN screen instead.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;

/**
 * アプリ全体の設定画面. メイン画面の設定ボタンから開く.
 * プッシュ通知(サーバに保存)、バイブ、サウンド、週の始まり、パスコードロックの設定と、
 * プロモーション動画・アプリについて・フィードバック・お問い合わせ・退会への入り口を持つ.
 * プロモーション動画が未開封のとき、新しいバージョンがあるときは、その項目に印をつける.
 */
public class GlobalSettingActivity extends BaseFragmentActivity
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /** パスコード設定画面のリクエストコード. */
    private static final int REQUEST_PASS_LOCK = 5001;

    private CheckBox pushAlertCheck;
    private CheckBox vibrationCheck;
    private CheckBox soundCheck;
    private CheckBox passLockCheck;
    private TextView firstDayOfWeekText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView comes before super.onCreate, so the layout's views already exist if the
        // base class runs initViews or initData from onCreate.
        setContentView(R.layout.activity_global_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title);
        ((TextView) findViewById(R.id.title)).setText(R.string.setting_title);

        // These fields are filled before super.initViews and are used by initData and updateViews,
        // so both of those must run after this method.
        pushAlertCheck = (CheckBox) findViewById(R.id.setting_push_alert);
        vibrationCheck = (CheckBox) findViewById(R.id.setting_vibration);
        soundCheck = (CheckBox) findViewById(R.id.setting_sound);
        passLockCheck = (CheckBox) findViewById(R.id.setting_pass_lock);
        firstDayOfWeekText = (TextView) findViewById(R.id.setting_first_day_of_week);
        super.initViews();
    }

    @Override
    protected final void initData() {
        findViewById(R.id.setting_promotion_video).setOnClickListener(this);
        findViewById(R.id.setting_about).setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        findViewById(R.id.setting_contact).setOnClickListener(this);
        findViewById(R.id.setting_leave).setOnClickListener(this);
        // The weekday row is a TextView, but like the rows above it acts on a tap, handled in
        // onClick.
        firstDayOfWeekText.setOnClickListener(this);
        super.initData();
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume picks up a PIN saved by PassLockSettingActivity, the
        // promotion and update marks, and any other change made while this screen was hidden.
        super.onResume();
        updateViews();
    }

    @Override
    protected String getScreenName() {
        return "settings";
    }

    /** 保存されている設定を表示する. 表示中はリスナを外して、表示の変更を設定の変更と取り違えない. */
    final void updateViews() {
        // checks and values are parallel arrays: values[i] is shown in checks[i], and the code
        // below reads values[0] as the push setting, so the two orders must stay in step.
        CheckBox[] checks = { pushAlertCheck, vibrationCheck, soundCheck, passLockCheck };
        boolean[] values = { userManager.isPushAlertEnabled(), userManager.isPushAlertVibrationEnabled(),
                userManager.isSoundEnabled(), settings.isPasscodeLockActive() };
        for (int i = 0; i < checks.length; i++) {
            checks[i].setOnCheckedChangeListener(null);
            checks[i].setChecked(values[i]);
            checks[i].setOnCheckedChangeListener(this);
        }
        // バイブはプッシュ通知が有効なときだけ意味を持つ
        vibrationCheck.setEnabled(values[0]);

        // getWeekdays is indexed by the Calendar day constants, so the stored value must be one of
        // SUNDAY (1) to SATURDAY (7); a stored Calendar.MONDAY (2) shows Monday's name in the
        // default locale.
        String dayName = new DateFormatSymbols().getWeekdays()[userManager.getFirstDayOfWeek()];
        firstDayOfWeekText.setText(getString(R.string.setting_first_day_of_week, dayName));

        markNew(R.id.setting_promotion_video, !userManager.isPromotionVideoOpened());
        markNew(R.id.setting_about, userManager.isUpdateAvailable());
    }

    /**
     * Sets notice_new as the row's right-hand drawable, or removes any drawable when isNew is
     * false; the id must belong to a TextView.
     */
    private void markNew(int id, boolean isNew) {
        ((TextView) findViewById(id)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
                isNew ? R.drawable.notice_new : 0, 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (button.getId()) {
        case R.id.setting_push_alert:
            // The event is logged with the new state before the request is made, so it is logged
            // whatever the server answers.
            logEventWithParams("push", newEventParams().with("enabled", String.valueOf(isChecked)));
            // サーバの設定を変え、返ってきた値を保存する
            userManager.fetchPreferences(new ApiCallback(1) {
                @Override
                public boolean onResponse(int code, CommonReadableObject response) {
                    // updateViews reads the stored push setting again, so the box and the
                    // vibration box's enabled state follow what was saved once the response
                    // arrives.
                    updateViews();
                    return super.onResponse(code, response);
                }
            }, isChecked);
            break;
        case R.id.setting_vibration:
            // Vibration and sound are stored only through userManager; no server call is made for
            // them.
            userManager.setPushAlertVibrationEnabled(isChecked);
            break;
        case R.id.setting_sound:
            userManager.setSoundEnabled(isChecked);
            break;
        case R.id.setting_pass_lock:
            if (isChecked) {
                // PINを決めるまでは有効にしない. 決まったら設定画面が有効にする
                button.setChecked(false);
                // The setChecked(false) above runs this listener again with false, which takes the
                // else branch and stores the passcode as disabled before the PIN screen opens. The
                // box shows the PIN screen's outcome once onResume calls updateViews.
                startActivityForResult(new Intent(this, PassLockSettingActivity.class), REQUEST_PASS_LOCK);
                transitionForward();
            } else {
                // Unchecking turns the lock off at once, without asking for the PIN.
                settings.setPasscodeEnabled(false);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_first_day_of_week:
            // 日曜始まりと月曜始まりを切り替える
            userManager.setFirstDayOfWeek(userManager.getFirstDayOfWeek() == Calendar.SUNDAY
                    ? Calendar.MONDAY : Calendar.SUNDAY);
            // Only Sunday turns into Monday; any other stored day, Saturday for example, turns
            // into Sunday. updateViews then redraws the label.
            updateViews();
            break;
        case R.id.setting_promotion_video:
            startActivity(a_2.promotionVideoIntent(activity));
            transitionForward();
            break;
        case R.id.setting_about:
            startActivity(new Intent(this, AboutActivity.class));
            transitionForward();
            break;
        case R.id.setting_feedback:
            startActivity(new Intent(this, FeedbackActivity.class));
            transitionForward();
            break;
        case R.id.setting_contact:
            startActivity(new Intent(this, ContactActivity.class));
            transitionForward();
            break;
        case R.id.setting_leave:
            startActivity(new Intent(this, LeaveActivity.class));
            transitionForward();
            break;
        default:
            break;
        }
    }
}
