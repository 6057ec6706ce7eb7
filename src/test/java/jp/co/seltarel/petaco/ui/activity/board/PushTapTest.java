/*
 * Simulates tapping push notifications while the board sits stopped in the background. setUp signs
 * up with a board and adds a second page. Each test sends pushes as broadcasts to the app and
 * reads the notification the receiver posted under a given id. It then starts the splash screen
 * with that notification's saved intent and inspects the activity the splash starts next. Memo
 * notifications are read under id 3 and invite ones under id 2. One test also checks that the
 * stopped board fetched the pushed sticker; the other checks that each push opens its own board.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Tapping a push's notification with the app in the background opens what that push names. */
@RunWith(RobolectricTestRunner.class)
public class PushTapTest {

	/**
	 * The Robolectric application, used to send broadcasts and to reach the NotificationManager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private long boardId;
	/**
	 * Id of the second page, created in setUp, where the first test posts its memo.
	 */
	private long page2;

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
		boardId = TestApp.signUpWithBoard("Home").getObject("board").getLong("id");
		Board page = new Board();
		page.setName("Second");
		page2 = TestApp.call(cb -> ServerApi.getInstance().createPage(cb, boardId, page)).getObject("page").getLong("id");
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/** Opens the board, then sends the app to the background (home button). */
	private BoardActivity openInBackground() throws Exception {
		ActivityController<BoardActivity> controller = Robolectric.buildActivity(BoardActivity.class,
				new Intent().putExtra("board_id", boardId)).setup();
		// Waits for the page adapter so the board has loaded before it is sent to the background.
		TestApp.await("the pager", () -> controller.get().pageAdapter != null);
		// Pause then stop, the order of lifecycle calls when Home is pressed; the activity is not
		// destroyed, so it can still react to pushes.
		controller.pause().stop();
		return controller.get();
	}

	/** Delivers a push as the push service does: string extras to the app's receiver. */
	private void push(String type, long board, long stickerId, String text) {
		// Ids are put as strings, so board_id and sticker_id reach the receiver as text, not
		// longs; data_type is always create here.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("type", type).putExtra("data_type", "create").putExtra("board_id", String.valueOf(board))
				.putExtra("sticker_id", String.valueOf(stickerId)).putExtra("message", text));
		// Runs the receiver and whatever it posts to the main looper before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the notification of that id: the screen Splash starts. */
	private Intent tap(int notificationId) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The saved intent is the one wrapped in the notification's content PendingIntent.
		Intent tap = shadowOf(shadowOf(nm).getNotification(notificationId).contentIntent).getSavedIntent();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		// Splash forwards to the actual target, so the next started activity is what the tap
		// opens.
		return shadowOf(splash).getNextStartedActivity();
	}

	@Test
	public void memoNotificationOpensTheStickerFetchedWhenThePushArrived() throws Exception {
		BoardActivity board = openInBackground();
		// Posted while the board is stopped, so the sticker is not yet on the board.
		long eggs = BoardActivityTest.postMemo(boardId, page2, "eggs");
		push("memo", boardId, eggs, "Eggs were added");
		// the board in the background fetched the sticker on arrival
		TestApp.await("the sticker on the board", () -> BoardActivityTest.find(board, page2, "eggs") != null);

		// The memo push is read under notification id 3; the opened intent must name the sticker.
		PushTest.openedWithDetail(tap(3), eggs);
	}

	@Test
	public void memoAndInviteNotificationsEachOpenTheirOwnBoard() throws Exception {
		openInBackground();
		ChatRoom other = new ChatRoom();
		other.setName("Shared");
		// A second board, created over the API, so the memo's board differs from the one opened in
		// the background.
		long otherId = TestApp.call(cb -> ServerApi.getInstance().createBoard(cb, other, false)).getObject("board").getLong("id");
		Board page = new Board();
		page.setName("Other");
		long otherPage = TestApp.call(cb -> ServerApi.getInstance().createPage(cb, otherId, page)).getObject("page").getLong("id");
		long milk = BoardActivityTest.postMemo(otherId, otherPage, "milk");
		// a memo on the other board (not fetched by the board in the background), then an invite
		push("memo", otherId, milk, "Milk was added");
		// Sticker id 0: the invite names no sticker.
		push("invite", boardId, 0, "Someone joined Home");

		// The memo, though on another board, is read under id 3, and its intent carries that
		// board's id.
		Intent memo = tap(3);
		assertEquals(otherId, memo.getLongExtra("board_id", 0));
		PushTest.openedWithDetail(memo, milk);
		// The invite is read under id 2 and opens the first board, typed as invite.
		Intent invite = tap(2);
		assertEquals(boardId, invite.getLongExtra("board_id", 0));
		assertEquals("invite", invite.getStringExtra("type"));
	}
}
