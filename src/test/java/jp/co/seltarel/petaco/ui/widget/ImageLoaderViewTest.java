/*
 * Checks ImageLoaderView against the test backend. The first view downloads an uploaded red image
 * and caches it, and a second view with the same URL shows it without adding a request. A URL the
 * server has no file for ends with loadFailed set and nothing cached. Request counts come from the
 * server's own request log.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.graphics.Color;


import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.manager.AnnounceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An image URL is downloaded once into the cache and shown; later views read the cache. */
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
		// Uploads an image filled with a single colour and returns the URL it is served at.
		String url = TestApp.upload(Color.RED);
		ImageLoaderView first = new ImageLoaderView(RuntimeEnvironment.getApplication());
		first.setImageUrl(url);
		TestApp.await("the image", () -> first.getBitmap() != null);
		// Pixel (2, 2) lies inside the image, so it shows the uploaded colour.
		assertEquals(Color.RED, first.getBitmap().getPixel(2, 2));
		assertTrue(AnnounceManager.isCached(url));

		// Counts requests before the second view loads, so any download it made would raise the
		// count.
		int requests = TestApp.server.getRequests().size();
		ImageLoaderView second = new ImageLoaderView(RuntimeEnvironment.getApplication());
		second.setImageUrl(url);
		TestApp.await("the cached image", () -> second.isLoadCompleted());
		assertEquals(Color.RED, second.getBitmap().getPixel(2, 2));
		// An unchanged request count shows the second view read the cache rather than the server.
		assertEquals(requests, TestApp.server.getRequests().size());
	}

	@Test
	public void missingImageShowsTheFailureAndCachesNothing() throws Exception {
		TestApp.startServer();
		// The server has no such file, so the request fails.
		String url = "http://localhost:" + TestApp.server.getPort() + "/files/none_s.png";
		ImageLoaderView view = new ImageLoaderView(RuntimeEnvironment.getApplication());
		view.setImageUrl(url);
		// Reads the view's loadFailed field directly; the test waits until it turns true.
		TestApp.await("the failure", () -> view.loadFailed);
		assertFalse(AnnounceManager.isCached(url));
		assertFalse(view.isLoadCompleted());
	}
}
