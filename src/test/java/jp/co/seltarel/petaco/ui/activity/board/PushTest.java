/*
 * Sends a sticker push through the app's broadcast receiver twice. The first time the board screen
 * is open, and the sticker must appear on its page. The second time the screen has finished and
 * the board manager field has been cleared, and the push must post a notification. Tapping that
 * notification must lead through Splash to the board, with the sticker's detail on top. push
 * builds the broadcast and drains the main looper so the receiver has run before the caller checks
 * anything. openedWithDetail is static so other tests in the package can reuse it. The test starts
 * its own server, and tearDown stops it.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;

import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** A push about a sticker, to the open board and, with the app closed, through its notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/**
	 * This is the application Robolectric set up for the test; broadcasts and the notification
	 * service are both reached through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/** Delivers a push as the push service does: string extras to the app's receiver. */
	private void push(long boardId, long stickerId, String text) {
		// Every id travels as a string, as push extras do. setPackage limits delivery to this
		// app's own receivers.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("type", "sticker").putExtra("data_type", "create").putExtra("board_id", String.valueOf(boardId))
				.putExtra("sticker_id", String.valueOf(stickerId)).putExtra("message", text));
		// sendBroadcast only queues delivery on the main looper, so idling it runs the receiver
		// before push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the board screen Splash started, waits for the sticker detail it opens and checks its sticker. */
	static BoardActivity openedWithDetail(Intent next, long stickerId) throws Exception {
		// The test fails here if Splash started any screen other than the board.
		assertEquals(BoardActivity.class.getName(), next.getComponent().getClassName());
		BoardActivity opened = Robolectric.buildActivity(BoardActivity.class, next).setup().get();
		// This one-element array lets the polling lambda hand the found intent back out.
		final Intent[] detail = new Intent[1];
		// Each poll takes one started intent off the list. A board or other non-detail intent is
		// therefore dropped, and the next poll looks at the following one.
		TestApp.await("the sticker's detail", () -> {
			// the instrumentation also lists the board's own start from Splash
			ShadowActivity.IntentForResult started = shadowOf(opened).getNextStartedActivityForResult();
			detail[0] = started == null ? null : started.intent;
			return detail[0] != null && detail[0].getComponent().getClassName().equals(StickerDetailActivity.class.getName());
		});
		// The default of 0 means a missing extra cannot match a real stored sticker id.
		assertEquals(stickerId, detail[0].getLongExtra("sticker_id", 0));
		return opened;
	}

	@Test
	public void pushRefreshesTheOpenBoardAndItsNotificationOpensTheStickersPage() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("Home").getObject("board").getLong("id");
		Board page = new Board();
		page.setName("Second");
		// The sticker goes on a second page, so the check that the pager sits at item 1 proves the
		// notification opened the sticker's own page rather than the first.
		long page2 = TestApp.call(cb -> ServerApi.getInstance().createPage(cb, boardId, page)).getObject("page").getLong("id");
		BoardActivity board = BoardActivityTest.open(boardId);

		// another member posts on the open board
		long milk = BoardActivityTest.postMemo(boardId, page2, "milk");
		push(boardId, milk, "");
		TestApp.await("the sticker on the open board", () -> BoardActivityTest.find(board, page2, "milk") != null);

		// the app is closed and its process ends; the next post's notification opens the board on
		// that sticker's page
		board.finish();
		// Setting the static boardManager field to null through reflection puts the app in the
		// state of a fresh process, so the second push must be handled with no loaded board.
		Field open = AppGlobalApplication.class.getDeclaredField("boardManager");
		open.setAccessible(true);
		open.set(null, null);
		long eggs = BoardActivityTest.postMemo(boardId, page2, "eggs");
		push(boardId, eggs, "Eggs were added");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// This reads the notification the receiver posted under id 1.
		Notification notification = shadowOf(nm).getNotification(1);
		assertEquals("Eggs were added", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The saved intent behind the content PendingIntent is what a tap would launch, so
		// building Splash from it replays the tap.
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		BoardActivity opened = openedWithDetail(next, eggs);
		// Item 1 is the second page, where eggs was posted.
		assertEquals(1, opened.stickerPager.getCurrentItem());
		assertNotNull(BoardActivityTest.find(opened, page2, "eggs"));
	}
}
