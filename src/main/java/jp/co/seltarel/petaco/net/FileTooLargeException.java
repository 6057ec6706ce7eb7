/*
 * Signals an upload over the size limit, always with the message "file too large".
 */
package jp.co.seltarel.petaco.net;

/**
 * A file to upload is larger than the connection's limit.
 */
public final class FileTooLargeException extends ClientException {

	public FileTooLargeException() {
		super("file too large");
	}
}
