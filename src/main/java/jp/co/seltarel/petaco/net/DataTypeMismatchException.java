/*
 * Checked error for a stored value of the wrong type, with a message naming the key or index.
 */
package jp.co.seltarel.petaco.net;

public final class DataTypeMismatchException extends ReadableException {

	public DataTypeMismatchException(String valueName) {
		super("Data type is not matched in CommonReadableKObject. value is "
				+ valueName);
	}

	public DataTypeMismatchException(int index) {
		super("Data type is not matched in CommonReadableKObject. value index:"
				+ index);
	}
}
