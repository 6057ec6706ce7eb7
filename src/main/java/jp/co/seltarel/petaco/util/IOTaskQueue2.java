/*
 * Runs IO tasks on an executor built with core and maximum pool size 1, and tracks each one in a
 * queue that a separate time-checker thread reads. submit wraps the task in a Callable that
 * records its worker thread, times the run and logs tasks that exceed their own timeout. It then
 * offers a TimeoutEntry to the checker's queue, with the Future, the submission time, a fixed
 * 900000 ms limit, the thread reference and the callback. shutdown interrupts the checker before
 * shutting down the executor.
 */
package jp.co.seltarel.petaco.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.seltarel.petaco.log.Logger;

/**
 * Manage Heavy IO tasks here.<br />
 * every task is registered with a timeout of 900000ms,<br />
 * 
 * Tasks that run longer than their own timeout are logged as heavy tasks.<br/>
 */
@SuppressWarnings({"rawtypes"})
final class IOTaskQueue2 {
	private final String queueName;
	private final ExecutorService executor;
	private final BlockingQueue<TimeoutEntry> pendingTasks = new LinkedBlockingQueue<TimeoutEntry>();
	private final IOTaskQueue$TimeCheckerThread timeChecker;

	IOTaskQueue2(String aQueueName) {
		queueName = aQueueName;
		NamedThreadFactory namedThread = new NamedThreadFactory(queueName);
		executor = new MonitoredExecutor(1, 1, 0l, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), namedThread, null);
		timeChecker = new IOTaskQueue$TimeCheckerThread(queueName + "TimeCheckerThread", pendingTasks);
		timeChecker.start();
	}

	/**
	 * 
	 * @param runnable
	 *            작업
	 * @param timeoutCallback
	 *            작업과 함께 시간 검사 대기열에 등록할 콜백.
	 */
	public void submit(final IOTaskQueue$NamedRunnable runnable, final Runnable timeoutCallback) {
		// The reference stays null until a worker starts the task, so the checker can only reach
		// the running thread after that point.
		final AtomicReference<Thread> threadRef = new AtomicReference<Thread>();
		final Future future = executor.submit(new Callable<IOTaskQueue$NamedRunnable>() {
			@Override
			public IOTaskQueue$NamedRunnable call() throws Exception {
				threadRef.set(Thread.currentThread());
				long startTime = System.currentTimeMillis();
				runnable.run();
				long workTime = System.currentTimeMillis() - startTime;
				// The per-task limit only drives this log line; for example, a 500 ms timeout and
				// a 700 ms run log a heavy task.
				if (workTime >= runnable.getTimeoutMillis()) {
					Logger.warn(false, "[Detected HeavyTask] %s / duration : %sms", runnable.getTag(), workTime);
				}
				return runnable;
			}
		});
		// The entry is queued after submission and stamped with the submission time, so time spent
		// waiting in the executor queue counts toward the 900000 ms limit.
		pendingTasks.offer(new TimeoutEntry(future, System.currentTimeMillis(), 900000L, threadRef, timeoutCallback));
	}

	public void shutdown() {
		timeChecker.interrupt();
		executor.shutdown();
	}
}
