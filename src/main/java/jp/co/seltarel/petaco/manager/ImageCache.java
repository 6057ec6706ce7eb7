/*
 * Loads bitmaps from file paths and keeps them in a BitmapLruCache bounded by total bitmap bytes,
 * so the least recently used images are dropped when space runs out. loadBitmap checks the cache
 * first. On a miss it decodes the file, retries once after GC on OutOfMemoryError, and caches only
 * successful results. The single instance is registered as a disposable and dropped in onComplete.
 */
package jp.co.seltarel.petaco.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.IOUtils;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.util.OnCompleteListener;

/** イメージキャッシュ */
public class ImageCache implements OnCompleteListener {
	/** for singleton */
	private static ImageCache i = null;

	/** Bitmapキャッシュ */
	private BitmapLruCache cache = new BitmapLruCache(this, 5 * 1024 * 1024);

	/**
	 * シングルトンインスタンスを取得する。
	 */
	public static ImageCache getInstance() {
		if (i == null) {
			synchronized (ImageCache.class) {
				i = new ImageCache();
				AppGlobalApplication.getInstance().addDisposable(i);
			}
		}
		return i;
	}

	@Override
	public final void onComplete() {
		i = null;
	}

	/** キャッシュに画像を設定する。 */
	private synchronized void storeBitmap(String filepath, Bitmap bmp) {
		cache.put(filepath, bmp);
	}

	/** キャッシュから画像を取得する。なければファイルから読み込む。 */
	public final Bitmap loadBitmap(String filepath) {
		// The cast is needed because BitmapLruCache extends the raw LruCache type.
		Bitmap bmp = (Bitmap) cache.get(filepath);
		if (bmp == null) {
			// 新規に読み込む必要がある。
			BitmapFactory.Options options = null;
			FileInputStream in = null;
			try {
				File file = new File(filepath);
				options = new BitmapFactory.Options();
				in = new FileInputStream(file);
				bmp = BitmapFactory.decodeStream(in, null, options);
			} catch (OutOfMemoryError e) {
				// The first stream is closed and discarded before the retry, because the retry
				// must read the file from the start.
				IOUtils.closeQuietly(in);
				in = null;
				try {
					System.gc();
					File file = new File(filepath);
					in = new FileInputStream(file);
					// The retry decodes without the options object.
					bmp = BitmapFactory.decodeStream(in);
				} catch (FileNotFoundException e2) {
				} catch (OutOfMemoryError e2) {
					// 続行不可能。
					bmp = null;
				}
			} catch (FileNotFoundException e) {
			} finally {
				// closeQuietly accepts null, which covers the paths where no stream was ever
				// opened.
				IOUtils.closeQuietly(in);
			}
			// A missing file leaves bmp null, so nothing is cached and the next call tries the
			// file again.
			if (bmp != null) {
				storeBitmap(filepath, bmp);
			}
		}
		return bmp;
	}

	/** 指定したパスの画像がキャッシュ内に存在するか返す。 */
	public final Boolean hasBitmap(String filepath) {
		return cache.get(filepath) != null;
	}

	/** 指定したパスに存在する画像をキャッシュから削除する。 */
	public final void removeBitmap(String filepath) {
		cache.remove(filepath);
	}
}
