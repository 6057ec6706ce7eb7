/*
 * Log record holding a millisecond timestamp, a level and text; toString renders month-day and
 * clock time, Logger's short level name, then the message.
 */
package jp.co.seltarel.petaco.log;

import android.text.format.DateFormat;

public final class LogEntry {
	private long time;
	private int level;
	private String message;

	public LogEntry(long time, int level, String message) {
		this.time = time;
		this.level = level;
		this.message = message;
	}

	@Override
	// MM-dd kk:mm:ss LEVEL text
	public final String toString() {
			
		return String.format("%s %s %s", DateFormat.format("MM-dd kk:mm:ss", this.time),
				Logger.levelName(this.level),this.message);
	}
}
