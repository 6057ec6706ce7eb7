/*
 * Decodes images from the app's assets into bitmaps and keeps them in a path-keyed map of weak
 * references, so an entry lasts only while something else still holds the bitmap.
 * getBitmapDrawable goes through getBitmap, which returns the cached bitmap if its reference is
 * still live and otherwise decodes and stores a new one. All map access is guarded by the lock
 * object.
 */
package jp.co.seltarel.petaco.manager;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.util.OnCompleteListener;

/** ビットマップのキャッシュマネージャ */
public class BitmapCache implements OnCompleteListener {
	/** for singleton */
	private static BitmapCache i = null;

	/** デフォルトのビットマップ形式 */
	private static Bitmap.Config defaultConfig = Bitmap.Config.RGB_565;

	/** ロックオブジェクト */
	private final Object lock = new Object();

	/** アプリ内に共通するビットマップキャッシュ */
	private final HashMap<String, WeakReference<Bitmap>> cache =
			new HashMap<String, WeakReference<Bitmap>>();

	/** シングルトンインスタンスを取得する。 */
	public static BitmapCache getInstance() {
		if (i == null) {
			synchronized (BitmapCache.class) {
				i = new BitmapCache();
				AppGlobalApplication.getInstance().addDisposable(i);
			}
		}
		return i;
	}

	@Override
	public final void onComplete() {
		i = null;
	}

	/** アセット内の画像からビットマップ描画用オブジェクトを取得する。 */
	public final BitmapDrawable getBitmapDrawable(Resources res, String path) {
		// The asset is treated as 320 dpi and scaled to the device density. Example: on a 480 dpi
		// screen, a 100-pixel-wide asset decodes to 150 pixels. The default RGB_565 config has no
		// alpha channel.
		Bitmap bmp = getBitmap(res, path, 320,
				res.getDisplayMetrics().densityDpi, defaultConfig);
		BitmapDrawable drawable = new BitmapDrawable(res, bmp);
		return drawable;
	}

	/** 指定したキャッシュビットマップパスを取得する。なければ新規作成してキャッシュに登録する。 */
	private Bitmap getBitmap(Resources res, String path, int inDensity, int inTargetDensity,
			Bitmap.Config inPreferredConfig) {
		// キャッシュビットマップを取得した場合にはそれがインスタンスとなる。
		Bitmap bitmap = getCachedBitmap(path);

		// 見つからなかったときは新規で登録する。
		if (bitmap == null) {

			try {
				// ビットマップをデコードする。
				bitmap = decodeBitmap(res, path, inDensity, inTargetDensity, inPreferredConfig);
			} catch (IOException e) {
				Logger.error(e);
			} catch (OutOfMemoryError e) {
				// ガベージコレクション後に1度だけリトライする。
				System.gc();
				try {
					bitmap = decodeBitmap(res, path, inDensity, inTargetDensity, inPreferredConfig);
				} catch (IOException e1) {
					Logger.error(e);
				} catch (OutOfMemoryError e2) {
					// 2度失敗したら諦める。
				}
			}

			// 読み込みに成功した場合にはキャッシュに登録する。
			if (bitmap != null) {
				// Only successful decodes are stored, so a path that failed is decoded again on
				// every call.
				synchronized (lock) {
					cache.put(path, new WeakReference<Bitmap>(bitmap));
				}
			}
		}
		return bitmap;
	}

	/** ビットマップのデコードを行う。
	 * @param res リソース
	 * @param path ファイルパス
	 */
	private static Bitmap decodeBitmap(Resources res, String path, int inDensity, int inTargetDensity,
			Bitmap.Config inPreferredConfig) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDensity = inDensity;
		options.inTargetDensity = inTargetDensity;
		options.inScaled = true;
		options.inPreferredConfig = inPreferredConfig;

		// Throws IOException if the asset cannot be opened. The finally block closes the stream
		// even when decoding throws.
		InputStream in = res.getAssets().open(path);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/** 指定したキーに該当するキャッシュビットマップを取得する。 */
	private Bitmap getCachedBitmap(String cacheName) {
		synchronized (lock) {
			// キャッシュから取得を試みる。
			Bitmap bitmap = null;
			final WeakReference<Bitmap> ref = cache.get(cacheName);
			if (ref != null) {
				// ref.get() returns null once the bitmap has been collected. getBitmap treats that
				// as a miss, and the stale entry stays until a new decode replaces it.
				bitmap = ref.get();
			}
			return bitmap;
		}
	}
}
