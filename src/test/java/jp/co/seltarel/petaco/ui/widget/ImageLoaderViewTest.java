package jp.co.seltarel.petaco.ui.widget;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J63: an image URL is downloaded once into the cache and shown; later views read the cache. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderViewTest {

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	@Test
	public void loadsOnceThenFromTheCache() throws Exception {
		TestApp.startServer();
		String url = upload(Color.RED);
		ImageLoaderView first = new ImageLoaderView(RuntimeEnvironment.getApplication());
		first.setImageUrl(url);
		TestApp.await("the image", () -> first.getBitmap() != null);
		assertEquals(Color.RED, first.getBitmap().getPixel(2, 2));
		assertTrue(AnnounceManager.isCached(url));

		int requests = TestApp.server.getRequests().size();
		ImageLoaderView second = new ImageLoaderView(RuntimeEnvironment.getApplication());
		second.setImageUrl(url);
		TestApp.await("the cached image", () -> second.isLoadCompleted());
		assertEquals(Color.RED, second.getBitmap().getPixel(2, 2));
		assertEquals(requests, TestApp.server.getRequests().size());
	}

	@Test
	public void missingImageShowsTheFailureAndCachesNothing() throws Exception {
		TestApp.startServer();
		String url = "http://localhost:" + TestApp.server.getPort() + "/files/none_s.png";
		ImageLoaderView view = new ImageLoaderView(RuntimeEnvironment.getApplication());
		view.setImageUrl(url);
		TestApp.await("the failure", () -> view.loadFailed);
		assertFalse(AnnounceManager.isCached(url));
		assertFalse(view.isLoadCompleted());
	}

	/** Uploads a small image the way the sticker editor does; returns its URL. */
	private static String upload(int color) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		final AtomicReference<String> url = new AtomicReference<String>();
		ServerApi.getInstance().uploadStickerImage(new ApiCallback() {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
				url.set(response.getString("response_text"));
				return true;
			}
		}, file);
		TestApp.await("the upload", () -> url.get() != null);
		return url.get();
	}
}
