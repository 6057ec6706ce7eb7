/*
 * Routes each finished API response to overridable hooks. processResponse turns the message's JSON
 * and HTTP status into one result code, calls the success or error hooks and then onResponse, and
 * combines their boolean answers. Subclasses override only the hooks they need. The defaults
 * return true, except onError, which shows an alert or toast and returns false for session errors.
 */
package jp.co.seltarel.petaco.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.io.IOException;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p/>
 * ApiCallback<br/>
 * APIのレスポンスを成功・エラーのフックに振り分けるハンドラー<br/>
 * 派生先では必要なフックだけを上書きする<br/>
 * <p/>
 * A response is a success when its HTTP status was OK and its JSON has no "errors" key; it then
 * goes to onSuccess. Otherwise onFailure sees it first and, when that returns true, onApiError
 * with errors.code, which hands errors.message and the code to onError. onResponse sees every
 * response afterwards. Transport errors go to handleError, and I/O failures also to
 * onConnectionError. Each hook returns true to pass the message on to the parent Handler.
 */
public class ApiCallback extends ApiHandler {

    public ApiCallback() {
        super();
    }

    /**
     * @param flags 1: プログレス表示, 2: ルート
     */
    public ApiCallback(int flags) {
        super(flags);
    }

    public ApiCallback(Handler parent) {
        super(parent, 0);
    }

    public ApiCallback(Handler parent, int flags) {
        super(parent, flags);
    }

    public ApiCallback(Looper looper) {
        super(looper);
    }

    public ApiCallback(Looper looper, Handler parent) {
        super(looper, parent);
    }

    @Override
    public boolean processResponse(Message msg) throws DataNotFoundException, DataTypeMismatchException,
            JSONException {
        // Non-JSON bodies (or none) read as an empty object.
        final JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : new JSONObject();
        final CommonReadableObject response = new JsonReadableObject(json);
        final Bundle data = msg.getData();
        // The HTTP status counts as OK when the message has no data or no isHttpStatusOk flag.
        final boolean httpStatusOk = data == null || data.getBoolean("isHttpStatusOk", true);

        // Example: HTTP OK with no errors key gives the success code, and a failed status with no
        // errors key gives CommonError. An errors object whose code equals the success code still
        // takes the success branch below.
        final int code = httpStatusOk && !json.has("errors") ? ApiResultCode.Success.getCode() : getErrorCode(response);
        boolean result;
        if (code == ApiResultCode.Success.getCode()) {
            result = onSuccess(response);
        } else {
            // When onFailure returns false, && skips onApiError and the result is false.
            result = onFailure(response) && onApiError(response, code);
        }
        // onResponse is called before && looks at result, so it runs for every response. The
        // method returns true only if both it and the branch's hooks returned true.
        return onResponse(code, response) && result;
    }

    /**
     * errors.code of an error response; CommonError when it has none.
     */
    private static int getErrorCode(CommonReadableObject response) {
        try {
            // A code that is missing, null or not numeric gives CommonError through the default,
            // while "12" as text reads as 12.
            if (response.hasKey("errors")) {
                return response.getObject("errors").getIntOrDefault("code", ApiResultCode.CommonError.getCode());
            }
        } catch (ReadableException e) {
            Logger.error(e);
        }
        return ApiResultCode.CommonError.getCode();
    }

    /**
     * 成功時
     */
    public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException,
            JSONException {
        return true;
    }

    /**
     * エラーレスポンス時 (最初に呼ばれる)。falseを返すとonApiErrorは呼ばれない。
     */
    public boolean onFailure(CommonReadableObject response) {
        return true;
    }

    /**
     * エラーレスポンス時 (エラーコード付き)
     */
    public boolean onApiError(CommonReadableObject response, int code) throws DataNotFoundException,
            DataTypeMismatchException {
        String message = "";
        if (response.hasKey("errors")) {
            // A missing or null message leaves "", so onError may receive an empty message.
            message = response.getObject("errors").getStringOrDefault("message", "");
        }
        return onError(message, code);
    }

    /**
     * エラーメッセージとコードの処理。既定ではエラーを表示する。
     */
    public boolean onError(String message, int code) {
        Logger.warn("api error %s: %s (%s)", code, message, requestUrl);
        switch (ApiResultCode.fromCode(code)) {
            // Returning false here shows nothing and keeps the message from the parent Handler.
            case ExpiredSession:
            case RequiredActivateSession:
                // HttpConnection restores the session and sends the request again; its answer
                // comes to this handler then.
                return false;
            default:
                break;
        }
        if (AppConfig.debugMode) {
            DialogUtil.showAlert(String.format("Debug Phase Error Message \n\n%s %s", code, message), null);
        } else if (!isRootFlagSet()) {
            DialogUtil.showToast(R.string.message_toast_unknown_error, Toast.LENGTH_SHORT);
        }
        return true;
    }

    /**
     * 成功・エラーに関わらず、各フックの後に呼ばれる
     *
     * @param code 成功時は0、エラー時はerrors.code
     */
    public boolean onResponse(int code, CommonReadableObject response) {
        return true;
    }

    @Override
    public boolean handleError(Message msg) throws InterruptedException {
        boolean result = super.handleError(msg);
        if (msg.obj instanceof IOException) {
            // For an I/O failure, the answer of onConnectionError replaces super's result rather
            // than being combined with it.
            result = onConnectionError(msg);
        }
        return result;
    }

    /**
     * 接続できなかった場合 (handleErrorの後に呼ばれる)
     */
    public boolean onConnectionError(Message msg) {
        return true;
    }
}
