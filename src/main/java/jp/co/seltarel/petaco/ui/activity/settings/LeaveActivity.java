/*
 * Account-leave screen with two panels, INPUT and VERIFY. showStep shows one panel at a time and
 * records it in step, so the back key can go from VERIFY back to INPUT. The next button moves
 * forward only when a reason has been chosen. The submit button collects the spinner and text
 * values and sends them with the user id through ServerApi.updateAccount. The terms text is
 * requested in initData and shown when it arrives as a String.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Arrays;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.activity.SplashActivity;
import jp.co.seltarel.petaco.util.DialogUtil;

/**
 * 退会画面.
 * 入力(INPUT): 退会理由(一覧から1つと自由記述)、性別、生年月を入力する.
 * 確認(VERIFY): 退会についての説明(フォームのページ)を見せ、退会ボタンで送信する.
 * 送信に成功したら端末のユーザデータを消し、起動画面からやり直す.
 */
public class LeaveActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Read only by onBackPressed. initData does not call showStep, so the panels start with the
     * visibility the layout gives them.
     */
    private LeaveStep step = LeaveStep.INPUT;

    private Spinner reasonSpinner;
    private Spinner genderSpinner;
    private LeaveReasonAdapter reasonAdapter;
    private LeaveReasonAdapter genderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_leave);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.action_bar_title);
        ((TextView) findViewById(R.id.title)).setText(R.string.setting_leave);

        // 先頭は「選択してください」で、理由としては送らない
        reasonAdapter = new LeaveReasonAdapter(this, this,
                Arrays.asList(getResources().getStringArray(R.array.leave_reasons)));
        reasonSpinner = (Spinner) findViewById(R.id.leave_reason);
        reasonSpinner.setAdapter(reasonAdapter);
        // Same adapter class as for the reasons; position 0 of the gender list is treated as no
        // answer in submit.
        genderAdapter = new LeaveReasonAdapter(this, this,
                Arrays.asList(getResources().getStringArray(R.array.leave_genders)));
        genderSpinner = (Spinner) findViewById(R.id.leave_gender);
        genderSpinner.setAdapter(genderAdapter);
        super.initViews();
    }

    @Override
    protected final void initData() {
        findViewById(R.id.leave_next).setOnClickListener(this);
        findViewById(R.id.leave_submit).setOnClickListener(this);

        // 退会についての説明はフォームのページから読む
        ServerApi.getInstance().fetchTermsPage(new ApiCallback(1) {
            @Override
            public boolean processResponse(Message msg) {
                // Any other result leaves the terms text as it was.
                if (msg.obj instanceof String) {
                    ((TextView) findViewById(R.id.leave_terms)).setText(Html.fromHtml((String) msg.obj));
                }
                return true;
            }
        });
        super.initData();
    }

    @Override
    protected String getScreenName() {
        return "settings/leave";
    }

    /**
     * Exactly one of the two panels is visible afterwards; switching does not clear the input
     * fields.
     */
    final void showStep(LeaveStep step) {
        this.step = step;
        findViewById(R.id.leave_input).setVisibility(step == LeaveStep.INPUT ? View.VISIBLE : View.GONE);
        findViewById(R.id.leave_verify).setVisibility(step == LeaveStep.VERIFY ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (step == LeaveStep.VERIFY) {
            showStep(LeaveStep.INPUT);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.leave_next:
            // Position 0 is the prompt entry and -1 means nothing is selected, so both keep the
            // user on INPUT.
            if (reasonSpinner.getSelectedItemPosition() <= 0) {
                DialogUtil.showMessage(R.string.leave_error_no_reason);
            } else {
                showStep(LeaveStep.VERIFY);
            }
            break;
        case R.id.leave_submit:
            submit();
            break;
        default:
            break;
        }
    }

    private void submit() {
        // The reason is not checked again here; leave_next is the step that requires one.
        String reason = reasonAdapter.getReason(reasonSpinner.getSelectedItemPosition());
        String reasonText = ((EditText) findViewById(R.id.leave_reason_text)).getText().toString();
        // An unanswered gender is sent as an empty string. Birth year and month are sent as typed,
        // with no check, and may be empty.
        String gender = genderSpinner.getSelectedItemPosition() <= 0 ? ""
                : genderAdapter.getReason(genderSpinner.getSelectedItemPosition());
        String birthYear = ((EditText) findViewById(R.id.leave_birth_year)).getText().toString();
        String birthMonth = ((EditText) findViewById(R.id.leave_birth_month)).getText().toString();

        // The event is logged before the request, so it is recorded even when the update fails.
        logEventWithParams("ok", newEventParams().with("reason", reason));
        // The arguments after the callback are the reason, the free text, the gender, the birth
        // year, the birth month and then the user id.
        ServerApi.getInstance().updateAccount(new ApiCallback(1) {
            @Override
            public boolean processResponse(Message msg) {
                // On a non-OK HTTP status the error is shown and nothing is cleared, so the user
                // stays on this screen and can submit again.
                if (!msg.getData().getBoolean("isHttpStatusOk")) {
                    DialogUtil.showMessage(R.string.error_network);
                    return false;
                }
                // 端末のユーザデータを消して、全画面を閉じて起動画面から
                settings.resetUserData();
                Intent intent = new Intent(activity, SplashActivity.class);
                // CLEAR_TASK together with NEW_TASK removes every screen in the task, so back
                // cannot return to a screen of the old session; the splash screen becomes the only
                // one.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                return true;
            }
        }, reason, reasonText, gender, birthYear, birthMonth, userManager.getUserId());
    }
}
