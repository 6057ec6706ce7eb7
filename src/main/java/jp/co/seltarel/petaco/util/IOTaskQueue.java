/*
 * Lazily builds one shared set of background threads, each a HandlerThread with its own Handler:
 * the root queue, the heavy, remote, bitmap and loco child queues, and a separate IOTaskQueue2 for
 * database work. Each post method picks a queue, and the WithCallback variants wrap the task in a
 * TaskRunner so the callback runs on the main thread afterwards. The instance registers itself
 * with the application as a disposable; onComplete clears it and quits every thread, after which
 * getInstance builds a new set. Child queues have null child fields, so only the instance returned
 * by getInstance can route work to them.
 */
package jp.co.seltarel.petaco.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.log.Logger;

/**
 * IO系の処理を非同期で実行するためのタスクキュー。
 */
public class IOTaskQueue implements OnCompleteListener {

    private String               name;
    private HandlerThread        thread;

    private Handler              handler;

    /**
     * Shared with TaskRunner and TimeCheckerThread, which post callbacks to the main thread
     * through it.
     */
    static Handler               mainHandler = new Handler(Looper.getMainLooper());;

    private IOTaskQueue          heavyQueue;

    private IOTaskQueue          remoteQueue;

    private IOTaskQueue2         dbQueue;

    private IOTaskQueue          bitmapQueue;

    private IOTaskQueue          locoQueue;
    private static volatile IOTaskQueue instance;

    /**
     * The thread is started before its Looper is read, so tasks posted to handler run on that
     * thread.
     */
    private IOTaskQueue(String name) {
        this.name = name;
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static IOTaskQueue getInstance() {
        // Double-checked locking: the volatile field together with the lock lets only one thread
        // build the set.
        if (instance == null) {
            synchronized (IOTaskQueue.class) {
                if (instance == null) {
                    IOTaskQueue tmpInstance = new IOTaskQueue("TaskQueue");
                    tmpInstance.heavyQueue = new IOTaskQueue("HeavyTaskQueue");
                    tmpInstance.remoteQueue = new IOTaskQueue(
                            "remoteTaskQueue");
                    tmpInstance.dbQueue = new IOTaskQueue2("dbTaskQueue");
                    tmpInstance.bitmapQueue = new IOTaskQueue(
                            "bitmapTaskQueue");
                    tmpInstance.locoQueue = new IOTaskQueue("locoHandlerThread");
                    // Published only after every child queue is assigned, so a thread that skips
                    // the lock never sees a partly built instance.
                    instance = tmpInstance;
                    AppGlobalApplication.getInstance().addDisposable(instance);
                }
            }
        }
        return instance;
    }

    /**
     * Child queues have no children of their own, so each recursive call quits a single thread and
     * returns. The loop then follows locoQueue and quits that thread on its next pass.
     */
    private void quitAll() {
        IOTaskQueue queue = this;
        while (queue != null) {
            queue.thread.quit();
            // 子キューは自身の子キューを持たない
            if (queue.heavyQueue != null) {
                queue.heavyQueue.quitAll();
            }
            if (queue.remoteQueue != null) {
                queue.remoteQueue.quitAll();
            }
            if (queue.dbQueue != null) {
                queue.dbQueue.shutdown();
            }
            if (queue.bitmapQueue != null) {
                queue.bitmapQueue.quitAll();
            }
            queue = queue.locoQueue;
        }
    }

    public final void post(Runnable runnable) {
        if (AppConfig.debugMode) {
            Logger.debug("[%s.addTaskForResult] %s", name,
                    Logger.callerLocation(this));
        }
        // The Handler runs posts in order on this queue's single thread, so tasks on one queue
        // never overlap.
        handler.post(runnable);
    }

    public final void postHeavy(Runnable runnable) {
        // On a child queue heavyQueue is null, so this works only on the instance returned by
        // getInstance.
        heavyQueue.post(runnable);
    }

    public final void postNamed(IOTaskQueue$NamedRunnable namedRunnable) {
        // Passed to IOTaskQueue2 with no callback.
        this.dbQueue.submit(namedRunnable, null);
    }

    public final IOTaskQueue$TaskRunner postWithCallback(Runnable runnable,
            Runnable callback) {
        if (AppConfig.debugMode) {
            Logger.debug("[%s.addTaskForResult] %s", name,
                    Logger.callerLocation(this));
        }
        // The same runner is both posted and returned to the caller.
        IOTaskQueue$TaskRunner taskRunner = new IOTaskQueue$TaskRunner(runnable, callback);
        handler.post(taskRunner);
        return taskRunner;
    }

    public final IOTaskQueue$TaskRunner postHeavyWithCallback(Runnable runnable,
            Runnable callback) {
        return heavyQueue.postWithCallback(runnable, callback);
    }

    public final IOTaskQueue$TaskRunner postRemoteWithCallback(Runnable runnable,
            Runnable callback) {
        return remoteQueue.postWithCallback(runnable, callback);
    }

    public final void postNamedWithCallback(
            IOTaskQueue$NamedRunnable namedRunnable, Runnable callback) {
        this.dbQueue.submit(namedRunnable, callback);
    }

    public final IOTaskQueue$TaskRunner postBitmapWithCallback(Runnable runnable,
            Runnable callback) {
        return bitmapQueue.postWithCallback(runnable, callback);
    }

    /**
     * Posts to the bitmap queue of the shared instance.
     */
    public final static void submit(Runnable runnable) {
        // Same as post on the bitmap queue, but callable without holding the instance.
        getInstance().bitmapQueue.post(runnable);
    }

    public final static void postToMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    public final void onComplete() {
        // Cleared before quitting, so a later getInstance call creates fresh threads instead of
        // returning quit ones.
        instance = null;
        quitAll();
    }
}
