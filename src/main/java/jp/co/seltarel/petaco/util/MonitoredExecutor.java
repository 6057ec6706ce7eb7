/*
 * Thread pool that reports each task's start and finish to a TaskDurationLogger. beforeExecute
 * records the start on the worker thread just before the task runs. afterExecute passes the task,
 * the throwable it ended with, and the listener given at construction to logFinish.
 */
package jp.co.seltarel.petaco.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class MonitoredExecutor extends ThreadPoolExecutor {
    private TaskDurationLogger                   monitor   = new TaskDurationLogger();
    private com.droid4you.util.cropimage.g       listener  = null;

    public MonitoredExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            com.droid4you.util.cropimage.g updater) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                threadFactory);
        listener = updater;
    }

    @Override
    protected final void beforeExecute(Thread thread, Runnable runnable) {
        super.beforeExecute(thread, runnable);
        TaskDurationLogger.recordStart(monitor, thread, runnable);
    }

    @Override
    protected final void afterExecute(Runnable runnable, Throwable throwable) {
        super.afterExecute(runnable, throwable);
        // For a plain Runnable, throwable is null when the task completed normally.
        TaskDurationLogger.logFinish(monitor, runnable, throwable, listener);
    }
}
