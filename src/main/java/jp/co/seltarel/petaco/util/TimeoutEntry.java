/*
 * Record read by TimeCheckerThread: the future to wait on, how long to wait, a reference to the
 * thread whose stack is reported on timeout, and a callback posted to the main thread.
 */
package jp.co.seltarel.petaco.util;

import static java.util.concurrent.TimeUnit.MINUTES;

import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public final class TimeoutEntry {
    final Future<?>           future;
    final long                timeoutMillis;
    AtomicReference<Thread>   threadRef;
    final Runnable            callback;

    public TimeoutEntry(final Future<?> future, final long timeoutMillis,
            final long delayMillis, AtomicReference<Thread> threadWaiting,
            final Runnable callback) {
        this.future = future;
        // Fixed at fifteen minutes, 900000 ms, whatever timeoutMillis is passed.
        this.timeoutMillis = MINUTES.toMillis(15);
        this.threadRef = threadWaiting;
        this.callback = callback;
    }
}
