/*
 * Marks a failure caused on the client side, carrying only a message through ReadableException.
 */
package jp.co.seltarel.petaco.net;

/**
 * A request could not be built or sent because of the client itself; shown as an internal error.
 */
public class ClientException extends ReadableException {

	public ClientException(String message) {
		super(message);
	}
}
