/*
 * Tests the profile screen in both of its uses: sign-up, which SplashActivity opens on a first
 * launch, and editing, which the board list menu opens. Each test runs against a server that
 * TestApp starts and stops, and checks what that server stored for the user. next waits for an
 * activity's next started intent, since many screens open only after a server call. signUpScreen
 * and serverUser build on next and on UserSettings to reach the current user.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.ui.activity.SplashActivity;
import jp.co.seltarel.petaco.ui.activity.cropimage.CropImageActivity;
import jp.co.seltarel.petaco.ui.activity.tutorial.TutorialWhomActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Sign-up from the launcher and profile edit from the menu, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class ProfileActivityTest {

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	private static Intent next(final Activity activity) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each poll sees only starts that
		// have not been read yet.
		final ShadowActivity shadow = Shadows.shadowOf(activity);
		final Intent[] started = new Intent[1];
		// The array lets the lambda keep the intent found by the poll that succeeded.
		TestApp.await("the next screen", () -> (started[0] = shadow.getNextStartedActivity()) != null);
		return started[0];
	}

	/** The sign-up screen as the launcher opens it on a fresh install. */
	private static ProfileActivity signUpScreen() throws Exception {
		// The splash is started with an ACTION_MAIN intent, as a launcher sends; with no user yet
		// it opens ProfileActivity.
		Intent profile = next(Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get());
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		return Robolectric.buildActivity(ProfileActivity.class, profile).setup().get();
	}

	private static JSONObject serverUser() {
		// This asks the test server for the record under the locally stored user's id.
		return TestApp.server.getUser(UserSettings.getInstance().getUser().getId());
	}

	@Test
	public void signUpWithNameAndBadgeCreatesThePresetBoardAndOpensTheWhomScreen() throws Exception {
		ProfileActivity profile = signUpScreen();
		((EditText) profile.findViewById(R.id.name)).setText("Hanako");
		// In the chooser that the photo button opens, item 2 keeps the default icon, which the
		// server later shows as badge type 0 with the icon's code.
		profile.findViewById(R.id.icon_photo).performClick();
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		profile.findViewById(R.id.next).performClick();

		// Next sends the profile to the server, so the whom screen is awaited rather than read at
		// once.
		Intent whom = next(profile);
		assertEquals(TutorialWhomActivity.class.getName(), whom.getComponent().getClassName());
		JSONObject user = serverUser();
		assertEquals("Hanako", user.getString("name"));
		// Badge type 0 stores the preset icon's code as the badge; type 1, in the next test,
		// stores a URL to an uploaded image.
		assertEquals(0, user.getInt("badge_type"));
		assertEquals(profile.defaultIcon.getCode(), user.getString("badge"));
		JSONObject board = TestApp.server.getBoard(AppGlobalApplication.getBoardManager().getBoardId());
		// Sign-up also created a board, and the server marks it as preset.
		assertTrue(board.getBoolean("preset"));
	}

	@Test
	public void photoFromTheGalleryIsCroppedAndServedAsTheBadge() throws Exception {
		ProfileActivity profile = signUpScreen();
		// A 300 by 200 PNG written to the cache directory is the picture handed back as the
		// gallery's choice.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();

		profile.findViewById(R.id.icon_photo).performClick();
		// Item 1 of the chooser picks from the gallery, which starts an ACTION_PICK intent.
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		Intent pick = next(profile);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// receiveResult delivers the file's uri to the profile's onActivityResult, as a gallery
		// answer would.
		Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Intent cropIntent = next(profile);
		assertEquals(CropImageActivity.class.getName(), cropIntent.getComponent().getClassName());
		// The crop screen is built from the exact intent the profile started, so it receives the
		// uri to crop.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
		crop.findViewById(R.id.done_button).performClick();
		// The crop screen's own result code and intent are passed back, as the system would do.
		Shadows.shadowOf(profile).receiveResult(cropIntent, Shadows.shadowOf(crop).getResultCode(),
				Shadows.shadowOf(crop).getResultIntent());
		// imageUri now points at the cropped file, whose bytes the server must serve.
		File cropped = new File(profile.imageUri.getPath());

		((EditText) profile.findViewById(R.id.name)).setText("Taro");
		profile.findViewById(R.id.next).performClick();
		assertEquals(TutorialWhomActivity.class.getName(), next(profile).getComponent().getClassName());

		JSONObject user = serverUser();
		// Badge type 1 means the badge field holds a URL to the uploaded image.
		assertEquals(1, user.getInt("badge_type"));
		InputStream in = new URL(user.getString("badge")).openStream();
		ByteArrayOutputStream served = new ByteArrayOutputStream();
		// The loop reads one byte at a time until read returns -1 at the end of the stream.
		for (int b; (b = in.read()) >= 0;) {
			served.write(b);
		}
		in.close();
		// The served bytes must equal the cropped file exactly, so the upload is the crop and not
		// the original picture.
		assertArrayEquals(Files.readAllBytes(cropped.toPath()), served.toByteArray());
	}

	@Test
	public void editFromTheMenuRenamesButAnEmptyNameIsNotSent() throws Exception {
		// The board list only opens for a user who has a board.
		TestApp.signUpWithBoard("b");
		BoardListActivity menu = Robolectric.buildActivity(BoardListActivity.class).setup().get();
		menu.findViewById(R.id.goAllBoard).performClick();
		Intent edit = next(menu);
		// The MENU transition code is what puts the profile screen into edit mode.
		assertEquals(ScreenKind.MENU.getCode(), edit.getIntExtra("transition_code", -1));
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, edit).setup().get();
		// the bar offers Done alone: Skip and Next belong to the sign-up modes
		assertEquals(View.GONE, profile.findViewById(R.id.skip).getVisibility());
		assertEquals(View.GONE, profile.findViewById(R.id.next).getVisibility());
		((EditText) profile.findViewById(R.id.name)).setText("Jiro");
		profile.findViewById(R.id.done).performClick();
		// The save goes through the server, so both the rename and the closing of the screen are
		// awaited.
		TestApp.await("the rename", () -> "Jiro".equals(serverUser().optString("name")));
		TestApp.await("the screen to close", () -> profile.isFinishing());
		// The locally stored name follows the one the server accepted.
		assertEquals("Jiro", UserSettings.getInstance().getUserName());

		// A second editor is built from the same menu intent.
		ProfileActivity again = Robolectric.buildActivity(ProfileActivity.class, edit).setup().get();
		((EditText) again.findViewById(R.id.name)).setText("");
		// An empty name still closes the screen but sends no rename, so the server keeps Jiro.
		again.findViewById(R.id.done).performClick();
		TestApp.await("the screen to close", () -> again.isFinishing());
		assertEquals("Jiro", serverUser().getString("name"));
	}
}
