/*
 * Feedback screen built on the shared feedback base, with no email field, unlike the contact form.
 * It shows the privacy notice and asks before leaving when text has been typed. On submit it sends
 * the text with device, OS, app version and user id through ServerApi.signUp.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.manager.ServerApi;

/**
 * feedbackのやつ.
 *
 */
public class FeedbackActivity extends BaseFeedbackActivity
    implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // レイアウト設定
        setContentView(R.layout.activity_feedback);

        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // テキストの初期化
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.Feedback_NavTitle);

        TextView privacy = (TextView) findViewById(R.id.privacyText);
        // The privacy string resource holds HTML, so it goes through Html.fromHtml to show its
        // markup as styled text.
        privacy.setText(Html.fromHtml(getResources().getString(R.string.privecy_legal)));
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

    @Override
    public void finish() {
        // Any typed text, even one character, brings up a yes/no confirmation. Yes calls
        // finishWithoutConfirm. No has no listener, so it only closes the dialog and the screen
        // stays open. Empty text finishes at once.
        if (feedbackText.getText().length() > 0) {
            AlertDialog.Builder confirmDialog = new AlertDialog.Builder(activity);

            confirmDialog.setMessage(R.string.confirm_feedback);
            confirmDialog.setPositiveButton(R.string.yesButton,
                    new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finishWithoutConfirm();
                    }
                    
                });
            confirmDialog.setNegativeButton(R.string.noButton, null);

            AlertDialog alert = confirmDialog.create();
            alert.show();
        } else {
            finishWithoutConfirm();
        }
    }

    @Override
    protected final void doSubmit() {
        // 実際に送信する.
        String content = feedbackText.getText().toString();

        // デバイス情報取得
        String device = DeviceManager.getInstance().getDevice();
        String os = "android "
                + android.os.Build.VERSION.RELEASE;
        // The version is formatted as name-code, the same way as on the contact form.
        String appVersion = settings.getVersionName() + "-"
                + settings.getVersionCode();

        long userId = userManager.getUserId();

        ServerApi.getInstance().signUp(
                createResponseHandler(), content, device, os, appVersion, userId);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.send:
            // The send tap is logged under "support" before the click is passed to super.onClick.
            logEventWithSuffix("support", "send");
            break;
        default:
            break;
        }

        super.onClick(v);
    }
}
