/*
 * Helpers for tests that run the app against PetacoServer on loopback. startServer points
 * AppConfig at the server, signUp and signUpWithBoard drive the app's own managers to register and
 * create a board, and call turns a callback-style request into a blocking reply. Each waiting
 * helper idles the main looper, because server replies come back on other threads and the app's
 * callbacks run there. stopServer belongs at the end of a test, after the app's queued work has
 * settled.
 */
package jp.co.seltarel.petaco;

import android.Manifest;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.backend.PetacoServer;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * Shared by the job tests: the backend replacement on loopback, and a signed-up user with a board,
 * both made through the app's own classes as the app joins them.
 */
public final class TestApp {

	/**
	 * Set by startServer and cleared by stopServer; while it is set, await prints its requests on
	 * timeout.
	 */
	public static PetacoServer server;

	private TestApp() {
	}

	/** Starts the backend replacement on a free port and points the app at it. */
	public static PetacoServer startServer() throws Exception {
		server = PetacoServer.start(0);
		// a host name without dots: the app names an image's thumbnail by the URL's first dot
		AppConfig.apiHost = "http://localhost:" + server.getPort();
		// the form pages are settings built from the host: they follow it
		AppConfig.feedbackFormUrl = AppConfig.apiHost + "/forms/feedback";
		AppConfig.secondFormUrl = AppConfig.apiHost + "/forms/contact";
		// Both third-form settings receive the same URL.
		AppConfig.thirdFormViewUrl = AppConfig.thirdFormUrl = AppConfig.apiHost + "/forms/account";
		// The application is granted READ_PHONE_STATE up front, so permission checks for it
		// succeed under Robolectric.
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		return server;
	}

	/**
	 * Stops the backend replacement once the work the test started on the app's background queues
	 * has ended and their callbacks ran, while the app is still up.
	 */
	public static void stopServer() {
		settle();
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** Lets the work the test started on the app's background queues end and their callbacks run. */
	public static void settle() {
		// Three rounds are used because a callback run on the main looper can queue more
		// background work, and the next round lets that work's callbacks run.
		for (int round = 0; round < 3; round++) {
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				CountDownLatch done = new CountDownLatch(1);
				// A looper runs messages in order, so once the posted countdown runs, everything
				// queued there before it has run. post returns false on a looper that is quitting,
				// and that looper is then skipped.
				if (looper != Looper.getMainLooper() && new Handler(looper).post(done::countDown)) {
					try {
						// If ten seconds pass, await returns false and the loop moves on without
						// error.
						done.await(10, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						throw new IllegalStateException(e);
					}
				}
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Runs the main looper until the condition holds (server calls answer on other threads). */
	public static void await(String what, Callable<Boolean> condition) throws Exception {
		// The condition is checked before each idle, and an exception it throws propagates. After
		// 30 seconds an AssertionError names what was awaited and lists the server's requests.
		for (long end = System.currentTimeMillis() + 30000; !condition.call(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what + "; requests: "
						+ (server == null ? "-" : server.getRequests()));
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Registers the device and activates the user, as Splash does on a fresh install. */
	public static void signUp() throws Exception {
		UserSettings.getInstance().refreshSession(null);
		await("activation", () -> AppPreferences2.getInstance().isUserActivated());
	}

	/** Signs up and creates a board as the sign-up screen does; returns the board's reply. */
	public static CommonReadableObject signUpWithBoard(String title) throws Exception {
		signUp();
		AppPreferences2.getInstance().markInitialized();
		return call(cb -> AppGlobalApplication.getManager().createBoard(cb, title, PaletteColor.C_001, true));
	}

	/** Uploads an 8x8 picture of the colour as the sticker editor does; returns its URL. */
	public static String upload(int color) throws Exception {
		// Always the same cache file, so each call overwrites the previous picture.
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "up.png");
		Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return call(cb -> ServerApi.getInstance().uploadStickerImage(cb, file)).getString("response_text");
	}

	/** Calls the server as the app does and waits for its reply. */
	public static CommonReadableObject call(Consumer<ApiCallback> request) throws Exception {
		final AtomicReference<CommonReadableObject> reply = new AtomicReference<CommonReadableObject>();
		// Only onSuccess is overridden; a request that never succeeds leaves the reply null until
		// await fails after 30 seconds.
		request.accept(new ApiCallback() {
			@Override
			public boolean onSuccess(CommonReadableObject response) {
				reply.set(response);
				return true;
			}
		});
		await("a reply", () -> reply.get() != null);
		return reply.get();
	}
}
