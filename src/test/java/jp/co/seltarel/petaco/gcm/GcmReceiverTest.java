/*
 * Drives push messages through the broadcast they arrive as and checks what follows: the handled
 * GcmMessage is published on NotificationCenter, the open board or the board list is synced, and a
 * notification is posted when the push carries text. setUp registers and activates the device,
 * creates a board, waits for its manager and then puts a fresh BoardManager2 for that board in
 * place. Tests create pages or boards through ServerApi directly, so the app's caches don't know
 * them before the push arrives. The observer added in setUp is removed in tearDown, because the
 * NotificationCenter instance is shared across tests.
 */
package jp.co.seltarel.petaco.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.backend.PetacoServer;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** A push delivered to the app's receiver, with the backend replacement on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class GcmReceiverTest {

	private PetacoServer server;
	private Application app;
	/**
	 * Messages the gcmHandleMessage observer receives, in order; tests wait until it is not empty.
	 */
	private final List<GcmMessage> handled = new ArrayList<GcmMessage>();
	/**
	 * Id kept by idOf's callback; JUnit makes a new instance for each test, so it starts at 0 and
	 * tests wait for it to be positive.
	 */
	private long createdId;

	@Before
	public void setUp() throws Exception {
		server = TestApp.startServer();
		app = RuntimeEnvironment.getApplication();
		// Each handled push arrives at this handler as a message whose obj is the GcmMessage.
		NotificationCenter.getInstance().addObserver(NotificationEvents.gcmHandleMessage, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				handled.add((GcmMessage) msg.obj);
			}
		});
		// refreshSession(null) starts registration with no callback, so the test polls the
		// preferences until the user counts as activated.
		UserSettings.getInstance().refreshSession(null);
		TestApp.await("activation", () -> AppPreferences2.getInstance().isUserActivated());
		// the application's statics outlive a test: wait for the manager of this test's board
		final BoardManager2 earlier = AppGlobalApplication.hasBoardManager() ? AppGlobalApplication.getBoardManager() : null;
		// createBoard finishes in the background; the wait below accepts only a manager other than
		// the earlier one and with a positive board id.
		AppGlobalApplication.getManager().createBoard(null, "home", PaletteColor.C_001, true);
		TestApp.await("the board", () -> AppGlobalApplication.hasBoardManager()
				&& AppGlobalApplication.getBoardManager() != earlier && AppGlobalApplication.getBoardManager().getBoardId() > 0);
		// the board screen opens the new board with a manager of its own (BoardActivity.openBoard)
		AppGlobalApplication.setBoardManager(new BoardManager2(AppGlobalApplication.getBoardManager().getBoardId()));
	}

	@After
	public void tearDown() {
		// Removing the handler keeps a later test's pushes out of this test's list.
		NotificationCenter.getInstance().removeObserverFromAll(this);
		TestApp.stopServer();
	}

	/** Records the id the server gives a board or page made behind the app's back. */
	private ApiCallback idOf(final String key) {
		// onSuccess reads the created object under key, "page" or "board", and keeps its id in
		// createdId.
		return new ApiCallback() {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws org.json.JSONException,
					jp.co.seltarel.petaco.net.DataNotFoundException, jp.co.seltarel.petaco.net.DataTypeMismatchException {
				createdId = response.getObject(key).getLong("id");
				return true;
			}
		};
	}

	private void push(String... keysAndValues) {
		// The GCM receive action, limited to this app's package, is the broadcast a delivered push
		// comes as.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.setPackage(app.getPackageName());
		// Arguments come as key, value pairs, and each value is put as a String extra.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			intent.putExtra(keysAndValues[i], keysAndValues[i + 1]);
		}
		app.sendBroadcast(intent);
		// Idling the main looper lets the receiver run, along with what it posts there, before
		// push returns.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pushForTheOpenBoardPostsTheNotificationAndRefreshesThePages() throws Exception {
		BoardManager2 board = AppGlobalApplication.getBoardManager();
		// the settings fetch after the board's creation finds no push token and registers the device
		final String uuid = jp.co.seltarel.petaco.manager.DeviceManager.getInstance().getHardwareUuid();
		// Both sides must agree on the token: the local registration id must be non-empty and
		// equal to the push_token the server holds for this device.
		TestApp.await("the push token", () -> !GcmRegistrar.getInstance().getRegistrationId().isEmpty()
				&& GcmRegistrar.getInstance().getRegistrationId().equals(server.getDevice(uuid).optString("push_token")));
		Board page = new Board();
		page.setName("added elsewhere");
		// The page is made through ServerApi, so the board's page cache doesn't hear of it; the
		// assertNull below proves this before the push.
		ServerApi.getInstance().createPage(idOf("page"), board.getBoardId(), page);
		TestApp.await("the page", () -> createdId > 0);
		final long pageId = createdId;
		assertNull(board.getPageCache().getPage(pageId));

		// The extras name the kind of change and the ids it concerns; message is the text the
		// notification must show.
		push("type", "page", "data_type", "create", "board_id", String.valueOf(board.getBoardId()),
				"page_id", String.valueOf(pageId), "message", "A page was added");
		TestApp.await("the handled push", () -> !handled.isEmpty());

		GcmMessage message = handled.get(0);
		// The push must read as a page notice for this page, must have loaded the page into the
		// open board's cache, and must have recorded this board as the one whose pages changed.
		assertTrue(message.isPageNotice());
		assertEquals(pageId, message.getPageId());
		assertNotNull(board.getPageCache().getPage(pageId));
		assertEquals(board.getBoardId(), AppPreferences2.getInstance().getPagesUpdateBoardId());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is looked up by id 1, the id this test requires it to be posted under.
		Notification notification = Shadows.shadowOf(nm).getNotification(1);
		assertEquals("A page was added", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void pushForAnotherBoardSyncsTheBoardListInsteadOfTheOpenBoard() throws Exception {
		long openId = AppGlobalApplication.getBoardManager().getBoardId();
		ChatRoom other = new ChatRoom();
		other.setName("shared");
		// The new board is made behind the app's back, so the manager doesn't hold it yet, as the
		// assertFalse shows.
		ServerApi.getInstance().createBoard(idOf("board"), other, false);
		TestApp.await("the other board", () -> createdId > 0);
		final long otherId = createdId;
		assertFalse(AppGlobalApplication.getManager().containsBoard(otherId));
		// The request count is taken here so that only the requests the push causes are examined.
		int before = server.getRequests().size();

		// A sticker push for a board the app doesn't hold, with no message extra.
		push("type", "sticker", "data_type", "create", "board_id", String.valueOf(otherId), "sticker_id", "7");
		TestApp.await("the handled push", () -> !handled.isEmpty());

		// Handling it must add the other board by fetching the board list, must call no path of
		// the open board, and must record the other board as the one whose stickers changed.
		assertTrue(AppGlobalApplication.getManager().containsBoard(otherId));
		List<String> requests = server.getRequests().subList(before, server.getRequests().size());
		assertTrue(requests.toString(), requests.contains("GET /v1/boards"));
		for (String request : requests) {
			assertFalse(request, request.contains("/board/" + openId + "/"));
		}
		assertEquals(otherId, AppPreferences2.getInstance().getStickersUpdateBoardId());
		// a push without text shows no notification
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, Shadows.shadowOf(nm).size());
		// The manager in place still belongs to the open board.
		assertEquals(openId, AppGlobalApplication.getBoardManager().getBoardId());
	}
}
