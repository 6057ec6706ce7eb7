/*
 * Base for tasks sent to the database queue; each carries a tag recording where it was created,
 * read through getTag, plus a timeout read through getTimeoutMillis.
 */
package jp.co.seltarel.petaco.util;

import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.log.Logger;

public abstract class IOTaskQueue$NamedRunnable implements Runnable {

    private final String tag;

    private long         timeoutMillis = 100;

    public IOTaskQueue$NamedRunnable() {
        StringBuilder builder = new StringBuilder();
        try {
            if (AppConfig.debugMode) {
                // Only in debug mode, takes the frame at index 4 of the current stack trace and
                // records its class, method and line. Any failure, such as a shorter stack, is
                // logged as a warning and keeps whatever was already appended; outside debug mode
                // the tag stays empty.
                StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[4];
                builder.append(stackTraceElement.getClassName() + ".");
                builder.append(stackTraceElement.getMethodName());
                builder.append(" (line:" + stackTraceElement.getLineNumber()
                        + ")");
            }
        } catch (Exception e) {
            Logger.warn(e);
        }
        this.tag = builder.toString();
    }

    public final String getTag() {
        return tag;
    }

    public final long getTimeoutMillis() {
        return timeoutMillis;
    }
}
