package jp.co.seltarel.petaco.util;

/**
 * Thrown by a queued task whose failure should be logged; the executor drops any other exception.
 */
public class TaskFailureException extends RuntimeException {
}
