/*
 * Wraps an HttpEntity and caches the first stream its content yields, so every later getContent
 * call and getContentStream return that same stream instead of opening another one.
 */
package jp.co.seltarel.petaco.net;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

/**
 * A response entity that keeps the stream it handed out, so the reader can close it after use.
 */
public final class StreamEntity extends HttpEntityWrapper {

	private InputStream contentStream;

	public StreamEntity(final HttpEntity entity) {
		super(entity);
	}

	@Override
	public final InputStream getContent() throws IOException {
		// The wrapped entity is asked only while nothing is cached; if that call throws, the cache
		// stays null and the next call tries again.
		if (contentStream == null) {
			contentStream = super.getContent();
		}
		return contentStream;
	}

	/**
	 * The stream last returned by getContent, opened now if it was not yet.
	 */
	public final InputStream getContentStream() throws IOException {
		return getContent();
	}
}
