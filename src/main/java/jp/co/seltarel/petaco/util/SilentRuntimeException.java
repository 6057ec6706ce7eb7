/*
 * Unchecked exception that adds no fields, messages or constructors to RuntimeException.
 */
package jp.co.seltarel.petaco.util;

public final class SilentRuntimeException extends RuntimeException {
}
