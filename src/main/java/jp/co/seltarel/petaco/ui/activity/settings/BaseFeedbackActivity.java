/*
 * Base class for feedback screens. It holds the message field and asks for confirmation in two
 * cases: before sending, and before closing while text is still typed. The actual request is left
 * to subclasses through doSubmit. createResponseHandler builds a handler: a successful HTTP status
 * shows an accepted dialog and then closes the screen, and any other status shows a network error.
 * finishWithoutConfirm bypasses the unsent-text check and is used once leaving is agreed or the
 * feedback is accepted. The transition code from the intent only changes the analytics screen
 * name.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.util.DialogUtil;

/** フィードバック送信画面の基底となるFragmentActivity。 */
public abstract class BaseFeedbackActivity extends BaseFragmentActivity implements View.OnClickListener {

    /** 直前の動作を示すコード。 */
    private int transitionCode;

    /** 送信するメッセージ本文。 */
    TextView feedbackText = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // A missing extra falls back to TransitionSource.NONE's value, which getScreenName treats
        // like any non-intro source.
        transitionCode = intent.getIntExtra("transition_code", TransitionSource.NONE.getValue());
    }

    @Override
    protected void initViews() {
        // カスタムアクションバーをセットする
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        // The home icon is hidden and the submit-style custom view takes the action bar.
        actionBar.setCustomView(R.layout.actionbar_submit);

        // finish and confirmSubmit both read this field's text length, so it has to be assigned
        // here before either runs.
        feedbackText = (TextView)findViewById(R.id.text_message);

        super.initViews();
    }

    @Override
    protected void registerHandlers() {
    }

    @Override
    protected void initData() {
        // イベントリスナーを登録する
        findViewById(R.id.button_back).setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);

        super.initData();
    }

    @Override
    public void finish() {
        // Any non-empty text, even only spaces, counts as unsent input and needs confirmation; an
        // empty field closes at once.
        if (feedbackText.getText().length() > 0) {
            // フィードバックのメッセージが入力されている場合

            // 確認ダイアログを表示する
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.confirm_submit_cancel);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override public final void onClick(final DialogInterface dialog, final int which) {
                    // This goes to the parent finish directly; calling the overridden finish here
                    // would check the text again and show the same dialog.
                    finishWithoutConfirm();
                }
            });
            // A null listener just dismisses the dialog and leaves the screen and its text
            // untouched.
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        } else {
            super.finish();
        }
    }

    /** 確認ダイアログなしで画面を閉じる。 */
    protected final void finishWithoutConfirm() {
        // super refers to BaseFragmentActivity here, so this skips the confirmation in the
        // overridden finish above.
        super.finish();
    }

    /** ヘッダ上部の送信ボタンが押されたときに送信確認ダイアログを表示する。 */
    protected void confirmSubmit() {
        // Empty text is refused with an error and nothing is sent; only non-empty text reaches the
        // confirmation and then doSubmit.
        if (feedbackText.getText().length() == 0) {
            DialogUtil.showMessage(R.string.error_empty_text);
        } else {
            // 確認ダイアログを表示する
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.confirm_submission);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override public final void onClick(final DialogInterface dialog, final int which) {
                    doSubmit();
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }

    /** 送信確認が承認された場合の動作。各サブクラスで実装する。 */
    protected abstract void doSubmit();

    /**
     * バックエンドAPIからのレスポンスを処理する{@link android.os.Handler}オブジェクトを生成する。
     *
     * @return フィードバック送信レスポンス用のHandlerオブジェクト
     */
    protected Handler createResponseHandler() {
        // processResponse reads the isHttpStatusOk flag from the message bundle and returns
        // whether the submission went through.
        return new ApiCallback(1) {
            @Override
            public final boolean processResponse(final Message msg) {
                boolean success;
                final Bundle data = msg.getData();
                if (data.getBoolean("isHttpStatusOk")) {
                    // ステータスコードが200のときは完了ダイアログを表示し、閉じたら画面を終了する
                    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(R.string.feedback_accepted);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override public final void onClick(final DialogInterface dialog, final int which) {
                            finishWithoutConfirm();
                        }
                    });
                    // Closing the accepted dialog with back also finishes the screen, so the form
                    // never stays open after a successful send.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override public final void onCancel(final DialogInterface dialog) {
                            finishWithoutConfirm();
                        }
                    });
                    builder.create().show();

                    success = true;
                } else {
                    // ステータスコードが200以外のときはエラーメッセージを表示する
                    DialogUtil.showMessage(R.string.error_network);

                    // After a failure the screen and the typed text stay as they are, so the user
                    // can send again.
                    success = false;
                }

                return success;
            }
        };
    }

    // ==========================================================================
    // イベントハンドラメソッド
    // ==========================================================================

    @Override
    public void onClick(final View view) {
        // Two IDs map to each action: button_back or goBack closes with the unsent-text check, and
        // button_submit or send starts the send confirmation.
        switch (view.getId()) {
        case R.id.button_back:
        case R.id.goBack:
            finish();
            break;
        case R.id.button_submit:
        case R.id.send:
            confirmSubmit();
            break;
        default:
            break;
        }
    }

    @Override
    protected final String getScreenName() {
        // Entries from the profile or splash screens are reported as "intro"; every other code,
        // NONE included, uses the base class's screen name.
        if (TransitionSource.fromValue(transitionCode) == TransitionSource.PROFILE
                || TransitionSource.fromValue(transitionCode) == TransitionSource.SPLASH) {
            return "intro";
        } else {
            return super.getScreenName();
        }
    }
}
