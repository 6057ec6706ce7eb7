/*
 * Dispatches each API message by its what code to a progress, error or response step, then relays
 * the message to an optional parent Handler when that step returns true. Subclasses supply
 * processResponse and may override handleError and shouldContinue; their boolean result decides
 * whether the parent receives a copy carrying the same what, obj and data Bundle. Bit 1 of flags
 * turns on a loading dialog, which is shown on code 0 and hidden on codes 1 and 2. Bit 2 is read
 * from the outermost ApiHandler in the parent chain and suppresses the generic error toast.
 * Exceptions thrown while handling are logged, turned into a dialog for the user, and stop
 * forwarding.
 */
package jp.co.seltarel.petaco.net;

import android.app.Activity;
import android.database.sqlite.SQLiteFullException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.model.CloseType;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.StringChecks;

import org.json.JSONException;

/**
 * <p/>
 * ApiHandler<br/>
 * API用ハンドラー<br/>
 * サービス毎にロジック部はこれを継承して作成<br/>
 * <p/>
 */

public abstract class ApiHandler extends Handler {

    /**
     * リクエストしたURLを記録しておきます。
     * <p/>
     * エラーログに利用します。
     */
    public String requestUrl;


    /**
     * Created on each code-0 message only when progress is enabled and an Activity is current; it
     * stays null otherwise, and hideProgress allows for that.
     */
    private DialogUtil progressDialog;

    /**
     * フラグ (1: プログレス表示, 2: ルート)
     */
    private int flags = 0;

    /**
     * 親Handler
     * 処理結果を継続する場合に同じメッセージを転送する
     */
    private Handler parentHandler = null;

    /**
     * Sets flags with no parent; for example, flags 3 both shows progress and marks this handler
     * as a root.
     */
    public ApiHandler(int flags) {
        super();
        this.flags = flags;
    }

    /**
     * コンストラクタ ( 子Looperを引数に渡す場合はこれを使ってください )
     *
     * @param looper Looper
     */
    public ApiHandler(Looper looper) {
        // Leaves flags at 0, so no progress dialog is shown and this handler does not set the root
        // bit.
        super(looper);
    }

    /**
     * コンストラクタ
     *
     * @param looper Looper
     * @param parent Handler
     */
    public ApiHandler(Looper looper, Handler parent) {
        super(looper);
        parentHandler = parent;
    }

    public ApiHandler() {
        this(0);
    }

    /**
     * Chains through this(flags) first, so the Handler is bound to the calling thread's Looper
     * before the parent is stored.
     */
    public ApiHandler(Handler parent, int flags) {
        this(flags);
        this.parentHandler = parent;
    }

    private boolean isProgressEnabled() {
        // Tests bit 1 only: flags 2 gives false, and flags 3 gives true.
        return (flags & 1) == 1;
    }

    public final boolean isRootFlagSet() {
        ApiHandler parent = this;
        // Walks up parentHandler links while they are ApiHandlers and stops at the first plain
        // Handler or null. Only the topmost ApiHandler's bit 2 counts: a child with flags 2 under
        // an ApiHandler parent with flags 0 gives (0 & 2) == 2, which is false.
        while (parent.parentHandler != null && parent.parentHandler instanceof ApiHandler) {
            parent = (ApiHandler) parent.parentHandler;
        }

        return (parent.flags & 2) == 2;
    }

    @Override
    public void handleMessage(Message msg) {
        boolean needToProcess = true;
        Bundle bundle = msg.getData();
        // Keeps the last non-null requestUrl from the data Bundle so the catch block can log it; a
        // message without one leaves the previous value in place.
        if (bundle != null && bundle.getString("requestUrl") != null) {
            requestUrl = bundle.getString("requestUrl");
        }

        try {

            // Code -1 asks shouldContinue, 0 shows progress and forwards, 1 is an error, 2 is a
            // response, and 3 forwards without doing any work. Any other value is logged and then
            // handled as an error.
            switch (msg.what) {
                case -1:
                    needToProcess = shouldContinue(msg);
                    break;
                case 0:
                    showProgress(msg);
                    break;
                case 1:
                    hideProgress(msg);
                    needToProcess = handleError(msg);
                    break;
                case 2:
                    hideProgress(msg);
                    needToProcess = processResponse(msg);
                    break;
                case 3:
                    break;
                default:
                    Logger.error("message.what is unset(%s)", msg.what);
                    hideProgress(msg);
                    needToProcess = handleError(msg);

                    break;

            }

        } catch (Exception e) {
            // Any exception from a step lands here, including those that processResponse declares.
            // The nested try keeps a failure during logging from skipping hideProgress.
            Logger.error("url : " + requestUrl);
            try {
                Logger.error(e);
                if (msg.obj != null) {
                    Logger.error(msg.obj.toString(), e);
                }
            } catch (Exception except2) {
                Logger.error(except2);
            } finally {
                hideProgress(msg);
            }

            // デバッグモードでは例外発生時に場所を表示
            if (AppConfig.debugMode && msg.obj instanceof java.lang.String) {
                String message = String.format("Debug Alert\n%s\n%s", Logger.stackTraceOf(e), msg.obj);
                DialogUtil.showAlert(message, null);
            }

            // Picks the user message by exception type. Every branch sets needToProcess to false,
            // so the parent never receives a message whose handling threw.
            if (e instanceof SQLiteFullException) {
                needToProcess = false;
                // 端末のストレージフル
                DialogUtil.showMessage(R.string.msg_template_sql_error);

            } else if (e instanceof ServerException) {
                needToProcess = false;
                Logger.debug("====> %s, %s", e.getMessage(), e.getLocalizedMessage());
                DialogUtil.showFormattedAlert(e.getMessage());

            } else if (e instanceof ClientException) {
                needToProcess = false;
                DialogUtil.showMessage(R.string.msg_template_internal_error);

            } else {
                // 未定義の例外を記録
                DialogUtil.showAlert(AppGlobalApplication.getInstance().getString(R.string.message_unknown_error), null);
                a_2.logError("unknown_error", e);
                needToProcess = false;
            }

        }

        // A fresh Message is obtained because a message that is being dispatched cannot be sent
        // again. When not forwarding, the parent ApiHandler's dialog is still hidden so it does
        // not stay on screen after the chain stops.
        if(parentHandler != null) {
            if (needToProcess) {
                Message message = Message.obtain(parentHandler, msg.what, msg.obj);
                message.setData(msg.getData());
                parentHandler.sendMessage(message);
            } else {
                if (parentHandler instanceof ApiHandler) {
                    ((ApiHandler)parentHandler).hideProgress(msg);
                }
            }
        }
    }


    /**
     * レスポンス受け取り後処理
     *
     * @param msg
     * @return
     */
    public abstract boolean processResponse(Message msg)
            throws DataNotFoundException, DataTypeMismatchException,
            JSONException;

    /**
     * プログレス画面解除
     *
     * @param msg
     */
    protected void hideProgress(Message msg) {
        // Does nothing when progress is off or showProgress never created a dialog, so codes 1 and
        // 2 can call it unconditionally.
        if (isProgressEnabled() && progressDialog != null) {
            progressDialog.hideLoading();
        }
    }

    /**
     * プログレス画面を表示する
     *
     * @param msg
     */
    protected void showProgress(Message msg) {
        // When no Activity is current, progress is skipped and progressDialog keeps its previous
        // value.
        final Activity currentActivity = AppGlobalApplication.getInstance().getCurrentActivity();
        if(currentActivity != null && isProgressEnabled()) {
            progressDialog = new DialogUtil(currentActivity);
            progressDialog.showLoading(false);
        }
    }

    /**
     * この先も処理を継続とする場合はtrueを返す
     */
    public boolean shouldContinue(Message msg) {
        // By default, code -1 messages keep flowing to the parent; an override returns false to
        // stop them.
        return true;
    }


    /**
     * 各自派生先でError処理をカスタマイズ
     *
     * @param msg
     * @return 親Handlerが有効な場合にメッセージを転送する場合はtrueを返す
     * @throws InterruptedException
     */
    public boolean handleError(Message msg) throws InterruptedException {
        // String.valueOf turns a null obj into the text "null" instead of throwing.
        String strMsg = String.valueOf(msg.obj);
        if (msg.obj instanceof Exception) {
            Exception exception = (Exception) msg.obj;
            exception.printStackTrace();
            // The three typed exceptions show their own message and return true without reaching
            // the generic toast below.
            if (exception instanceof SQLiteFullException) {
                // 端末のストレージフル
                DialogUtil.showMessage(R.string.msg_template_sql_error);
                return true;

            } else if(exception instanceof ServerException) {
                DialogUtil.showFormattedAlert(exception.getMessage());
                return true;

            } else if(exception instanceof ClientException) {
                DialogUtil.showToast(R.string.msg_template_internal_error, Toast.LENGTH_SHORT);
                return true;

            } else {
                if (AppConfig.debugMode) {
                    Logger.error(exception);
                }
            }

        } else {
            // In debug mode, a non-exception obj is shown in an alert and the method returns
            // before the toast; otherwise the object is only logged.
            if (AppConfig.debugMode) {
                DialogUtil.showAlert("Debug Phase Error Message \n\n" + strMsg, null);
                return true;
            } else {
                Logger.error(strMsg);
            }
        }

        // A toast appears only when the chain root lacks bit 2. It shows the announce message when
        // the announce type is CLOSE and the text is non-blank, and the generic unknown-error text
        // otherwise. Every path returns true, so errors are forwarded to a parent unless a
        // subclass overrides this.
        if(!isRootFlagSet()) {
            AnnounceManager announceManager = AnnounceManager.getInstance();
            if (AnnounceManager.getAnnounceType() == CloseType.CLOSE
                    && !StringChecks.isNullOrBlankText(AnnounceManager.getAnnounceMessage())) {
                DialogUtil.showToast(AnnounceManager.getAnnounceMessage(), Toast.LENGTH_SHORT);

            } else {
                DialogUtil.showToast(AppGlobalApplication.getInstance().getString(R.string.message_toast_unknown_error), Toast.LENGTH_SHORT);
            }
        }
        return true;
    }

}
