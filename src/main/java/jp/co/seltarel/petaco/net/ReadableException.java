/*
 * Common checked base for both data lookup errors; it carries only a message.
 */
package jp.co.seltarel.petaco.net;

public class ReadableException extends Exception {

	public ReadableException(String e) {
		super(e);
	}

}
