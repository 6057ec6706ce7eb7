/*
 * Sends a reported throwable to Logger.error with a fixed message; the private constructor leaves
 * only the static call.
 */
package jp.co.seltarel.petaco.log;

/**
 * Records a throwable that was caught but is worth reporting (e.g. running out of memory while
 * building a bitmap). There is no crash reporting service in this build, so it goes to the log,
 * which keeps errors in memory.
 */
public final class CrashLogger {

	private CrashLogger() {
	}

	public static void logException(Throwable throwable) {
		Logger.error("caught and reported", throwable);
	}
}
