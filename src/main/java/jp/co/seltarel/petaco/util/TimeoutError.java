/*
 * Error whose stack trace is the given frames rather than the place it was thrown.
 */
package jp.co.seltarel.petaco.util;

public final class TimeoutError extends Error {

    public TimeoutError(StackTraceElement[] stackTraceElements) {
        setStackTrace(stackTraceElements);
    }
}
