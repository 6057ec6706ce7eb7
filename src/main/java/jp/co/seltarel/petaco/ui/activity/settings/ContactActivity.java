/*
 * Contact form that adds an email field to the shared feedback screen. confirmSubmit checks the
 * email before handing over to the base class's confirmation. doSubmit then sends the email, the
 * feedback text and the device details through ServerApi.signIn with the base class's response
 * handler.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.util.DialogUtil;

import org.apache.commons.lang3.StringUtils;

/**
 * 「Contact Us」活動.
 *
 */
public class ContactActivity extends BaseFeedbackActivity
        implements android.view.View.OnClickListener {

    /** メールアドレス入力欄. */
    private EditText emailField = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // レイアウト設定
        setContentView(R.layout.activity_contact);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // テキストの初期化
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.Contact_NavTitle);

        // EditTextの初期化
        emailField = (EditText) findViewById(R.id.emailField);
    }

    @Override
    protected final void registerHandlers() {
    }

    @Override
    protected final void initData() {
        // ボタンを取得し、ハンドラをセット
        findViewById(R.id.goBack).setOnClickListener(this);
        findViewById(R.id.send).setOnClickListener(this);

        super.initData();
    }

    /**
     * The email is sent exactly as typed, untrimmed, even though confirmSubmit validated the
     * trimmed text. feedbackText, settings and userManager are inherited fields.
     */
    @Override
    protected final void doSubmit() {
        // 実際に送信する.
        String email = emailField.getText().toString();
        String content = feedbackText.getText().toString();

        // デバイス情報取得
        String device = DeviceManager.getInstance().getDevice();
        // The OS is sent as "android" plus the release string. The version is sent as name and
        // code joined by a dash, for example 2.1-35.
        String os = "android "
                + android.os.Build.VERSION.RELEASE;
        String appVersion = settings.getVersionName() + "-"
                + settings.getVersionCode();

        long userId = userManager.getUserId();

        // リクエスト送信
        ServerApi.getInstance().signIn(
                createResponseHandler(), email, content,
                device, os, appVersion, userId);
    }

    @Override
    protected final void confirmSubmit() {
        // メールアドレスが未記入じゃないか.
        String email = emailField.getText().toString();
        // An empty field gets the missing-email message. Text made only of spaces passes this
        // check but trims to an empty string, which then fails the pattern and gets the
        // invalid-email message.
        if (email.length() == 0) {
            DialogUtil.showMessage(R.string.alert_lock_email);
        } else {
            String emailTrimmed = StringUtils.trim(email);
            String pattern = "^[-+.\\w]+@[-a-z0-9]+(\\.[-a-z0-9]+)*\\.[a-z]{2,6}$";

            Pattern pt = Pattern.compile(pattern);
            Matcher mc = pt.matcher(emailTrimmed);

            if (!mc.matches()) {
                DialogUtil.showMessage(R.string.alert_invalid_email);
            } else {
                // Only an address that matches reaches the base class's confirmation.
                super.confirmSubmit();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.send:
            // A tap on send is logged first; every click, send or not, is then passed on to
            // super.onClick.
            logEventWithSuffix("contact", "send");
            break;
        default:
            break;
        }

        super.onClick(v);
    }
}
