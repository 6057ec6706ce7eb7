/*
 * An LRU cache of bitmaps where each entry's size is its byte count (rowBytes times height),
 * measured against a fixed 5 MiB total, so large images push out more older entries.
 */
package jp.co.seltarel.petaco.manager;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

final class BitmapLruCache extends LruCache {

	@Override
	protected final int sizeOf(Object key, Object value) {
		final Bitmap bmp = (Bitmap) value;
		return bmp != null ? bmp.getRowBytes() * bmp.getHeight() : 0;
	}

	public BitmapLruCache(ImageCache imageCache, int max) {
		super(5 * 1024 * 1024);
	}
}
