/*
 * Covers the "whom is this board for" screen under AppGlobalApplication, with a backend started
 * before each test. The help button opens its dialog. The family choice starts InviteActivity with
 * the family relation; there the QR code, the copied link and the mail text each carry the board's
 * invite URL with its own "f" query value, and closing the screen opens the new board. The oneself
 * choice keeps a start button that opens the board. choose() signs up before building the screen
 * and then lets 2 s of looper time pass so the click's work and the next start happen.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.time.Duration;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.board.InviteActivity;
import jp.co.seltarel.petaco.ui.activity.board.RelationType;
import jp.co.seltarel.petaco.ui.activity.board.SourceScreen;
import jp.co.seltarel.petaco.ui.dialog.TutorialHelpDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** "Whom is this board for" after sign-up, leading to inviting members to the new board. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialWhomActivityTest {

	@Before
	public void setUp() throws Exception {
		// Started for every test, although the help button test makes no request.
		TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	private static Intent next(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** Signs up with a board, as the sign-up does before this screen, and presses one of its choices. */
	private static TutorialWhomActivity choose(int button) throws Exception {
		// Signs up with an unnamed board before the screen is built.
		TestApp.signUpWithBoard("");
		TutorialWhomActivity whom = Robolectric.buildActivity(TutorialWhomActivity.class).setup().get();
		whom.findViewById(button).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return whom;
	}

	@Test
	public void helpButtonOpensItsDialog() {
		TutorialWhomActivity whom = Robolectric.buildActivity(TutorialWhomActivity.class).setup().get();
		whom.findViewById(R.id.tutorial_whom_info_button).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof TutorialHelpDialog);
	}

	@Test
	public void familyOpensTheInviteScreenWhoseQrCodeLinkAndMailCarryTheIssuedUrl() throws Exception {
		TutorialWhomActivity whom = choose(R.id.tutorial_whom_child_button);
		// Read from the application's board manager after sign-up; the board_id extra of the final
		// intent is compared with it.
		long boardId = AppGlobalApplication.getBoardManager().getBoardId();
		Intent invite = next(whom);
		assertEquals(InviteActivity.class.getName(), invite.getComponent().getClassName());
		// The -1 default separates a missing extra from any real relation value.
		assertEquals(RelationType.FAMILY.getValue(), invite.getIntExtra("selected_invitee_type", -1));
		assertEquals(SourceScreen.FROM_TUTORIAL.getValue(), invite.getIntExtra("referer", -1));

		final InviteActivity screen = Robolectric.buildActivity(InviteActivity.class, invite).setup().get();
		final ImageView qr = (ImageView) screen.findViewById(R.id.invite_page_qr);
		TestApp.await("the QR code", () -> qr.getDrawable() != null);
		String url = AppGlobalApplication.getBoardManager().getUrl();
		// The invite URL the board manager holds must have the server's /r/inv/ invite path.
		assertTrue(url, url.contains("/r/inv/"));
		Bitmap bitmap = ((BitmapDrawable) qr.getDrawable()).getBitmap();
		// The ARGB pixels go into ZXing: RGBLuminanceSource turns them into luminance,
		// HybridBinarizer into black and white, and QRCodeReader decodes the text.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		String decoded = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		// Each channel adds its own "f" value to the same URL: q for the QR code, c for the copied
		// link and m for the mail.
		assertEquals(url + "?f=q", decoded);

		screen.findViewById(R.id.invite_page_copy_link_button).performClick();
		ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url + "?f=c", clipboard.getText().toString());

		screen.findViewById(R.id.invite_page_mail_tool).performClick();
		// The tool description click opens an AlertDialog; its first item sends the mail.
		screen.findViewById(R.id.invite_page_tool_description).performClick();
		Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		Intent mail = next(screen);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		// A bare "mailto:" leaves the recipient to the mail app, and the invite text travels in
		// EXTRA_TEXT.
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(url + "?f=m"));

		screen.findViewById(R.id.custom_home_close).performClick();
		Intent board = next(screen);
		assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
		// The close button reopens the board created at sign-up, matched by id.
		assertEquals(boardId, board.getLongExtra("board_id", 0));
		assertTrue(screen.isFinishing());
		// the sign-up's screens close too: the new board is the one left
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// The "whom" screen finishes only after the main looper has run the tasks posted when the
		// invite screen closed.
		assertTrue(whom.isFinishing());
	}

	@Test
	public void myselfKeepsTheInviteScreensStartControlThatOpensTheBoard() throws Exception {
		TutorialWhomActivity whom = choose(R.id.tutorial_whom_oneself_button);
		long boardId = AppGlobalApplication.getBoardManager().getBoardId();
		Intent invite = next(whom);
		assertEquals(RelationType.LONELY.getValue(), invite.getIntExtra("selected_invitee_type", -1));

		InviteActivity screen = Robolectric.buildActivity(InviteActivity.class, invite).setup().get();
		View start = screen.findViewById(R.id.invite_page_start_button);
		assertTrue(start.isShown());
		start.performClick();
		// The start button's intent carries the same board id that sign-up created.
		assertEquals(boardId, next(screen).getLongExtra("board_id", 0));
		assertTrue(screen.isFinishing());
	}
}
