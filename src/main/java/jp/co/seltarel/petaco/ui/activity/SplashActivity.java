/*
 * Runs once per launch from initData: it updates the start counters, pushes back the wake-up alarm
 * and picks one of three paths, the main flow for a ready app, profile entry for a logged-in
 * activated user, or a session refresh and then profile entry. startMain and startProfile each
 * start the next screen and finish this one, carrying along the launch URI or the notification
 * extras.
 */
package jp.co.seltarel.petaco.ui.activity;

import android.content.Intent;
import android.net.Uri;

import jp.co.seltarel.petaco.alarm.AlarmScheduler;
import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.QRCodeReaderConfirmActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.ShareChannel;
import jp.co.seltarel.petaco.ui.activity.qrcode.TransitionType;
import jp.co.seltarel.petaco.ui.activity.settings.ProfileActivity;
import jp.co.seltarel.petaco.ui.activity.settings.ScreenKind;

/**
 * 起動画面. アプリの起動時と通知のタップで呼ばれる。
 * 起動時の処理をしてから、初回はプロフィール登録へ、2回目以降は最後のボードへ進む。
 * 招待リンク(クエリ sig と f を持つURL)で起動された場合はそのボードへの参加に進む。
 */
public class SplashActivity extends BaseFragmentActivity {

    @Override
    protected void initData() {
        super.initData();

        // 起動回数とバージョン変更
        settings.checkVersionChange();
        settings.incrementAppStartCount();
        settings.incrementVersionStartCount();
        // 起動するたびに呼び戻し通知を先送りする
        AlarmScheduler.getInstance().scheduleWakeup(this);

        // The first matching branch wins, so a ready app goes straight on even if the later
        // conditions would also hold.
        if (settings.isAppReady()) {
            startMain();
        } else if (AppPreferences2.isLoggedIn() && settings.isUserActivated()) {
            // 登録済みでプロフィール未入力
            startProfile();
        } else {
            // 初回起動: 端末を登録してからプロフィール登録へ
            AlarmScheduler.getInstance().schedulePromotion(this);
            // Only a successful refresh leads on to the profile screen; this callback handles no
            // other outcome.
            userManager.refreshSession(new ApiCallback() {
                @Override
                public boolean onSuccess(CommonReadableObject response) {
                    startProfile();
                    return true;
                }
            });
        }
    }

    /** プロフィール登録. 招待リンクがあればそのURLを渡す. */
    final void startProfile() {
        Intent intent = new Intent(this, ProfileActivity.class);
        Uri data = getIntent().getData();
        // The invite URI is forwarded as the intent data, and transition_code tells the profile
        // screen which kind of start it came from.
        if (data != null) {
            intent.setData(data);
            intent.putExtra("transition_code", ScreenKind.SPLASH_INVITII_WITH_URL.getCode());
        } else {
            intent.putExtra("transition_code", ScreenKind.SPLASH_START.getCode());
        }
        startActivity(intent);
        // finish removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /** 登録済みユーザ: 招待リンクなら参加確認、それ以外は最後のボード. */
    final void startMain() {
        Uri data = getIntent().getData();
        Intent intent;
        if (data != null) {
            intent = new Intent(this, QRCodeReaderConfirmActivity.class);
            // An absent sig or f query parameter gives null, which is passed on as the signature
            // or handed to fromLabel as is.
            intent.putExtra("signature", data.getQueryParameter("sig"));
            intent.putExtra("transition_code", TransitionType.NONE.getCode());
            intent.putExtra("source", ShareChannel.fromLabel(data.getQueryParameter("f")).getCode());
        } else {
            intent = new Intent(this, BoardActivity.class);
            // 通知やアラームの情報(from_gcm, from_alarm, from_pvalarm, 各ID)はそのまま渡す
            if (getIntent().getExtras() != null) {
                // All extras are copied first, so the board_id put below replaces any board_id
                // already among them.
                intent.putExtras(getIntent().getExtras());
            }
            // The default is the last used board; a notification that names a board replaces it.
            long boardId = settings.getLastUsedBoardId();
            if (getIntent().getBooleanExtra("from_gcm", false)) {
                GcmMessage message = new GcmMessage(getIntent().getExtras());
                // NO_ID marks a message without a board, which keeps the last used board.
                if (message.getBoardId() != GcmMessage.NO_ID) {
                    boardId = message.getBoardId();
                }
            }
            intent.putExtra("board_id", boardId);
        }
        startActivity(intent);
        finish();
    }
}
