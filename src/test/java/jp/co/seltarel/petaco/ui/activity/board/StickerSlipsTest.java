/*
 * Robolectric tests that drive BoardActivity through BoardScreen against TestApp's local server.
 * Each test starts the server, signs up with a board, opens it and reads the current page id. It
 * then posts stickers from the plus menu and checks both the page's child views and what the
 * server stored. A sticker id below zero marks a post the server has not accepted, and stickerIds
 * reads ids straight off the page layout. tearDown stops the server after every test, so each test
 * must start its own. redrawBeforeReply and waiting reorder the main looper's queue by reflection
 * to force one interleaving of the redraw and the reply.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Stickers posted from the plus menu as they land on the page: the default style of a memo and a
 * schedule, Delete on a failed post, a stamp shown once.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerSlipsTest {

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	@Test
	public void memoAndScheduleWithNoStylePickedShowTheirTextAndOpen() throws Exception {
		// The server must be running before signUpWithBoard, whose reply supplies the board id.
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("plans").getObject("board").getLong("id");
		BoardActivity board = BoardScreen.open(boardId);
		long pageId = board.pageAdapter.getCurrentPageItem().getId();
		// Each round uses the lowercased enum name as the memo text, for example "menu_memo" and
		// then "menu_schedule", so every sticker is found by text unique to it.
		for (MenuItem2 item : new MenuItem2[] { MenuItem2.MENU_MEMO, MenuItem2.MENU_SCHEDULE }) {
			String text = item.name().toLowerCase();
			Activity editor = BoardScreen.pick(board, item);
			((EditText) editor.findViewById(R.id.memo_sticker_edit_text_input)).setText(text);
			editor.findViewById(R.id.keyboard_done_button).performClick();
			// Hands the editor's result back to the board, which starts the post.
			BoardScreen.returnResult(board, editor);
			// Waits both for the view and for a positive id, since the server is queried by that
			// id below and an id of zero or less is not the server's.
			TestApp.await("the posted " + text, () -> BoardActivityTest.find(board, pageId, text) != null
					&& BoardActivityTest.find(board, pageId, text).getSticker().getId() > 0);

			BaseStickerView view = BoardActivityTest.find(board, pageId, text);
			JSONObject meta = new JSONObject(TestApp.server.getSticker(boardId, view.getSticker().getId()).getString("meta"));
			// With no style picked, the stored meta must hold style 0 and a 240 by 240 size.
			assertEquals(0, meta.getLong("style"));
			assertEquals(240, meta.getInt("width"));
			assertEquals(240, meta.getInt("height"));
			TextView shown = textView(view, text);
			// The TextView holding exactly the memo text must have been laid out with a nonzero
			// size.
			assertTrue(text + " shows its text", shown.getWidth() > 0 && shown.getHeight() > 0);
			assertTrue(text + " is larger than an empty box", view.getWidth() > 100 && view.getHeight() > 100);

			// Tapping a stored sticker must start StickerDetailActivity for a result with request
			// code 1002.
			tap(board, view);
			ShadowActivity.IntentForResult detail = shadowOf(board).getNextStartedActivityForResult();
			assertEquals(StickerDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
			assertEquals(1002, detail.requestCode);
		}
	}

	@Test
	public void deleteTakesAFailedStickerOffThePage() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("stamps").getObject("board").getLong("id");
		BoardActivity board = BoardScreen.open(boardId);
		long pageId = board.pageAdapter.getCurrentPageItem().getId();
		// Arranges for the next /sticker request to fail with the code -500, so the stamp picked
		// below never gets a server id.
		TestApp.server.failNext("/sticker", -500);
		Activity picker = BoardScreen.pick(board, MenuItem2.MENU_STAMP);
		MemoStickerEditActivityTest.clickItem(picker.getWindow().getDecorView(), 101L);
		BoardScreen.returnResult(board, picker);
		// Waits until the POST has reached the server before checking what the page shows.
		TestApp.await("the failed post", () -> TestApp.server.getRequests().contains("POST /v2/board/" + boardId + "/sticker"));
		TestApp.await("the failed sticker", () -> stickerIds(board, pageId).size() == 1);
		// The failed stamp stays on the page under an id below zero.
		assertTrue(stickerIds(board, pageId).get(0) < 0);

		// The page holds only that sticker, so tapping the first BaseStickerView opens its error
		// dialog.
		tap(board, BoardScreen.find(board.pageAdapter.getPageLayout(pageId), BaseStickerView.class));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(board.getString(R.string.past_error_dialog_message), shadowOf(dialog).getMessage().toString());
		// The negative button is the Delete; idling lets the removal run before the count is
		// checked.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, stickerIds(board, pageId).size());

		// a refresh does not bring it back, and nothing was posted
		BoardActivityTest.swipe(board, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, stickerIds(board, pageId).size());
		assertEquals(0, TestApp.server.getStickers(boardId).length());
	}

	@Test
	public void tenStampsInARowShowOnceEach() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("stamps").getObject("board").getLong("id");
		BoardActivity board = BoardScreen.open(boardId);
		long pageId = board.pageAdapter.getCurrentPageItem().getId();
		// Round n expects exactly n stamps on the page, one per round so far.
		for (int n = 1; n <= 10; n++) {
			Activity picker = BoardScreen.pick(board, MenuItem2.MENU_STAMP);
			MemoStickerEditActivityTest.clickItem(picker.getWindow().getDecorView(), 101L);
			synchronized (TestApp.server) { // the reply to the post waits until the board has placed the stamp
				BoardScreen.returnResult(board, picker);
			}
			// Runs after the lock is released, when the reply can be sent but is held back until
			// the redraw is ahead of it.
			redrawBeforeReply();
			// The smallest id being positive means no stamp is still waiting for its server id.
			TestApp.await("the stamp under its id", () -> Collections.min(stickerIds(board, pageId)) > 0);
			List<Long> ids = stickerIds(board, pageId);
			// Distinct ids catch one sticker stored twice, and the list size catches a stamp shown
			// twice, so together they demand n views with n different ids.
			assertEquals("stamps on the page " + ids, n, new HashSet<Long>(ids).size());
			assertEquals("stamps on the page " + ids, n, ids.size());
		}
	}

	/**
	 * The order a busy main thread gives after a post: the board's redraw of the stored sticker
	 * (BoardActivity$22) runs before the post's reply reaches the board (BoardActivity$35). Steps the
	 * main looper until that reply waits in it, waits for the redraw the store sends, and puts the
	 * reply behind it.
	 */
	private static void redrawBeforeReply() throws Exception {
		// One 30 second deadline covers both loops.
		long end = System.currentTimeMillis() + 30000;
		Message reply;
		// Runs the main looper one task at a time until a message with what 2 for a
		// BoardActivity$35 handler waits in the queue; when idle it sleeps, since that message
		// arrives from another thread.
		while ((reply = waiting(BoardActivity$35.class, 2)) == null && System.currentTimeMillis() < end) {
			if (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			} else {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
		}
		// Only sleeps here and never runs the looper, so the reply stays queued while the redraw
		// (what 0) arrives behind it.
		while (reply != null && waiting(BoardActivity$22.class, 0) == null && System.currentTimeMillis() < end) {
			Thread.sleep(5);
		}
		// Fails if either message did not appear before the deadline.
		assertTrue("the reply and the redraw on the main thread", reply != null && waiting(BoardActivity$22.class, 0) != null);
		Handler target = reply.getTarget();
		// Copies the reply, removes every queued message with its what from that handler,
		// including the original, and sends the copy to the tail, behind the redraw already
		// waiting.
		Message again = Message.obtain(reply);
		target.removeMessages(reply.what);
		target.sendMessage(again);
	}

	/** A message of the kind for a handler of the class that waits in the main looper, or null. */
	private static Message waiting(Class<? extends Handler> handler, int what) {
		// Walks the queue's private mMessages list through each message's next field, under the
		// queue's lock, and returns the first match in queue order.
		MessageQueue queue = Looper.getMainLooper().getQueue();
		synchronized (queue) {
			for (Message m = ReflectionHelpers.getField(queue, "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
				if (handler.isInstance(m.getTarget()) && m.what == what) {
					return m;
				}
			}
		}
		return null;
	}

	/**
	 * Collects the ids of the page's BaseStickerView children in child order, skips any other
	 * view, and returns an empty list for an empty page.
	 */
	private static List<Long> stickerIds(BoardActivity board, long pageId) {
		List<Long> ids = new ArrayList<Long>();
		ViewGroup layout = board.pageAdapter.getPageLayout(pageId);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof BaseStickerView) {
				ids.add(((BaseStickerView) layout.getChildAt(i)).getSticker().getId());
			}
		}
		return ids;
	}

	/**
	 * Searches depth first for a TextView whose whole text equals the given text; returns the
	 * first match, or null if there is none.
	 */
	private static TextView textView(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = textView(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A finger down and up on the view's centre. */
	static void tap(Activity activity, View view) {
		// Takes the centre of the view's on-screen rectangle as the point of both events.
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
		// Lets 20 ms of looper time pass between down and up, matching the up event's time of t +
		// 20.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
		// Drains the looper so click handlers posted by the up event have run on return.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
