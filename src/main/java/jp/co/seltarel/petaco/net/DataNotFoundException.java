/*
 * Checked error for a readable object or array lookup that finds nothing, with a message naming
 * the missing key or index.
 */
package jp.co.seltarel.petaco.net;

public final class DataNotFoundException extends ReadableException {

	public DataNotFoundException(String valueName) {
		super("Can not find the data in CommonReadableObject. value name:"
				+ valueName);
	}

	public DataNotFoundException(int valueIndex) {
		super("Can not find the data in CommonReadableObject. value index:"
				+ valueIndex);
	}
}
