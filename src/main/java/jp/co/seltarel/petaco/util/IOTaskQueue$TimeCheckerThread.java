/*
 * Watches submitted futures one at a time, in queue order, waiting on each up to its timeout. When
 * a future finishes, its callback is posted to the main thread; when it fails, the failure is
 * logged and the thread moves on. When it runs too long, this thread ends with a TimeoutError
 * carrying the stack of the thread held in the entry. An interrupt stops the loop, even during a
 * wait.
 */
package jp.co.seltarel.petaco.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import jp.co.seltarel.petaco.log.Logger;

class IOTaskQueue$TimeCheckerThread extends Thread {

    private BlockingQueue<TimeoutEntry> queue;

    /**
     * TimeCheckerThread constructor
     */
    IOTaskQueue$TimeCheckerThread(String name, BlockingQueue<TimeoutEntry> trackedFutures) {
        super(name);
        this.queue = trackedFutures;
    }

    @Override
    public void run() {
        while (!Thread.currentThread().isInterrupted()) {
            TimeoutEntry trackedFuture = null;
            try {
                // Blocks until an entry arrives; later entries wait until the current one finishes
                // or times out.
                trackedFuture = queue.take();
                trackedFuture.future.get(trackedFuture.timeoutMillis, TimeUnit.MILLISECONDS);
                if (trackedFuture.callback != null) {
                    IOTaskQueue.mainHandler.post(trackedFuture.callback);
                }
            } catch (InterruptedException e) {
                break;
            } catch (ExecutionException e) {
                Logger.error(e);
            } catch (TimeoutException e) {
                Thread thread = trackedFuture.threadRef.get();
                StackTraceElement[] stackTraceElements = null;
                if (thread != null) {
                    stackTraceElements = thread.getStackTrace();
                }
                // Thrown rather than logged, so the error escapes run and this thread stops
                // watching any remaining entries.
                throw new TimeoutError(stackTraceElements);
            }
        }
    }
}
