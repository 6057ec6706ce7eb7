/*
 * Downloads and installs the sticker packs queued in a DownloadBatch, using one worker thread per
 * accepted start, while holding a partial wake lock and a Wi-Fi lock and running in the
 * foreground. processQueue takes items one at a time and uses the stored pack and its directory to
 * decide whether to download, update the status, hide or skip each one. For downloads,
 * processQueue continues from inside the download callback by calling itself again. A download is
 * extracted into a temporary folder, verified, moved into place and saved to the stores.
 * finishDownload ends each batch and quits the worker's Looper; once activeDownloads reaches zero,
 * it releases the locks and stops the service.
 */
package jp.co.seltarel.petaco.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ItemKind;
import jp.co.seltarel.petaco.dao.ItemStore2;
import jp.co.seltarel.petaco.dao.ItemsetStore;
import jp.co.seltarel.petaco.download.DownloadBatch;
import jp.co.seltarel.petaco.download.DownloadManager;
import jp.co.seltarel.petaco.download.SimpleDownloadBatch;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.ImageFileManager;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.util.MediaFiles;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;
import jp.co.seltarel.petaco.util.NotificationHelper;

public class DownloadItemService extends Service {

    /**
     * 処理中のスレッド
     */
    private List<Thread> threads;

    /**
     * 実行中のダウンロード数
     */
    private volatile int activeDownloads;

    /**
     * Both locks are created on the first start and reused while held, so concurrent batches share
     * one of each. finishDownload releases them only when activeDownloads returns to zero.
     */
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The counter starts at zero for each service instance. onStartCommand adds one per
        // accepted batch, and finishDownload subtracts one per finished batch.
        activeDownloads = 0;
        threads = new ArrayList<Thread>();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // Expects an "id" extra that names a batch registered with DownloadManager. An unknown id
        // starts nothing and just returns START_NOT_STICKY.
        Bundle extras = intent.getExtras();
        int id = extras.getInt("id");

        // 仕事を取得し、仕事開始する
        DownloadManager downloadManager = DownloadManager.getInstance();
        final DownloadBatch batch = downloadManager.getBatch(id);

        if (batch != null) {
            PowerManager manager = (PowerManager) AppGlobalApplication.getInstance().getSystemService(POWER_SERVICE);
            if (wakeLock == null || !wakeLock.isHeld()) {
                wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "download_item");
                wakeLock.acquire();
            }

            WifiManager wm =(WifiManager)AppGlobalApplication.getInstance().getSystemService(WIFI_SERVICE);
            if (wifiLock == null || !wifiLock.isHeld()) {
                wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "download_item");
                wifiLock.acquire();
            }

            // フォアグランドで開始
            Notification notification = NotificationHelper.getInstance().buildSimpleNotification(
                    AppGlobalApplication.getInstance().getString(R.string.notification_download_item),
                    AppGlobalApplication.getInstance().getString(R.string.notification_download_item)
            );
            // The batch id doubles as the foreground notification id. processQueue later posts
            // progress under the same id, which replaces this text.
            startForeground(batch.getId(), notification);

            activeDownloads++;
            // Each batch runs on its own thread with a prepared Looper, so Handlers created during
            // processQueue have a Looper to run on. Looper.loop keeps the thread alive until
            // finishDownload calls quit.
            Thread thread = new Thread(new Runnable() {
                public void run() {
                    Looper.prepare();
                    processQueue(batch);
                    Looper.loop();
                }
            });
            threads.add(thread);
            thread.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {

        for (Thread t : threads) {
        }
        threads = null;

        super.onDestroy();
    }


    /**
     * キューを順に処理
     */
    private void processQueue(DownloadBatch element) {

        // キューが空になるまで繰り返す
        while (element.getItems().size() != 0) {

            // Only a SimpleDownloadBatch is processed; any other batch type returns at once.
            if (!(element instanceof SimpleDownloadBatch)) {
                return;
            }

            // 進捗を通知
            Resources res = AppGlobalApplication.getInstance().getResources();
            // Progress counts from one. With getSize() 5 and 3 items still queued, the text shows
            // item 5 - 3 + 1 = 3 of 5.
            String message =
                    String.format(res.getString(R.string.notification_download_items),
                    element.getSize() - element.getItems().size() + 1, element.getSize())
            ;

            Notification notification =
                    NotificationHelper.getInstance().buildSimpleNotification(message, "");
            ((NotificationManager) AppGlobalApplication.getInstance().getSystemService(NOTIFICATION_SERVICE))
                    .notify(element.getId(), notification);

            final SimpleDownloadBatch simpleDownload = (SimpleDownloadBatch) element;
            // poll removes the head, so each pass and each recursive call sees one fewer item.
            final StickerPack item = simpleDownload.getItems().poll();

            // アイテム処理（DL->展開->移動）
            ItemUpdateType updateType;

            // If hasStatus is false, the pack is hidden. Otherwise, a pack missing from the store
            // or from disk is NEW. Stored version 2 with incoming version 3 is UPDATE. Equal
            // versions with a different status are UPDATE_WITHOUT_DOWNLOAD, and anything else is
            // skipped.
            if (item.hasStatus()) {

                StickerPack existItem = ItemsetStore.findById(item.getId());

                if (existItem != null && ImageFileManager.getInstance().getItemSetDirectory(item).exists()) {    // 既存のアイテムがある場合

                    if (existItem.getVersion() < item.getVersion()) {

                        // アップデート
                        updateType = ItemUpdateType.UPDATE;

                    } else if (existItem.getStatus() != item.getStatus()) {

                        // ステータスの変更のみ
                        updateType = ItemUpdateType.UPDATE_WITHOUT_DOWNLOAD;

                    } else {

                        // 処理無し
                        updateType = ItemUpdateType.NOT_UPDATE;
                    }
                } else {
                    // 新規アイテムインストール
                    updateType = ItemUpdateType.NEW;
                }
            } else {
                // アイテムの非表示
                updateType = ItemUpdateType.INVALIDATE;
            }

            switch (updateType) {
                case NEW:
                case UPDATE:

                    // The zip path is derived from the pack's path, so the download and
                    // extractItemSet refer to the same cache file.
                    final File zip = MediaFiles.getCacheFileForUrl(item.getPath());
                    final ItemUpdateType f_updateType = updateType;

                    // The queue continues inside this callback: on success, processResponse calls
                    // processQueue again for the same batch, so later items run within this
                    // handler's message. Any failure ends the whole batch through
                    // onDownloadFailed.
                    ApiCallback itemHandler = new ApiCallback() {

                        @Override
                        public final boolean processResponse(Message msg) {
                            Bundle bundle = msg.getData();
                            // A completed request with a non-OK HTTP status is sent to
                            // handleError, which ends the batch as failed.
                            boolean isHttpStatusOk = bundle.getBoolean("isHttpStatusOk");

                            if (!isHttpStatusOk) {
                                return handleError(msg);
                            }

                            // update の場合のみ、既存のアイテムセットを削除（失敗したら失敗を通知）
                            if (f_updateType == ItemUpdateType.UPDATE && ImageFileManager.getInstance().getItemSetDirectory(item).exists()) {
                                // For UPDATE, the old directory is removed before extraction. If
                                // removal fails, the batch stops before the stored pack is
                                // touched.
                                if (!deleteItemSetFile(item)) {
                                    Logger.error("Update error : could not delete old itemset. : %s", item);
                                    onDownloadFailed(simpleDownload);
                                    return true;
                                }
                            }

                            // 展開に成功したら処理継続
                            if (extractItemSet(zip, item) && saveItemSet(item, f_updateType)) {

                                // 次の仕事を探す
                                processQueue(simpleDownload);

                            } else {
                                // 失敗を通知
                                onDownloadFailed(simpleDownload);
                            }

                            return true;
                        }

                        @Override
                        public final boolean handleError(Message msg) {

                            // DL失敗を通知
                            onDownloadFailed(simpleDownload);
                            // 失敗したら、次の仕事を探さずに終わる
                            return true;
                        }
                    };

                    // 失敗時は再試行する
                    downloadItemSet(itemHandler, item, zip, 0);
                    // Returns right after starting the download, because the callback resumes the
                    // queue; the while loop does not move on to the next item here.
                    return;

                // Falls through into UPDATE_WITHOUT_DOWNLOAD after deleting the folder, so the
                // hidden status is still saved.
                case INVALIDATE:
                    // フォルダを削除
                    deleteItemSetFile(item);

                    // ステータスの保存まで処理続行

                case UPDATE_WITHOUT_DOWNLOAD:

                    // 保存後に次の仕事を処理
                    if (saveItemSet(item, updateType)) {
                        // Continues the queue by recursion rather than by the loop. The return
                        // that follows keeps this frame from also reaching the completion code.
                        processQueue(element);
                    } else {
                        onDownloadFailed(element);
                    }
                    return;

                // NOT_UPDATE is the only case that stays in the while loop, moving to the next
                // item without recursion.
                case NOT_UPDATE:
                    // 次の処理へ
                    break;

                default:
                    return;
            }
        }

        // ここまで来たら結果を通知
        DownloadManager.getInstance().setSince(element.getSince());

        // Reached only after the queue is empty; the batch's since value has already been handed
        // to DownloadManager just above.
        AppPreferences2 preferences = AppPreferences2.getInstance();

        // アプリ起動中なら完了の事実をブロードキャスト通知
        if (preferences.isAppInForeground() && !preferences.isKeyguardLocked()) {

            // If the app is in the foreground and the screen is unlocked, an in-app event is
            // posted; otherwise a system notification under the batch id reports completion.
            NotificationCenter.getInstance().postEvent(NotificationEvents.downloadItemCompleted);

        } else {
            Resources res = getResources();
            String message = res.getString(R.string.notification_downloaded_item);
            Notification notification =
                    NotificationHelper.getInstance().buildSimpleNotification(message, message);
            ((NotificationManager) AppGlobalApplication.getInstance().getSystemService(NOTIFICATION_SERVICE))
                    .notify(element.getId(), notification);

        }

        finishDownload(element);
    }


    /**
     * 失敗時は2回まで再試行する
     *
     * @param handler
     * @param item
     * @param zip
     * @param retryCount
     */
    final void downloadItemSet(final Handler handler, final StickerPack item, final File zip, final int retryCount) {

        // Sends the request through ServerApi.uploadFile with item.getPath() and the zip, wrapping
        // the caller's handler in an ApiCallback built with it. retryCount starts at 0 and a retry
        // is made while it is below 2, so at most three attempts are made before the superclass
        // error handling runs.
        ServerApi.getInstance().uploadFile(new ApiCallback(handler) {

            @Override
            public boolean processResponse(Message msg) {
                return true;
            }

            @Override
            public boolean handleError(Message msg) throws InterruptedException {

                // リトライ回数を超えていなければスリープ後に呼び出し
                if (retryCount < 2) {

                    // 3秒スリープ
                    Thread.sleep(3000);

                    downloadItemSet(handler, item, zip, retryCount + 1);
                    // The retry waits 3000 ms on the thread handling this message, starts a new
                    // attempt with the same outer handler, and returns false for the failed
                    // attempt.
                    return false;
                } else {

                    // 親呼び出し
                    return super.handleError(msg);
                }
            }
        }, item.getPath(), zip);
    }


    /**
     * DLに失敗
     *
     * @param batch
     */
    final void onDownloadFailed(DownloadBatch batch) {
        // Posts the failure event before cleanup; items still queued in the batch are not
        // attempted.
        NotificationCenter.getInstance().postEvent(NotificationEvents.downloadItemFailed);

        // 終了処理
        finishDownload(batch);
    }

    /**
     * 既存アイテムセットのファイルを削除
     */
    private static boolean deleteItemSetFile(StickerPack item) {

        ImageFileManager manager = ImageFileManager.getInstance();
        File itemSet = manager.getItemSetDirectory(item);

        return MediaFiles.deleteRecursively(itemSet);
    }


    /**
     * 新しいzipの展開と画像の移動まで
     * 成功したら true
     */
    private boolean extractItemSet(final File zip, final StickerPack item) {
        boolean success;
        // Extraction goes into a subfolder of the cache directory named after the pack id. The
        // finally block removes that subfolder whatever the outcome.
        File tmpDir = MediaFiles.getOrCreateSubdir(MediaFiles.getCacheDirPath(), String.valueOf(item.getId()));
        try {
            // 展開
            ZipInputStream zipStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zip)));

            ZipEntry entry;
            while ((entry = zipStream.getNextEntry()) != null) {

                // Each entry is resolved against tmpDir and the canonical paths are compared. A
                // name such as ../x, which would land outside tmpDir, raises IOException and fails
                // the whole pack.
                File outFile = new File(tmpDir, entry.getName());
                // 展開先ディレクトリ外への書き込みを防ぐ
                if (!outFile.getCanonicalPath().startsWith(tmpDir.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(outFile));
                int i;
                // Copies the current entry one byte at a time until read returns -1 at the end of
                // the entry.
                while ((i = zipStream.read()) != -1) {
                    output.write(i);
                }
                output.close();
            }
            zipStream.close();

            // 有効性検証
            if (verifyItemSet(item, tmpDir)) {

                ImageFileManager manager = ImageFileManager.getInstance();

                // カテゴリ画像
                if (item.hasCategory()) {
                    // カテゴリフォルダが存在しない場合は作っておく
                    File categoryImageDir = manager.getCategoryDirectory();
                    if (!categoryImageDir.exists()) {
                        categoryImageDir.mkdirs();
                    }

                    // The category image, when the pack has one, is moved first. If that move
                    // fails, success is false and every item move below is skipped by
                    // short-circuit.
                    success = MediaFiles.moveFile(new File(tmpDir, ImageFileManager.getCategoryFileName(item)).getPath(),
                                                  manager.getCategoryFilePath(item));
                } else {
                    success = true;
                }

                // ファイル移動
                File itemSetDir = manager.getItemSetDirectory(item);

                // ファイルパスが存在しなければ作成
                if (!itemSetDir.exists()) {
                    itemSetDir.mkdirs();
                }

                for (Sticker2 entity : item.getItems()) {

                    // moved starts from the previous success, and success is overwritten from
                    // moved on each pass, so one failed move skips all remaining moves and the
                    // result stays false. MEMO packs also need the preview file moved.
                    boolean moved = success
                            && MediaFiles.moveFile(new File(tmpDir, ImageFileManager.getItemFileName(entity)).getPath(),
                                                   manager.getItemFilePath(entity))
                            && MediaFiles.moveFile(new File(tmpDir, ImageFileManager.getItemThumbnailFileName(entity)).getPath(),
                                                   manager.getItemThumbnailPath(entity));

                    // メモ画像の場合
                    if (ItemKind.fromValue(item.getType()) == ItemKind.MEMO) {
                        success = moved && MediaFiles.moveFile(new File(tmpDir, ImageFileManager.getItemPreviewFileName(entity)).getPath(),
                                                               manager.getItemPreviewPath(entity));
                    } else {
                        success = moved;
                    }
                }
            } else {
                success = false;
            }
        } catch (Exception e) {
            Logger.error(e);
            success = false;
        } finally {
            // The downloaded zip and tmpDir are deleted on every path, so a failed pack has to be
            // downloaded again.
            MediaFiles.deleteRecursively(zip);
            MediaFiles.deleteRecursively(tmpDir);
        }

        if (!success) {
            Logger.error("Extract error : %s, %s", zip.getPath(), item);
        }

        return success;
    }

    /**
     * アイテムセットの内容に不具合があるかどうかを検証します。
     *
     * @return 整合性に問題がある場合は <code>false</code>
     */
    private static boolean verifyItemSet(final StickerPack item, final File dir) {

        // Checks only that the expected files exist in dir: first the category image if the pack
        // has one, then the image and thumbnail for each item, plus a preview for MEMO packs. The
        // first missing file ends the loop.
        boolean status = true;

        // カテゴリフォルダチェック
        ImageFileManager manager = ImageFileManager.getInstance();
        if (item.hasCategory()) {
            File categoryImageFile = new File(dir, ImageFileManager.getCategoryFileName(item));
            if (!categoryImageFile.exists()) {
                status = false;
            }
        }

        if (status) {
            for (Sticker2 entity : item.getItems()) {

                File itemImageFile = new File(dir, ImageFileManager.getItemFileName(entity));
                File itemThumbnailFile = new File(dir, ImageFileManager.getItemThumbnailFileName(entity));

                if (!(itemImageFile.exists() && itemThumbnailFile.exists())) {
                    status = false;
                    break;
                } else if (ItemKind.fromValue(item.getType()) == ItemKind.MEMO) {

                    // メモ画像の場合
                    File itemPreviewFile = new File(dir, ImageFileManager.getItemPreviewFileName(entity));

                    if (!itemPreviewFile.exists()) {
                        status = false;
                        break;
                    }
                }
            }
        }

        if (!status) {
            Logger.error("Verify error: %s", item);
        }

        return status;
    }

    /**
     * DBに新しく取得したデータを保存
     *
     * @param update ダウンロード形式
     * @return 成功・失敗
     */
    private static boolean saveItemSet(final StickerPack item, final ItemUpdateType update) {

        try {
            // itemSetの保存
            StickerPack existItem = ItemsetStore.findById(item.getId());

            // An enabled incoming pack keeps the status already stored for it. A disabled pack, or
            // one with no stored status, is saved as received.
            if (existItem != null && existItem.hasStatus() && item.isEnabled()) {

                item.setStatus(existItem.getStatus());
            }
            ItemsetStore.save(item);

            // アイテムの保存
            for (Sticker2 itemEntity : item.getItems()) {
                // Items are flagged as new only for NEW and UPDATE, not for status-only or hide
                // saves.
                if (update == ItemUpdateType.NEW || update == ItemUpdateType.UPDATE) {
                    itemEntity.setNew(true);
                }
                ItemStore2.save(itemEntity);
            }
            return true;
        } catch (Exception e) {
            Logger.error(e);
            return false;
        }
    }


    private void finishDownload(DownloadBatch batch) {

        // 仕事の終了を通知
        DownloadManager.getInstance().removeBatch(batch);
        // Removes the batch and its notification, then quits the Looper so Looper.loop returns and
        // the worker thread can end. This must run on the batch's worker thread, because myLooper
        // returns the calling thread's Looper.
        NotificationHelper.getInstance().cancelNotification(batch.getId());

        // スレッド終了
        Looper.myLooper().quit();
        activeDownloads--;

        // itemManagerの状態をリセット
        ItemManager itemManager = ItemManager.getInstance();
        itemManager.onComplete();

        // 全て終了していたらロックを解放
        if (activeDownloads == 0) {
            // The locks are released and the service is stopped only when no other batch is
            // running. A RuntimeException from release is logged, so stopSelf still runs.
            try {
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            } catch (RuntimeException e) {
                Logger.warn(e);
            }

            // サービスを終了
            stopSelf();
        }
    }

}
