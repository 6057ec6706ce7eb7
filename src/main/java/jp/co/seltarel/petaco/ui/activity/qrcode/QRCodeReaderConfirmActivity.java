/*
 * Shows a preview of a board shared through a signature string and lets the user confirm it.
 * onCreate reads the signature, transition type and share channel from the launching Intent, then
 * asks ServerApi to confirm the signature; the success callback fills the sender badge, the board
 * cover and member list, and only then reveals the confirm panel. Errors show an alert or leave
 * straight away, returning through ImageEditorLauncher's return intent when one exists. Pressing
 * OK fetches the board by the same signature and opens it, while transition and source change the
 * back button, the analytics labels and the start event.
 */
package jp.co.seltarel.petaco.ui.activity.qrcode;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.BoardManager;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.model.ReadReceipt;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.ApiResultCode;
import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.widget.UserListItem;
import jp.co.seltarel.petaco.ui.widget.boardcover.ConfirmBoardCoverView;
import jp.co.seltarel.petaco.util.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeReaderConfirmActivity extends BaseFragmentActivity
        implements View.OnClickListener {

    /**
     * Stays NONE unless the Intent carries "transition_code"; TUTORIAL hides the back button and
     * sets the "ok" event's referer to "tutorial".
     */
    TransitionType transition = TransitionType.NONE;
    /**
     * Read once from the "signature" extra and sent with both the confirm request and the fetch on
     * OK, so both requests name the same shared board.
     */
    private String signature;
    /**
     * Its label is logged as "from" in logStart, so a QR share logs "q".
     */
    private ShareChannel source = ShareChannel.QR;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The layout is set before the request is sent so that the views the callbacks look up by
        // id exist when they run.
        setContentView(R.layout.activity_qrcode_reader_confirm);

        // tutorialコールバック用
        final Intent intent = this.getIntent();
        this.signature = intent.getStringExtra("signature");
        // A missing extra falls back to NONE's code 0, but an unknown code makes fromCode return
        // null rather than NONE.
        this.transition = TransitionType.fromCode(intent.getIntExtra(
                "transition_code", TransitionType.NONE.getCode()));
        this.source = ShareChannel.fromCode(intent.getIntExtra("source",
                ShareChannel.QR.getCode()));

                // The confirm panel stays hidden until this request succeeds; its callbacks run
                // the error paths instead when it fails.
                ServerApi.getInstance().confirmSignature(
                        new ApiCallback(1) {
                            @Override
                            public boolean onSuccess(
                                    final CommonReadableObject response)
                                    throws DataNotFoundException,
                                    DataTypeMismatchException, JSONException {
                                // Userの変更
                                final Badge badge = new Badge();
                                // The sender object's name, badge_type and badge fill a Badge that
                                // the user list item shows as the board's owner.
                                final CommonReadableObject ownerObj = response
                                        .getObject("sender");
                                badge.setName(ownerObj.getString("name"));
                                badge.setBadgeType(ownerObj.getInt("badge_type"));
                                badge.setBadge(ownerObj.getString("badge"));
                                final UserListItem owner = (UserListItem) findViewById(R.id.userlistitem);
                                owner.setUser(badge);
                                // BoardCoverViewの変更
                                final ChatRoom room = new ChatRoom();
                                CommonReadableObject boardObj = response
                                        .getObject("board");
                                room.setName(boardObj.getString("name"));
                                // The board's meta arrives as a JSON string and is parsed here; a
                                // malformed string throws JSONException, which onSuccess declares.
                                room.setMeta(new JSONObject(boardObj
                                        .getString("meta")));
                                room.setUpdatedAt(boardObj.getLong("updated_at"));
                                CommonReadableArray userList = response
                                        .getArray("users");
                                final Map<Long, ReadReceipt> members = new HashMap<Long, ReadReceipt>();
                                for (int i = 0; i < userList.size(); i++) {
                                    CommonReadableObject userObj = userList
                                            .getObjectAt(i);
                                    ReadReceipt member = new ReadReceipt();
                                    member.setName(userObj.getString("name"));
                                    member.setBadgeType(userObj.getInt("badge_type"));
                                    member.setBadge(userObj.getString("badge"));
                                    // Members are keyed by their position in the "users" array,
                                    // not by any id: the third user gets key 2L.
                                    members.put(Long.valueOf(i), member);
                                }
                                room.setMembers(members);
                                final ConfirmBoardCoverView cover = (ConfirmBoardCoverView) findViewById(R.id.confirmcover);
                                // The page count comes from the same "board" object, looked up
                                // again from the response.
                                cover.setPageSize(response.getObject("board")
                                        .getInt("page_count"));
                                cover.setBoard(room);
                                findViewById(R.id.confirmboard).setVisibility(View.VISIBLE);
                                return true;
                            }

                            @Override
                            public boolean onFailure(
                                    final CommonReadableObject result) {
                                // The "other" error is logged only when the failure body has an
                                // "errors" key; the base handler runs in every case.
                                if (result.hasKey("errors")) {
                                    logEventWithParams("error", newEventParams().with("reason", "other"));
                                }
                                return super.onFailure(result);
                            }

                            @Override
                            public boolean onError(final String message, final int code) {
                                // Both alerts below share this action: open the return intent if
                                // ImageEditorLauncher gives one, then close this screen.
                                final Runnable callback = new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        final Intent intent = ImageEditorLauncher.createReturnIntent(
                                                QRCodeReaderConfirmActivity.this.activity);
                                        if (intent != null) {
                                            QRCodeReaderConfirmActivity.this.startActivity(intent);
                                        }
                                        QRCodeReaderConfirmActivity.this.finish();
                                    }
                                };
                                switch (ApiResultCode.fromCode(code)) {
                                case InvalidParams:
                                    DialogUtil.showAlert(
                                            getResources().getString(R.string.qrcode_error_shared_url), callback);
                                    // Returning without calling the base onError keeps its default
                                    // handling out of these two codes, leaving the alert as the
                                    // only response.
                                    return false;
                                case ExpiredError:
                                    logEventWithParams("error", newEventParams().with("reason", "expire"));
                                    DialogUtil.showAlert(
                                            getResources().getString(R.string.qrcode_error_expired), callback);
                                    return false;
                                default:
                                    return super.onError(message, code);
                                }
                            }
                            @Override
                            public boolean handleError(Message msg)
                                    throws InterruptedException {
                                // Logs, navigates back and finishes before the base handler runs,
                                // so this screen closes whatever that handler then does.
                                logEventWithParams("error", newEventParams().with("reason", "other"));
                                final Intent intent = ImageEditorLauncher.createReturnIntent(
                                        QRCodeReaderConfirmActivity.this.activity);
                                if (intent != null) {
                                    QRCodeReaderConfirmActivity.this.startActivity(intent);
                                }
                                QRCodeReaderConfirmActivity.this.finish();
                                return super.handleError(msg);
                            }
                        }, signature);
        
        // The base onCreate runs last, after signature, transition and source are set, and those
        // fields are read by initViews, logStart and onClick.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected final void initViews() {
        this.actionBar.setDisplayOptions(0, 2);
        this.actionBar.setDisplayShowCustomEnabled(true);

        this.actionBar.setCustomView(R.layout.view_title_text);
        ((TextView)findViewById(R.id.txt_title)).setText(R.string.btn_qrcode_title);

        final BoardManager manager = AppGlobalApplication.getManager();
        if (manager == null) {
            new BoardManager();
        }
        // A tutorial flow hides the back button, so the user can leave only through OK or the
        // error paths.
        if (this.transition == TransitionType.TUTORIAL) {
            findViewById(R.id.action_back).setVisibility(View.GONE);
        }
        super.initViews();
    }
    
    @Override
    protected final void logStart() {
        // Sends the screen name with the share channel's one-letter label, for example "m" for
        // MAIL.
        FlurryAgent.logEvent(getScreenName(), 
                new ParamMap().with("from", source.getLabel()));
    }

    @Override
    protected final void initData() {
        // Both buttons go to onClick, which tells them apart by view id.
        findViewById(R.id.action_back).setOnClickListener(this);
        findViewById(R.id.confirmok).setOnClickListener(this);
        super.initData();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.action_back:
            finish();
            break;
        case R.id.confirmok:
            // The referer is "tutorial" only for the TUTORIAL transition; every other value,
            // including null, logs "general".
            logEventWithParams("ok", new ParamMap()
                    .with("referer", this.transition == TransitionType.TUTORIAL ? "tutorial" : "general"));
            // Fetches the board by the shared signature; on success the app moves to the board and
            // closes this screen.
            new BoardManager2(-1L).fetchByKey(
                    new ApiCallback(1) { 
                @Override
                public boolean onApiError(final CommonReadableObject response, final int code) 
                    throws DataNotFoundException, DataTypeMismatchException {
                    switch (ApiResultCode.fromCode(code)) {
                    // A member limit logs "member_max" with no alert, while a board limit logs
                    // "board_max" and shows an alert with no callback, so the screen stays open
                    // for both.
                    case MaxValueError:
                        logEventWithParams("error", newEventParams().with("reason", "member_max"));
                        return false;
                    case MaxBoardError:
                        logEventWithParams("error", newEventParams().with("reason", "board_max"));
                        DialogUtil.showAlert(
                                getResources().getString(R.string.qrcode_error_over_board_num), null);
                        return false;
                    default:
                        return super.onApiError(response, code);
                    }
                }
                @Override
                public boolean onSuccess(
                        final CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
                    // Both branches open the board with this id through ImageEditorLauncher; the
                    // non-tutorial branch also asks the global manager whether it already holds
                    // the board.
                    final long boardId = response.getObject("board").getLong("id");
                    Intent intent;
                    if (QRCodeReaderConfirmActivity.this.transition == TransitionType.TUTORIAL) {
                        intent = ImageEditorLauncher.createBoardIntent(
                                QRCodeReaderConfirmActivity.this.activity, boardId);
                    } else {
                        AppGlobalApplication.getManager().containsBoard(boardId);
                        intent = ImageEditorLauncher.createBoardIntent(
                                QRCodeReaderConfirmActivity.this.activity, boardId);    
                    }
                    QRCodeReaderConfirmActivity.this.startActivity(intent);
                    QRCodeReaderConfirmActivity.this.finish();
                    return true;
                }
                @Override
                public boolean onFailure(CommonReadableObject result) {
                    // As with the confirm request, "other" is logged only when the body has
                    // "errors", and the base handler always runs.
                    if (result.hasKey("errors")) {
                        logEventWithParams("error", newEventParams().with("reason", "other"));
                    }
                    return super.onFailure(result);
                }
            }, this.signature);
            break;
        default:
            break;
        }
    }

}
