/*
 * Static logging facade that tags every logcat line with "JAKAOBOARD", optionally prefixes the
 * calling app class and method, and keeps recent entries in an in-memory list. The public helpers
 * funnel into write, which drops anything below AppConfig.retryLimit. It keeps levels at or above
 * AppConfig.threadPoolSize, or level 0 in debug mode, as LogEntry objects, then forwards to
 * android.util.Log by level. Formatted overloads check isLoggable before String.format, so
 * suppressed messages skip formatting. Level 0 is a developer level printed at debug priority.
 */
package jp.co.seltarel.petaco.log;

import android.util.Log;

import java.util.List;

import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.util.BoundedLinkedList;

public class Logger
{
	/**
	 * Shared static store of recent entries, created with AppConfig.batchSize as its bound.
	 */
	private static List<LogEntry> entries = new BoundedLinkedList<LogEntry>(AppConfig.batchSize);
	private final static String JAKAO_TAG = "JAKAOBOARD";
	private Logger() {
	}

	/**
	 * Maps an android.util.Log priority to a one-letter name, e.g. Log.WARN gives "W"; level 0
	 * gives "DEV" and any other value "NONE".
	 */
	public final static String levelName(int level) {

		String levelName = "NONE";
		switch (level) {
			case Log.VERBOSE:
				levelName = "V";
				break;
			case Log.DEBUG:
				levelName = "D";
				break;
			case Log.INFO:
				levelName = "I";
				break;
			case Log.WARN:
				levelName = "W";
				break;
			case Log.ERROR:
				levelName = "E";
				break;
			case Log.ASSERT:
				levelName = "A";
				break;
			// level 0 is the developer-only level
			case 0:
				levelName = "DEV";
				break;				
		}

		return levelName;
	}

	public static final boolean isLoggable(int level) {
		// Any level below AppConfig.retryLimit is dropped, so level 0 passes only when that limit
		// is 0 or less.
		return (level >= AppConfig.retryLimit);
	}

	private static final int write(int level, boolean useCaller, String message) {
		int result = 0;
		if (isLoggable(level)) {
			if (useCaller) {				
				StackTraceElement[] traces = Thread.currentThread().getStackTrace();
				String cname = Logger.class.getCanonicalName();

				StackTraceElement caller = null;

				for (int i = 0; i < traces.length; i++) {
					// Logger's own name also starts with the app prefix, so its frames must be
					// skipped first; the first remaining frame from the app package is the caller.
					if (traces[i].getClassName().startsWith(cname)) {
						continue;
					}
					if (traces[i].getClassName().startsWith("jp.co.seltarel")) {
						caller = traces[i];
						break;
					}
				}
					// Prefixes the location, e.g.
					// "[jp.co.seltarel.petaco.dao.UserDao.queryById():90] text", or "[null] text"
					// when no app frame is found.
					message = String.format("[%s] %s",
							caller == null ? null : String.format("%s.%s():%d",
									caller.getClassName(), caller.getMethodName(), caller.getLineNumber()), message);
			}

			// Keeping an entry uses a separate threshold from isLoggable, so a message can reach
			// logcat without being stored.
			if (level >= AppConfig.threadPoolSize || (AppConfig.debugMode && level == 0)) {
				LogEntry entry = new LogEntry(System.currentTimeMillis(), level, message);
				Logger.entries.add(entry);
			}

			switch (level) {
			// ASSERT passes the checks above and may be stored, but is not sent to logcat and
			// returns 0.
			case Log.ASSERT:			
				break;
			case Log.ERROR:
				result = Log.e(JAKAO_TAG, message);
			    break;
			case Log.WARN:
				result = Log.w(JAKAO_TAG, message);
			    break;
			case Log.INFO:
			    result = Log.i(JAKAO_TAG, message);
			    break;
			case Log.DEBUG:
			    result = Log.d(JAKAO_TAG, message);
			    break;
			case Log.VERBOSE:
			    result = Log.v(JAKAO_TAG, message);
			    break;
			case 0:
			    result = Log.d(JAKAO_TAG, message);
			    break;				
			}
		}
		return result;
	}

    
    public static final int dev(String message, Object... args) {
        // Formats only when level 0 is loggable; the plain-string overloads skip this check and
        // leave it to write, so "%" in their message is printed as is.
        return isLoggable(0)? write(0, true, String.format(message, args)) : 0;
    }
    public static final int dev(String message) {
        return write(0, true, message);
    }

    public static final int debug(String message, Object... args) {
        return debug(true, message, args);
    }

    public static final int debug(boolean useCaller, String message, Object... args) {
        return isLoggable(Log.DEBUG)? write(Log.DEBUG, useCaller, String.format(message, args)) : 0;
    }

    public static final int debug(String message) {
        return write(Log.DEBUG, true, message);
    }

    public static final int debug(Throwable throwable) {
        // Logs the full stack trace text as one debug message; the caller search still skips
        // Logger frames, so the prefix names the app code.
        return debug(Log.getStackTraceString(throwable));
    }

    public static final int debug(boolean useCaller, String message) {
        return write(Log.DEBUG, useCaller, message);
    }


    public static final int info(String message, Object... args) {
        return isLoggable(Log.INFO)? write(Log.INFO, true, String.format(message, args)) : 0;
    }

    public static final int info(String message) {
        return write(Log.INFO, true, message);
    }

    public static final int warn(String message, Object... args) {
        return warn(true, message, args);
    }

    public static final int warn(boolean useCaller, String message, Object... args) {
        return isLoggable(Log.WARN)? write(Log.WARN, useCaller, String.format(message, args)) : 0;
    }

    public static final int warn(String message) {
        return write(Log.WARN, true, message);
    }

    public static final int warn(Throwable throwable) {
        return warn(Log.getStackTraceString(throwable));
    }


    public static final int warn(String message, Throwable throwable) {
        return warn(true, "%s\n%s", message, Log.getStackTraceString(throwable));
    }

    public static final int error(String message, Object... args) {
        return isLoggable(Log.ERROR)? write(Log.ERROR, true, String.format(message, args)) : 0;
    }

    public static final int error(String message) {
        return write(Log.ERROR, true, message);
    }    

    public static final int error(Throwable throwable) {
        return error(Log.getStackTraceString(throwable));
    }    
    
    public static final int error(String message, Throwable throwable) {
        return error("%s\n%s", message, Log.getStackTraceString(throwable));
    }    
    
    public static final String stackTraceOf(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
    
    /**
     * Returns "{thread}-[class.method():line]" for the frame just after the first run of frames
     * whose class name starts with the caller's runtime class name, i.e. the code that called into
     * that object; nested classes match by prefix too. Returns null if that class is not on the
     * stack.
     */
    public static final String callerLocation (Object caller) {
        
        Class<?> clazz = caller.getClass();

        StackTraceElement[] traces = Thread.currentThread().getStackTrace();
        String threadName = Thread.currentThread().getName();
        String cname = clazz.getName();
        StackTraceElement pos = null;
        boolean doCaller = false;
        for (int i = 0; i < traces.length; i++) {
            if (traces[i].getClassName().startsWith(cname)) {
                doCaller = true;
                continue;
            }
            
            if (doCaller) {
                pos = traces[i];
                break;
            }
        }

        return pos == null ? null : String.format("{%s}-[%s.%s():%d]", threadName, 
        	pos.getClassName(), pos.getMethodName(), pos.getLineNumber());                
    }    
    
    
}
