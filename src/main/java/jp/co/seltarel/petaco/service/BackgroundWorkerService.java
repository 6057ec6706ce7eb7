/*
 * Runs a single sticker flush through the board manager as a started service, optionally in the
 * foreground with a notification. The service stops itself when the flush reports either a
 * response or an error. The callback built in onStartCommand captures the foreground flag, so both
 * outcomes remove the notification before calling stopSelf.
 */
package jp.co.seltarel.petaco.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.util.NotificationHelper;

public class BackgroundWorkerService extends Service {

    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BoardManager2 boardManager = AppGlobalApplication.getBoardManager();

        // With no board manager or no intent, nothing is started. START_NOT_STICKY asks the system
        // not to recreate the service for this start.
        if (boardManager == null || intent == null) {
            return START_NOT_STICKY;
        }

        final boolean foreground = intent.getBooleanExtra("foreground", false);

        // Each start replaces the handler field with a new callback. Both overrides end the
        // service and then defer to the superclass, so its default handling still runs.
        handler = new ApiCallback() {

            @Override
            public final boolean onResponse(int requestId, CommonReadableObject responseData) {

                // フォアグランドのときは通知バーを削除
                if (foreground) {
                    stopForeground(true);
                }

                // サービス終了
                stopSelf();

                return super.onResponse(requestId, responseData);
            }

            @Override
            public final boolean handleError(Message msg) throws InterruptedException {

                // フォアグランドのときは通知バーを削除
                if (foreground) {
                    stopForeground(true);
                }

                // サービス終了
                stopSelf();

                return super.handleError(msg);
            }
        };

        boardManager.flushStickers(handler);

        // フォアグランドのとき通知
        if (foreground) {
            Resources res = AppGlobalApplication.getInstance().getResources();
            String message = res.getString(R.string.notification_process_flush_stickers);
            Notification notification = NotificationHelper.getInstance().buildSimpleNotification(message, message);
            // startForeground is called after flushStickers has been started, and it uses startId
            // as the notification id.
            startForeground(startId, notification);
        }

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
