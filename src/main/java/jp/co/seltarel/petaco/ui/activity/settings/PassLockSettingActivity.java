/*
 * PIN setup screen that uses firstPin as its state. The first onPinEntered stores the PIN and asks
 * for it again. The second either saves it with setPasscode, turns the lock on and returns
 * RESULT_OK, or goes back to the first step.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

/**
 * パスコード設定画面. 4桁のPINを2回入力させ、一致したら保存してパスコードロックを有効にする.
 * 一致しなければ画面を揺らして1回目からやり直す.
 */
public class PassLockSettingActivity extends BasePassLockActivity {

    /** 1回目に入力されたPIN. 未入力ならnull. */
    private String firstPin = null;

    @Override
    protected final void initViews() {
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title);
        ((TextView) findViewById(R.id.title)).setText(R.string.passlock_new);
        super.initViews();
    }

    @Override
    protected String getScreenName() {
        return "settings/passcode";
    }

    @Override
    protected final void onPinEntered(String pin) {
        if (firstPin == null) {
            firstPin = pin;
            ((TextView) findViewById(R.id.title)).setText(R.string.passlock_confirm);
            clearEntry();
        } else if (firstPin.equals(pin)) {
            // The PIN is stored before the lock is enabled, so a stored PIN already exists by the
            // time the lock is on.
            lockInput();
            settings.setPasscode(pin);
            settings.setPasscodeEnabled(true);
            setResult(RESULT_OK);
            finish();
        } else {
            // Clearing firstPin makes the next entry count as a first PIN again.
            firstPin = null;
            ((TextView) findViewById(R.id.title)).setText(R.string.passlock_new);
            playShakeAnimation();
            clearEntry();
        }
    }
}
