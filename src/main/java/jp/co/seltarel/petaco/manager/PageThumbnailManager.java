/*
 * Generates page thumbnails through one shared manager. A request puts the page's sticker area
 * into pendingViews under the page's thumbnail file name, at most three at a time, and schedules a
 * task under that name on a DelayedTaskManager after 3000 ms; pauseQueue and resumeQueue pass
 * straight to that queue. While a page is pending, runWhenReady and deleteThumbnail park their
 * work in pendingCallbacks, and finishPending drops the entry and posts that work to the main
 * thread. Methods here lock the manager before touching either map. Capture and save run on
 * IOTaskQueue, drawing runs on the main thread, and files sit under page_thumbnail in the app's
 * files directory.
 */
package jp.co.seltarel.petaco.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.aviary.android.feather.headless.moa.a_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.util.DelayedTaskManager;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.MediaFiles;

public class PageThumbnailManager {
    private static PageThumbnailManager instance;
    /**
     * Sticker area per page still being processed, keyed by getFileName; scheduleThumbnail caps it
     * at three entries.
     */
    HashMap<String, ViewGroup> pendingViews;
    /**
     * Work to run once a page leaves pendingViews, keyed the same way and kept in the order it was
     * added.
     */
    HashMap<String, List<Runnable>> pendingCallbacks;
    /**
     * Bound to the main looper, so every posted callback runs on the main thread.
     */
    Handler handler;
    private DelayedTaskManager<String> delayedQueue;

    private PageThumbnailManager() {
        this.pendingViews = new HashMap<String, ViewGroup>();
        this.pendingCallbacks = new HashMap<String, List<Runnable>>();
        this.handler = new Handler(Looper.getMainLooper());
        this.delayedQueue = new DelayedTaskManager<String>();
    }

    public static PageThumbnailManager getInstance() {
        if (instance == null) {
            synchronized (PageThumbnailManager.class) {
                instance = new PageThumbnailManager();
            }
        }
        return instance;
    }

    public final void requestThumbnail(ViewGroup stickerArea, final Board page) {
        scheduleThumbnail(stickerArea, page, false);
    }

    /**
     * Skips the pending and up-to-date checks but still obeys the three-entry cap.
     */
    public final void requestThumbnailNow(ViewGroup stickerArea, final Board page) {
        scheduleThumbnail(stickerArea, page, true);
    }

    public final void pauseQueue() {
        delayedQueue.pause();
    }

    public final void resumeQueue() {
        delayedQueue.resume();
    }

    private void scheduleThumbnail(ViewGroup stickerArea, final Board page, boolean now) {
        if (stickerArea == null || page == null) {
            return;
        }

        // A normal request is dropped when the page is already pending or its thumbnail is
        // current. Example: updatedAt 5000 and thumbnailCreatedAt 5000 means nothing changed since
        // the last thumbnail.
        if (!now && (isPending(page) || page.getUpdatedAt() == page.getThumbnailCreatedAt())) {
            return;
        }

        synchronized (this) {
            // 同時に待機できるサムネイル生成は3件まで
            if (pendingViews.size() >= 3) {
                // A request over the cap is dropped, not queued, and leaves no trace in either
                // map.
                return;
            }

            // Pages with the same board id and id share one key, and so one slot.
            pendingViews.put(getFileName(page), stickerArea);
        }

        // The task gets the page, its sticker area and the now flag, and runs 3000 ms later under
        // the same key.
        delayedQueue.schedule(getFileName(page), new PageThumbnailManager$1(this, page, stickerArea, now), 3000L);
    }

    private synchronized boolean isPending(final Board board) {
        return pendingViews.containsKey(getFileName(board));
    }

    final synchronized boolean hasCallbacks(final Board board) {
        return pendingCallbacks.containsKey(getFileName(board));
    }

    /**
     * Synchronized, and isPending and hasCallbacks lock the same monitor, which Java lets this
     * thread take again.
     */
    public final synchronized void runWhenReady(final Board board, final Runnable runnable) {
        if (isPending(board)) {
            List<Runnable> callbacks;
            if (hasCallbacks(board)) {
                callbacks = pendingCallbacks.get(getFileName(board));
            } else {
                callbacks = new ArrayList<Runnable>();
                pendingCallbacks.put(getFileName(board), callbacks);
            }
            callbacks.add(runnable);
        } else {
            // With nothing pending the runnable is posted rather than run, so it always runs later
            // on the main thread, even when called from there.
            handler.post(runnable);
        }
    }

    final File getThumbnailDir(){
        return new File(AppGlobalApplication.getInstance().getFilesDir() , "page_thumbnail");
    }

    /**
     * Example: board id 12 and page id 5 give p_12_5.png.
     */
    static String getFileName(final Board page) {
        return String.format("p_%s_%s.png", page.getBoardId(), page.getId());
    }

    public final String getThumbnailPath(final Board page) {
        return getThumbnailDir().getPath() + File.separator + getFileName(page);
    }

    /**
     * Deleting while the page is still being processed is deferred until finishPending runs the
     * callback.
     */
    public final void deleteThumbnail(final Board page) {
        if (isPending(page)) {
            Runnable callback = new PageThumbnailManager$5(this, page);
            runWhenReady(page, callback);
        } else {
            removeThumbnailFile(page);
        }
    }

    public final void clearThumbnails(final long board) {
        Runnable task = new PageThumbnailManager$6(this, board);
        // The file work for the whole board runs off the calling thread on IOTaskQueue.
        IOTaskQueue.getInstance().post(task);
    }

    final void removeThumbnailFile(final Board page) {
        MediaFiles.deleteRecursively(new File(getThumbnailPath(page)));
        // Evicts the bitmap cached under the same path, so the deleted image is not served from
        // memory.
        ImageCache.getInstance().removeBitmap(getThumbnailPath(page));
    }

    // 縮尺は常に0.3倍で、scale引数は使われない
    static Bitmap scaleBitmap(PageThumbnailManager manager, Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(0.3F, 0.3F);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    static void reportException(PageThumbnailManager manager, Exception e) {
        Logger.error(e);
        a_2.logError("create_page_thumbnail_error", e);
    }

    static void reportThrowable(PageThumbnailManager manager, Throwable e) {
        Logger.error(e);
        a_2.logError("create_page_thumbnail_error", e);
    }

    // 処理中の登録を外し、待機していたコールバックをメインスレッドへ流す
    static void finishPending(PageThumbnailManager manager, final Board page) {
        // Same monitor as the synchronized methods, so removal and callback hand-off happen as one
        // step.
        synchronized (manager) {
            if (manager.pendingViews.containsKey(getFileName(page))) {
                manager.pendingViews.remove(getFileName(page));
            }
            if (manager.hasCallbacks(page)) {
                // remove returns the list and clears the entry in one call; callbacks are posted
                // in the order they were added.
                for (Runnable runnable : manager.pendingCallbacks.remove(getFileName(page))) {
                    manager.handler.post(runnable);
                }
            }
        }
    }

    static void saveThumbnail(PageThumbnailManager manager, final Board page, Bitmap bitmap, boolean now) {
        // Saving runs on IOTaskQueue and carries the now flag along.
        IOTaskQueue.getInstance().post(new PageThumbnailManager$4(manager, bitmap, page, now));
    }

    static void drawThumbnail(PageThumbnailManager manager, final Board page, View view, Canvas canvas, Bitmap bitmap,
            boolean now) {
        IOTaskQueue.getInstance();
        // The views are hidden, drawn and shown again on the main thread, the only one that may touch them.
        IOTaskQueue.postToMainThread(new PageThumbnailManager$3(manager, view, page, canvas, bitmap, now));
    }

    /**
     * The task gets the view, the page and the now flag and runs on IOTaskQueue.
     */
    static void captureThumbnail(PageThumbnailManager manager, final Board page, View view, boolean now) {
        IOTaskQueue.getInstance().post(new PageThumbnailManager$2(manager, view, page, now));
    }
}
