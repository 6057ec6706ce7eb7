/*
 * Lock screen that receives each entered PIN in onPinEntered and checks it with
 * settings.checkPasscode. A match calls lockInput, renews the session with touchSession and
 * finishes. A wrong PIN shakes the screen and clears the entry for another try.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

/**
 * パスコードロック画面. パスコードロックが有効で、アプリがしばらく使われていなかったときに
 * 画面の上に出る. 正しいPINで閉じ、違うPINなら画面を揺らして入力をやり直させる.
 */
public class PassLockActivity extends BasePassLockActivity {

    @Override
    protected final void initViews() {
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title);
        ((TextView) findViewById(R.id.title)).setText(R.string.passlock_enter);
        super.initViews();
    }

    @Override
    protected String getScreenName() {
        return "passcode";
    }

    @Override
    protected final void onPinEntered(String pin) {
        if (settings.checkPasscode(pin)) {
            lockInput();
            settings.touchSession();
            finish();
        } else {
            playShakeAnimation();
            clearEntry();
        }
    }

    /** ロックを外さずに戻ることはできない. アプリを後ろに回す. */
    @Override
    public void onBackPressed() {
        // Moving the task to the back leaves this screen unfinished and on top, so it is still
        // there when the app comes back.
        moveTaskToBack(true);
    }
}
