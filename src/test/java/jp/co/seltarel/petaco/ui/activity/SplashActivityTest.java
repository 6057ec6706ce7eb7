/*
 * Launches the splash screen under Robolectric and checks which screen it opens next and with
 * which extras. The backend replacement is started by TestApp before each test and stopped after
 * it. Every test first launches once with a plain main intent, which signs the device up, so later
 * launches see a registered user. The launch helper polls until the splash starts its next screen,
 * because that happens only after asynchronous server calls.
 */
package jp.co.seltarel.petaco.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;


import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.backend.PetacoServer;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.DeviceManager;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.QRCodeReaderConfirmActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.ShareChannel;
import jp.co.seltarel.petaco.ui.activity.settings.ProfileActivity;
import jp.co.seltarel.petaco.ui.activity.settings.ScreenKind;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The launcher: first run against the backend replacement, and a later launch into a board. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class SplashActivityTest {

	/**
	 * This is the backend started for this test. It is queried for the device that the first
	 * launch registered.
	 */
	private PetacoServer server;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	private Intent launch(Intent intent) throws Exception {
		final SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		final ShadowActivity splash = Shadows.shadowOf(activity);
		// A one-slot array lets the lambda below store the intent it found, because a lambda
		// cannot assign a local variable.
		final Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the lambda keeps that intent
		// while the wait ends on the first non-null one.
		TestApp.await("the next screen", () -> (started[0] = splash.getNextStartedActivity()) != null);
		// Every launch in these tests must end with the splash finishing, and this check applies
		// to each of them.
		assertTrue(activity.isFinishing());
		return started[0];
	}

	@Test
	public void freshInstallRegistersTheDeviceAndOpensTheSignUp() throws Exception {
		Intent next = launch(new Intent(Intent.ACTION_MAIN));

		assertEquals(ProfileActivity.class.getName(), next.getComponent().getClassName());
		// A missing transition_code extra yields -1 here instead of a real code.
		assertEquals(ScreenKind.SPLASH_START.getCode(), next.getIntExtra("transition_code", -1));
		assertNotNull(server.getDevice(DeviceManager.getInstance().getHardwareUuid()));
		assertTrue(AppPreferences2.getInstance().isUserActivated());
	}

	@Test
	public void launchOnceABoardExistsOpensThatBoardWithTheExtras() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		// This is set before the second launch, which the test expects to open a board rather than
		// the sign-up screen.
		AppPreferences2.getInstance().markInitialized();
		AppGlobalApplication.getManager().createBoard(new ApiCallback(), "", PaletteColor.C_001, true);
		// createBoard answers through a callback. The test therefore polls the manager until the
		// single board appears, and only then reads its id.
		TestApp.await("the board", () -> AppGlobalApplication.getManager().getBoards().size() == 1);
		long boardId = AppGlobalApplication.getManager().getBoards().get(0).getId();
		AppPreferences2.getInstance().setLastUsedBoardId(boardId);

		// The alarm extras given to the splash are expected to reach the board screen unchanged,
		// as the last two assertions check.
		Intent next = launch(new Intent(Intent.ACTION_MAIN).putExtra("from_alarm", true).putExtra("type", 1));

		assertEquals(BoardActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(boardId, next.getLongExtra("board_id", 0));
		assertTrue(next.getBooleanExtra("from_alarm", false));
		assertEquals(1, next.getIntExtra("type", 0));
	}

	@Test
	public void pushOpensTheBoardItNamesNotTheLastOne() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		AppPreferences2.getInstance().markInitialized();
		// A last-used board id of 5, which the push's board id of 99 must override.
		AppPreferences2.getInstance().setLastUsedBoardId(5);

		// push data arrive as strings
		Intent next = launch(new Intent().putExtra("from_gcm", true).putExtra("board_id", "99").putExtra("sticker_id", "7"));

		assertEquals(BoardActivity.class.getName(), next.getComponent().getClassName());
		// The string extra "99" comes back as a long extra. The splash therefore converts it
		// before handing it on, while the sticker id stays a string.
		assertEquals(99L, next.getLongExtra("board_id", 0));
		assertEquals("7", next.getStringExtra("sticker_id"));
	}

	@Test
	public void inviteLinkOfASignedUpUserOpensTheJoinConfirmation() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN));
		AppPreferences2.getInstance().markInitialized();

		// A view intent carrying an invite link. Its sig and f query parameters are expected to
		// become the confirmation screen's signature and source extras.
		Intent next = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("petaco://invite?sig=abc&f=l")));

		assertEquals(QRCodeReaderConfirmActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("abc", next.getStringExtra("signature"));
		// The f value "l" is expected to map to the code of the matching ShareChannel constant.
		assertEquals(ShareChannel.LINE.getCode(), next.getIntExtra("source", -1));
	}
}
