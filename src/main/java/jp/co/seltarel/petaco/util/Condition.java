/*
 * Callback with one method, check, that reports whether a state currently holds.
 */
package jp.co.seltarel.petaco.util;

public interface Condition {
	boolean check();
}
