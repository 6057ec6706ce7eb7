/*
 * Times tasks per thread and logs failures. recordStart stores the start time in a ThreadLocal,
 * and logFinish, called later on the same thread, logs any duration over 50 ms. logFinish then
 * warns only when the failure is a TaskFailureException, thrown directly or wrapped by a finished
 * Future. Other exceptions are dropped, except an Error inside a Future, which is rethrown.
 */
package jp.co.seltarel.petaco.util;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import jp.co.seltarel.petaco.log.Logger;

/**
 * タスク実行時間計測用クラス
 */
final class TaskDurationLogger {

	/*
	 * インスタンスプロパティ
	 */
	final ThreadLocal<Long> startTime = new ThreadLocal<Long>();

	TaskDurationLogger() {
		super();
	}

	/**
	 * タスク終了時に実行時間と対象の例外をログ出力する
	 */
	static void logFinish(TaskDurationLogger logger, Runnable runnable, Throwable throwable, com.droid4you.util.cropimage.g ignored) {
		// Without a recordStart on this thread, get() returns null and longValue throws
		// NullPointerException.
		long duration = System.currentTimeMillis() - logger.startTime.get().longValue();
		if (duration > 50L) {
			Logger.debug("duration : %s", Long.valueOf(duration));
		}

		if (throwable != null) {
			if (!(throwable instanceof TaskFailureException)) {
				throwable = null;
			}
		} else if (runnable instanceof Future) {
			// Future の場合は実行結果から例外を取り出す
			try {
				Future<?> future = (Future<?>) runnable;
				// get() is called only on a done Future so it never blocks; a failed task's
				// exception comes back wrapped in ExecutionException.
				if (future.isDone()) {
					future.get();
				}
				throwable = null;
			} catch (ExecutionException e) {
				if (e.getCause() instanceof TaskFailureException) {
					// The ExecutionException itself is logged, with the TaskFailureException as
					// its cause.
					throwable = e;
				} else {
					if (e.getCause() instanceof Error) {
						throw (Error) e.getCause();
					}
					throwable = null;
				}
			} catch (InterruptedException e) {
				throwable = null;
			} catch (CancellationException e) {
				throwable = null;
			}
		} else {
			throwable = null;
		}

		if (throwable != null) {
			// Logged under the class's simple name.
			Logger.warn(logger.getClass().getSimpleName(), throwable);
		}
	}

	/**
	 * タスク開始時刻を記録する
	 */
	static void recordStart(TaskDurationLogger logger, Thread thread, Runnable runnable) {
		logger.startTime.set(System.currentTimeMillis());
	}
}
