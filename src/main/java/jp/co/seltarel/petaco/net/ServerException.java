/*
 * Carries only a message, passed unchanged to ReadableException; it adds no fields or behaviour of
 * its own.
 */
package jp.co.seltarel.petaco.net;

/**
 * The server answered something the client must not accept; the message is shown to the user.
 */
public class ServerException extends ReadableException {

	public ServerException(String message) {
		super(message);
	}
}
