/*
 * Robolectric tests of joining another user's board by invite, against TestApp's local server.
 * inviteOfAlice signs up the first user, sets a name, posts a memo and copies the invite link from
 * InviteActivity, storing the board id in the field. Then the app's user data is reset to act as a
 * second install, and the invite is taken in by one of three routes: a built camera frame holding
 * the QR code, the invite web page's link opened through SplashActivity, or a signature handed
 * straight to the confirmation screen. confirmAndJoin is the shared end for a successful join.
 */
package jp.co.seltarel.petaco.ui.activity.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.ui.activity.SplashActivity;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.board.InviteActivity;
import jp.co.seltarel.petaco.ui.activity.settings.ProfileActivity;
import jp.co.seltarel.petaco.ui.dialog.TutorialDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;

/** Scanning an invite QR code (reached from the recommend prompt), confirming and joining, an invite link opened from outside. */
@RunWith(RobolectricTestRunner.class)
public class JoinBoardTest {

	/**
	 * Set by inviteOfAlice and read by confirmAndJoin, so each test calls inviteOfAlice first.
	 */
	private long boardId;

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/**
	 * Each call takes the next started intent off the shadow, returning null when none is left.
	 */
	private static Intent next(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/** The first user, Alice, makes a board with a memo; returns the URL her invite screen shows. */
	private String inviteOfAlice() throws Exception {
		CommonReadableObject reply = TestApp.signUpWithBoard("Family");
		boardId = reply.getObject("board").getLong("id");
		TestApp.call(cb -> ServerApi.getInstance().updateName(cb, "Alice"));
		Sticker memo = memo(reply, "milk");
		TestApp.call(cb -> ServerApi.getInstance().createSticker(cb, boardId, memo));

		InviteActivity invite = Robolectric.buildActivity(InviteActivity.class, new Intent().putExtra("board_id", boardId)).setup().get();
		// Waits for the QR image, which shows the invite has loaded, before copying the link.
		TestApp.await("the QR code", () -> ((ImageView) invite.findViewById(R.id.invite_page_qr)).getDrawable() != null);
		invite.findViewById(R.id.invite_page_copy_link_button).performClick();
		ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
		// Cuts off the query, for example "…/r/inv/abc?x=1" becomes "…/r/inv/abc", so callers can
		// append their own.
		return clipboard.getText().toString().replaceFirst("\\?.*", "");
	}

	/** A memo for the first page of the board in the reply. */
	private static Sticker memo(CommonReadableObject reply, String text) throws Exception {
		Sticker memo = new Sticker();
		// Uses the id of the first page in the sign-up reply's page list.
		memo.setPageId(reply.getObject("pages").getArray("pages").getObjectAt(0).getLong("id"));
		memo.setType(ContentType.MEMO.getFlags());
		memo.setContent(text);
		memo.setMeta(new JSONObject("{\"x\":0.3,\"y\":0.3,\"width\":100,\"height\":100}"));
		memo.setAttachment(new JSONObject());
		return memo;
	}

	/**
	 * A second user, ten launches in, posts on a board of their own; the recommend prompt that
	 * follows offers the QR reader.
	 */
	private static QRCodeReaderActivity readerFromThePrompt() throws Exception {
		// Drops the first user's data so the sign-up that follows makes a second user.
		AppPreferences2.getInstance().resetUserData();
		CommonReadableObject own = TestApp.signUpWithBoard("Mine");
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class,
				new Intent().putExtra("board_id", own.getObject("board").getLong("id"))).setup().get();
		TestApp.await("the board's pages", () -> AppGlobalApplication.getBoardManager().getPageCache().getPageCount() > 0);
		AppPreferences2.getInstance().setVersionStartCount(10);
		// Delivers a post result straight to the board with request code 1001 and one memo in the
		// "stickers" list.
		board.onActivityResult(1001, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("stickers",
				new ArrayList<Sticker>(Arrays.asList(memo(own, "hello")))));
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestApp.await("the prompt", () -> ShadowDialog.getLatestDialog() instanceof TutorialDialog);
		// The prompt's lay_try_huzikun entry must start the reader with the TUTORIAL transition
		// code.
		ShadowDialog.getLatestDialog().findViewById(R.id.lay_try_huzikun).performClick();
		Intent reader = next(board);
		assertEquals(TransitionType.TUTORIAL.getCode(), reader.getIntExtra("transition_code", -1));
		return Robolectric.buildActivity(QRCodeReaderActivity.class, reader).setup().get();
	}

	/** The app is installed afresh on another phone: a second user signs up. */
	private static void becomeSecondUser() throws Exception {
		AppPreferences2.getInstance().resetUserData();
		TestApp.signUp();
		AppPreferences2.getInstance().markInitialized();
	}

	/** Joins on the confirmation screen and checks that the board opens with Alice's memo. */
	private void confirmAndJoin(Intent confirm) throws Exception {
		assertEquals(QRCodeReaderConfirmActivity.class.getName(), confirm.getComponent().getClassName());
		QRCodeReaderConfirmActivity screen = Robolectric.buildActivity(QRCodeReaderConfirmActivity.class, confirm).setup().get();
		// Waits until the cover shows the board's name; the user list must show the first user's
		// name.
		TestApp.await("the board", () -> text(screen.findViewById(R.id.confirmcover)).contains("Family"));
		assertTrue(text(screen.findViewById(R.id.userlistitem)).contains("Alice"));

		screen.findViewById(R.id.confirmok).performClick();
		// An AtomicReference holds the intent because the lambda cannot assign a local; next is
		// called only while nothing is stored, since each call takes the intent away.
		AtomicReference<Intent> board = new AtomicReference<Intent>();
		TestApp.await("the board screen", () -> (board.get() == null ? board.getAndSet(next(screen)) : board.get()) != null);
		assertEquals(BoardActivity.class.getName(), board.get().getComponent().getClassName());
		assertEquals(boardId, board.get().getLongExtra("board_id", 0));
		// The server must list the current user as a member of the board.
		assertNotNull(TestApp.server.getMembership(boardId, UserSettings.getInstance().getUserId()));
		BoardActivity opened = Robolectric.buildActivity(BoardActivity.class, board.get()).setup().get();
		TestApp.await("Alice's memo", () -> text(opened.getWindow().getDecorView()).contains("milk"));
	}

	/** The texts a view shows, with those of its children. */
	private static String text(View view) {
		// Concatenates the texts depth first, each followed by "|", so one contains check spans
		// the whole view tree.
		StringBuilder all = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			all.append(text(((ViewGroup) view).getChildAt(i)));
		}
		return all.toString();
	}

	@Test
	public void cameraFrameWithTheInviteQrCodeJoinsTheBoard() throws Exception {
		String url = inviteOfAlice() + "?f=q";
		QRCodeReaderActivity reader = readerFromThePrompt();
		SurfaceView preview = (SurfaceView) reader.findViewById(R.id.QRCodeCameraSurface);
		ShadowSurfaceView.FakeSurfaceHolder holder = Shadows.shadowOf(preview).getFakeSurfaceHolder();
		// The fake holder does not call the reader's callbacks itself, so the test fires
		// surfaceCreated and then a 480 by 640 surfaceChanged, after which m_Camera's preview size
		// is read.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(0, 480, 640);
		Camera.Size size = reader.m_Camera.getParameters().getPreviewSize();
		// the user taps the preview to focus; the focused camera hands over one frame
		preview.performClick();
		ShadowCamera camera = Shadows.shadowOf(reader.m_Camera);
		camera.invokeAutoFocusCallback(true, reader.m_Camera);
		// Encodes the URL as a square QR code whose side is the preview height.
		BitMatrix qr = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size.height, size.height);
		// NV21 holds a full luma plane of width times height bytes followed by half as many chroma
		// bytes, so a 640 by 480 preview needs 460800 bytes.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				// Fills only the luma plane: dark modules 0, light ones 255, and columns beyond
				// the code's width light.
				nv21[y * size.width + x] = (byte) (x < qr.getWidth() && qr.get(x, y) ? 0 : 255);
			}
		}
		// Hands the frame to the reader's preview callback, which must then start the confirmation
		// screen.
		camera.invokePreviewCallback(nv21);

		confirmAndJoin(next(reader));
	}

	@Test
	public void inviteLinkOpenedFromOutsideSignsUpAndJoins() throws Exception {
		String url = inviteOfAlice() + "?f=m";
		AppPreferences2.getInstance().resetUserData();
		// the browser opens the invite page, which hands the link on to the app
		String page;
		// Reads the whole invite page from the server in one token, as the \A delimiter matches
		// only at the input's start.
		try (InputStream in = new URL(url).openStream()) {
			page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
		// Takes the link after "url=" up to the next quote.
		Matcher link = Pattern.compile("url=([^\"]+)").matcher(page);
		assertTrue(page, link.find());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse(link.group(1)))).setup().get();
		AtomicReference<Intent> profile = new AtomicReference<Intent>();
		// Waits for the first screen the splash starts, which is built as ProfileActivity.
		TestApp.await("the sign-up", () -> (profile.get() == null ? profile.getAndSet(next(splash)) : profile.get()) != null);
		ProfileActivity signUp = Robolectric.buildActivity(ProfileActivity.class, profile.get()).setup().get();
		signUp.findViewById(R.id.next).performClick();
		AtomicReference<Intent> confirm = new AtomicReference<Intent>();
		TestApp.await("the confirmation", () -> (confirm.get() == null ? confirm.getAndSet(next(signUp)) : confirm.get()) != null);
		// The link carries f=m, and the confirmation's source extra must equal ShareChannel.MAIL's
		// code.
		assertEquals(ShareChannel.MAIL.getCode(), confirm.get().getIntExtra("source", -1));

		confirmAndJoin(confirm.get());
	}

	@Test
	public void unknownOrExpiredSignatureShowsItsError() throws Exception {
		// Keeps only the signature, the part after "/r/inv/".
		String sig = inviteOfAlice().replaceFirst(".*/r/inv/", "");
		becomeSecondUser();
		// An unknown signature must give the shared-URL error; after the server expires
		// signatures, the real one must give the expired error.
		assertEquals(R.string.qrcode_error_shared_url, errorOf("nope"));
		TestApp.server.expireSignatures();
		assertEquals(R.string.qrcode_error_expired, errorOf(sig));
	}

	/** Opens the confirmation of the signature; returns the message its alert shows. */
	private static int errorOf(String signature) throws Exception {
		// Opens the confirmation for the signature, waits for its alert, presses OK and requires
		// the screen to finish, then maps the message back to its string resource; any other
		// message gives 0, so the caller's assertion fails.
		QRCodeReaderConfirmActivity screen = Robolectric.buildActivity(QRCodeReaderConfirmActivity.class,
				new Intent().putExtra("signature", signature)).setup().get();
		TestApp.await("the error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		String message = Shadows.shadowOf(alert).getMessage().toString();
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		assertTrue(message, screen.isFinishing());
		return message.equals(screen.getString(R.string.qrcode_error_expired)) ? R.string.qrcode_error_expired
				: message.equals(screen.getString(R.string.qrcode_error_shared_url)) ? R.string.qrcode_error_shared_url : 0;
	}
}
