/*
 * Runs the app end to end under Robolectric against the loopback backend. The splash activity is
 * built with a launcher intent, and each activity it starts is built in turn, up to ten times,
 * until none is started within five seconds. The last screen's visible texts are printed and its
 * decor view is drawn into a PNG; native graphics mode is what makes that drawing produce real
 * pixels.
 */
package jp.co.seltarel.petaco;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.seltarel.petaco.backend.PetacoServer;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command (README): starts the backend replacement on loopback, points the app at it,
 * launches the launcher activity under Robolectric (the host), follows the activities it starts,
 * prints the texts the last screen shows and saves a picture of it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Port 0 lets the server take a free port. The host is set from it before any activity is
		// built, so the app's first requests reach the loopback server.
		PetacoServer server = PetacoServer.start(0);
		AppConfig.apiHost = "http://localhost:" + server.getPort();
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
			System.out.println("started " + activity.getClass().getName());
			// The cap of ten stops a chain of activities that keeps starting new ones.
			for (int hops = 0; hops < 10; hops++) {
				Intent next = waitForNextActivity(activity);
				if (next == null) {
					break;
				}
				@SuppressWarnings("unchecked")
				Class<? extends Activity> target = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
				activity = Robolectric.buildActivity(target, next).setup().get();
				System.out.println("started " + target.getName());
			}
			View root = activity.getWindow().getDecorView();
			System.out.println("screen " + activity.getClass().getSimpleName() + " shows:");
			printTexts(root);
			// The path is relative to the working directory, and the target directory must already
			// exist for the stream to open.
			File png = new File("target/start-screen.png");
			// Bitmap.createBitmap rejects a zero width or height, so a view that was never laid
			// out still gets a 1x1 picture.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(png);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture saved: " + png.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/** Runs the main looper (server calls answer on other threads) until the activity starts another one. */
	private static Intent waitForNextActivity(Activity activity) throws InterruptedException {
		ShadowActivity shadow = Shadows.shadowOf(activity);
		// Polls every 20 ms for up to five seconds. getNextStartedActivity removes each intent it
		// returns, so intents without a component are dropped and polling continues.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadow.getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				return next;
			}
		}
		return null;
	}

	private static void printTexts(View view) {
		// An invisible or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their texts are printed as well, with the
		// runtime class name in brackets.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
