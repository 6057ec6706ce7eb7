/*
 * Builds and posts status-bar notifications that open SplashActivity. A singleton stores a static
 * NotificationManager in its private constructor. The static cancel methods use that manager, so
 * they require getInstance to have been called at least once. showGcmNotification picks a
 * notification ID from the message category and builds a PendingIntent and a base builder with
 * createBuilder. It then applies one of three BigTextStyle builders, sets the LED and posts the
 * result. showSimpleNotification uses the memo ID 3. buildSimpleNotification only returns a
 * notification and does not post it.
 */
package jp.co.seltarel.petaco.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.dao.ProfileAccess;
import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.Badge;
import jp.co.seltarel.petaco.ui.activity.SplashActivity;

import org.apache.commons.lang3.StringUtils;

public class NotificationHelper implements OnCompleteListener {

    private static volatile NotificationHelper instance;
    /**
     * Assigned only in the constructor. onComplete clears instance but leaves this field set.
     */
    private static NotificationManager notificationManager;

    private NotificationHelper() {
        notificationManager = (NotificationManager)
                AppGlobalApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static NotificationHelper getInstance() {
        if (instance == null) {
            synchronized (NotificationHelper.class) {
                instance = new NotificationHelper();
                // 終了時に自動 dispose 呼び出し
                AppGlobalApplication.getInstance().addDisposable(instance);
            }
        }
        return instance;
    }

    /**
     * プッシュ通知作成.
     *
     * @param context          コンテキスト
     * @param message          作成データ
     * @param activityCallback アクティビティコールバック
     */
    public final void showGcmNotification(Context context, GcmMessage message, Bundle activityCallback) {
        // intent
        final Intent intent = new Intent(context, SplashActivity.class);
        // The caller's extras are copied first, then from_gcm is added. If the callback also holds
        // a from_gcm key, it is overwritten with true.
        intent.putExtras(activityCallback);
        intent.putExtra("from_gcm", true);

        // id
        int id = 1;
        // The ID matches the build branch below. Reusing an ID replaces the notification shown for
        // that category, and as request code it keeps each category's tap extras apart.
        if (message.isInvite()) {
            id = 2;
        } else if (message.isMemo()) {
            id = 3;
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that has the same
        // request code, so the newest message of a category decides where a tap leads.
        NotificationCompat.Builder builder = createBuilder(
                context,
                PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                message.getText()
        );

        // notification
        Notification notification;
        // Here the memo check runs before the invite check, while the ID choice above checks
        // invite first. A message that is both gets ID 2 but the memo style.
        if (message.isMemo()) {
            notification = buildBigTextNotification(builder, context, message.getText());
        } else if (message.isInvite()) {
            notification = buildBigTextNotificationAlt(builder, context, message.getText());
        } else {
            notification = buildProfileNotification(builder, context, message.getText(),
                    message.getProfileId());
        }

        // configure
        configureLed(notification);

        // 通知
        postNotification(notification, id);
    }

    /**
     * プッシュ通知を表示する.
     *
     * @param text     表示するテキスト
     * @param callback インテント引数
     */
    public final void showSimpleNotification(Context context, String text, Bundle callback) {
        // Unlike GCM notifications, this intent carries no from_gcm extra.
        final Intent intent = new Intent(context, SplashActivity.class);
        intent.putExtras(callback);

        // Request code and ID 3 are shared with GCM memo notifications, so this replaces a shown
        // memo notification and its tap extras.
        NotificationCompat.Builder builder = createBuilder(
                context,
                PendingIntent.getActivity(context, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT),
                text
        );

        // notificaion
        Notification notification = buildBigTextNotification(builder, context, text);

        // configure
        configureLed(notification);

        // send
        postNotification(notification, 3);
    }

    //==============================================================================================
    // Private
    //==============================================================================================

    private static void configureLed(Notification notification) {
        // Sets a white LED that is on for 300 ms and off for 2000 ms. FLAG_SHOW_LIGHTS is needed
        // for these values to take effect.
        notification.ledARGB = 0xFFFFFFFF;
        notification.ledOnMS = 300;
        notification.ledOffMS = 2000;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;
    }

    /**
     * {@link OnCompleteListener#onComplete()} override.
     */
    @Override
    public final void onComplete() {
        instance = null;
    }

    private static NotificationCompat.Builder createBuilder(Context context, PendingIntent contentIntent, CharSequence text) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(AppPreferences2.getInstance().getAppName());
        builder.setWhen(System.currentTimeMillis());
        // Only the default sound is requested, so vibration comes solely from setVibrate below. An
        // empty pattern means no vibration.
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        builder.setTicker(text);
        builder.setContentText(text);
        builder.setSmallIcon(R.drawable.notification_small_icon);

        if (UserSettings.getInstance().isPushAlertVibrationEnabled()) {
            builder.setVibrate(AppConfig.vibrationPattern);
        } else {
            builder.setVibrate(new long[]{});
        }

        // Config int style
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.setBigContentTitle(AppPreferences2.getInstance().getAppName());
        style.bigText(text);
        style.setSummaryText("");

        return builder;
    }

    private static Notification buildBigTextNotification(NotificationCompat.Builder builder,
                                                         Context context, CharSequence message) {
        // A large icon is set only on API 11 and above. If decoding or resizing fails, the error
        // is logged and the notification is built without a large icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.notification_ic_launcher);
                Bitmap qualityErrorLoadIcon = StickerUtils.resizeBitmap(context, iconBitmap);

                if (qualityErrorLoadIcon != null) {
                    builder.setLargeIcon(qualityErrorLoadIcon);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.setBigContentTitle(AppPreferences2.getInstance().getAppName());
        style.bigText(message);
        style.setSummaryText("");

        // style.build() builds through the builder the style is attached to.
        return style.build();
    }

    private static Notification buildBigTextNotificationAlt(NotificationCompat.Builder builder,
                                                            Context context, CharSequence text) {
        if (Build.VERSION.SDK_INT >= 11) {
            try {
                final Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_large_icon_2);
                final Bitmap qualityErrorLoadIcon = StickerUtils.resizeBitmap(context, iconBitmap);
                if (qualityErrorLoadIcon != null) {
                    builder.setLargeIcon(qualityErrorLoadIcon);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.setBigContentTitle(AppPreferences2.getInstance().getAppName());
        style.bigText(text);
        style.setSummaryText("");

        return style.build();
    }

    private static Notification buildProfileNotification(NotificationCompat.Builder builder,
                                                         Context context, CharSequence contentText, long profileId) {
        Badge profileBadge = null;
        // The sentinel NO_PROFILE_ID skips the lookup, which leaves the name empty and the avatar
        // as the default badge.
        if (profileId != GcmMessage.NO_PROFILE_ID) {
            profileBadge = ProfileAccess.findById(profileId);
        }

        if (Build.VERSION.SDK_INT >= 11) {
            try {
                final Bitmap iconBitmap = BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.notification_large_icon_2);
                Bitmap qualityErrorLoadIcon = StickerUtils.resizeBitmap(context, iconBitmap);

                Bitmap avatar = null;
                if (profileBadge != null) {
                    avatar = BitmapUtils.getBadgeBitmap(profileBadge);
                }
                // Icons are tried in order: the badge bitmap, then the default badge drawable,
                // then the resized large_icon_2 from above.
                if (avatar == null) {
                    avatar = BitmapFactory.decodeResource(context.getResources(), R.drawable.list_badge_default);
                }
                if (avatar != null) {
                    qualityErrorLoadIcon = StickerUtils.resizeBitmap(context, avatar);
                }

                if (qualityErrorLoadIcon != null) {
                    builder.setLargeIcon(qualityErrorLoadIcon);
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }

        String profileName = (profileBadge != null) ? profileBadge.getName() : "";

        String contentTitle;
        // With app name X and profile name Y, the title is "[X] Y". With no name, the title is
        // just the app name.
        if (StringUtils.isEmpty(profileName)) {
            contentTitle = AppPreferences2.getInstance().getAppName();
        } else {
            contentTitle = "[" + AppPreferences2.getInstance().getAppName() + "] " + profileName;
        }
        builder.setContentTitle(contentTitle);

        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle(builder);
        style.setBigContentTitle(contentTitle);
        style.bigText(contentText);
        style.setSummaryText("");

        return style.build();
    }

    private static void postNotification(Notification notification, int notificationId) {
        // The existing notification with this ID is removed before the new one is posted.
        notificationManager.cancel(notificationId);
        notificationManager.notify(notificationId, notification);
    }

    public static void cancelMainNotification() {
        // ID 1 is the category used by GCM messages that are neither invites nor memos.
        notificationManager.cancel(1);
    }

    public static void cancelMemoNotification() {
        // ID 3 is shared by memo GCM notifications and showSimpleNotification.
        notificationManager.cancel(3);
    }

    public static void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * シンプルな Notification を作成する.
     *
     * @param text  通知メッセージ
     * @param title 通知バータイトル
     */
    @SuppressWarnings("deprecation")
    public static Notification buildSimpleNotification(String text, String title) {
        AppGlobalApplication appContext = AppGlobalApplication.getInstance();

        // Request code 0 with an intent that carries no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(appContext, 0,
                new Intent(appContext, SplashActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.notification_small_icon);
        builder.setContentTitle(AppPreferences2.getInstance().getAppName());

        // The title is used only as ticker text, and only when it is not blank. The content title
        // is always the app name.
        if (!StringChecks.isNullOrBlankText(title)) {
            builder.setTicker(title);
        }
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        // Zero defaults means no default sound, vibration or lights are requested.
        builder.setDefaults(0);
        builder.setAutoCancel(true);

        return builder.build();
    }
}
