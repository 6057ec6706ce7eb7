/*
 * Drives finger editing on the board by sending synthetic touch events to the activity while
 * advancing the main looper's clock. touch keeps a running event time t. drag and dragFrom press
 * at a point, hold 300 ms so a long press starts edit mode, move in five steps and then lift. The
 * tests check several behaviours. A move and a resize must reach the server in one batched PUT
 * through the background worker. The trash must delete a memo but only unpin a schedule. A memo
 * trashed in the middle of its post must be deleted once stored. A failed post must be retried
 * from its mark. Closing the screen must flush changes in a foreground service. runStartedService
 * is static so other tests can run the worker.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.service.BackgroundWorkerService;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Editing stickers on the board with the finger: a long press starts edit mode,
 * drags move and resize, the trash deletes, a failed post is retried, and the background worker
 * sends the queued changes.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerEditTest {

	/**
	 * Holds the event time of the last touch sent. dragFrom and the retry tap reset it from
	 * uptime, and touch adds 20 ms per event.
	 */
	private long t;

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/**
	 * idleFor advances the paused main looper's clock and runs the timed callbacks that fall due,
	 * such as a view's long-press check.
	 */
	private static void idle(long millis) {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private void touch(BoardActivity activity, int action, float x, float y) {
		// Each event is stamped 20 ms after the previous one, and the looper is then advanced by
		// the same 20 ms, so event times and view timers stay in step.
		t += 20;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		idle(20);
	}

	/** Presses on the view's centre (long enough to start editing) and drags the finger by dx, dy. */
	private void drag(BoardActivity activity, View view, float dx, float dy) {
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		dragFrom(activity, r.exactCenterX(), r.exactCenterY(), dx, dy);
	}

	private void dragFrom(BoardActivity activity, float x, float y, float dx, float dy) {
		t = SystemClock.uptimeMillis();
		touch(activity, MotionEvent.ACTION_DOWN, x, y);
		// Together with the 20 ms the DOWN already idled, the finger rests 320 ms before moving;
		// drag relies on this being long enough to start editing.
		idle(300);
		// The move happens in five equal steps: with dx of 40 the finger passes x+8, x+16, x+24,
		// x+32 and x+40.
		for (int i = 1; i <= 5; i++) {
			touch(activity, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5);
		}
		touch(activity, MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** Runs the service the screen started, as the system would. */
	static void runStartedService() {
		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BackgroundWorkerService.class.getName(), intent.getComponent().getClassName());
		// The service runs with flags 0 and start id 1, as a single start from the system would.
		Robolectric.buildService(BackgroundWorkerService.class, intent).create().startCommand(0, 1);
	}

	@Test
	public void movesAndResizesSticker() throws Exception {
		TestApp.startServer();
		// The page, with its board id and its own id, is read from the sign-up reply.
		CommonReadableObject page = TestApp.signUpWithBoard("Home").getObject("pages").getArray("pages").getObjectAt(0);
		long boardId = page.getLong("board_id"), pageId = page.getLong("id");
		long id = BoardActivityTest.postMemo(boardId, pageId, "milk");
		BoardActivity activity = BoardActivityTest.open(boardId);
		TestApp.await("the sticker", () -> BoardActivityTest.find(activity, pageId, "milk") != null);
		BaseStickerView view = BoardActivityTest.find(activity, pageId, "milk");
		JSONObject before = new JSONObject(TestApp.server.getSticker(boardId, id).getString("meta"));

		drag(activity, view, 40, 60);
		assertTrue(activity.check());
		// then the handle at the bottom right corner, shown in edit mode, resizes it
		Rect r = new Rect();
		// The handle only shows in edit mode, so this drag must come after the move above.
		view.getContentHandleView().getGlobalVisibleRect(r);
		dragFrom(activity, r.exactCenterX(), r.exactCenterY(), 30, 30);

		// the commit timer (1.5 s) starts the background worker, which sends both changes at once
		Thread.sleep(1600);
		idle(100);
		runStartedService();
		TestApp.await("the stored change", () -> TestApp.server.getSticker(boardId, id).getString("meta").contains("scale_x"));
		JSONObject after = new JSONObject(TestApp.server.getSticker(boardId, id).getString("meta"));
		// Positions are stored as fractions of the page (other tests place stickers at 0.5), so
		// each must grow by more than a tenth of the page.
		assertTrue(after.getDouble("x") > before.getDouble("x") + 0.1);
		assertTrue(after.getDouble("y") > before.getDouble("y") + 0.1);
		// A scale above 1.2 comes from the 30-pixel drag on the corner handle.
		assertTrue(after.getDouble("scale_x") > 1.2);
		// Exactly one batched PUT proves the move and the resize were sent together.
		assertEquals(1, Collections.frequency(TestApp.server.getRequests(), "PUT /v1/board/" + boardId + "/stickers"));
	}

	/** Drags the sticker onto the trash and confirms. */
	private void dropInTrash(BoardActivity activity, BaseStickerView view) {
		Rect from = new Rect(), trash = new Rect();
		view.getGlobalVisibleRect(from);
		activity.findViewById(R.id.board_pageContainer).getGlobalVisibleRect(trash);
		// The drag offset is the trash centre minus the sticker centre, so the finger lifts over
		// the middle of the page container.
		drag(activity, view, trash.exactCenterX() - from.exactCenterX(), trash.exactCenterY() - from.exactCenterY());
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The delete confirmation must show its message before it is accepted.
		assertEquals(activity.getString(R.string.board_dialog_confirm_deletesticker_message), Shadows.shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(100);
	}

	@Test
	public void trashRemovesMemoAndUnpinsSchedule() throws Exception {
		TestApp.startServer();
		CommonReadableObject page = TestApp.signUpWithBoard("Home").getObject("pages").getArray("pages").getObjectAt(0);
		long boardId = page.getLong("board_id"), pageId = page.getLong("id");
		long memo = BoardActivityTest.postMemo(boardId, pageId, "milk");
		Sticker schedule = new Sticker();
		schedule.setPageId(pageId);
		schedule.setType(ContentType.SCHEDULE.getFlags());
		schedule.setContent("dentist");
		schedule.setMeta(new JSONObject("{\"x\":0.6,\"y\":0.6,\"width\":100,\"height\":100}"));
		// The time is in epoch seconds, with the event ending an hour (3600 s) later.
		int at = (int) (System.currentTimeMillis() / 1000);
		schedule.setAttachment(new JSONObject().put("event_at", at).put("event_end", at + 3600));
		// The schedule is created through the API directly, with a position set in its meta, so it
		// shows on the page next to the memo.
		long event = TestApp.call(cb -> ServerApi.getInstance().createSticker(cb, boardId, schedule)).getObject("sticker").getLong("id");
		BoardActivity activity = BoardActivityTest.open(boardId);
		TestApp.await("the stickers", () -> BoardActivityTest.find(activity, pageId, "milk") != null
				&& BoardActivityTest.find(activity, pageId, "dentist") != null);

		dropInTrash(activity, BoardActivityTest.find(activity, pageId, "milk"));
		TestApp.await("the memo deleted", () -> (TestApp.server.getSticker(boardId, memo).getInt("status") & 1) == 1);
		TestApp.await("the memo gone from the page", () -> BoardActivityTest.find(activity, pageId, "milk") == null);

		dropInTrash(activity, BoardActivityTest.find(activity, pageId, "dentist"));
		// A schedule dropped in the trash keeps its row: page_id becomes null and the deleted bit
		// stays 0.
		TestApp.await("the schedule unpinned", () -> TestApp.server.getSticker(boardId, event).isNull("page_id"));
		assertEquals(0, TestApp.server.getSticker(boardId, event).getInt("status") & 1);
		TestApp.await("the schedule gone from the page", () -> BoardActivityTest.find(activity, pageId, "dentist") == null);
	}

	@Test
	public void trashDuringPostDeletesStoredMemo() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("Home").getObject("board").getLong("id");
		BoardActivity activity = BoardScreen.open(boardId);
		long pageId = activity.pageAdapter.getCurrentPageItem().getId();
		Activity editor = BoardScreen.pick(activity, MenuItem2.MENU_MEMO);
		((EditText) editor.findViewById(R.id.memo_sticker_edit_text_input)).setText("milk");
		editor.findViewById(R.id.keyboard_done_button).performClick();
		synchronized (TestApp.server) { // the post's reply waits until the memo is in the trash
			BoardScreen.returnResult(activity, editor);
			assertTrue(BoardActivityTest.find(activity, pageId, "milk").getSticker().getId() < 0);
			// The memo is trashed while its post is still pending, so it only has its temporary
			// negative id.
			dropInTrash(activity, BoardActivityTest.find(activity, pageId, "milk"));
		}
		// After the lock is released, the test busy-waits on the request log until the post has
		// reached the server.
		while (!TestApp.server.getRequests().contains("POST /v2/board/" + boardId + "/sticker")) {
			Thread.sleep(10);
		}
		synchronized (TestApp.server) { // a delete's reply waits until the stored copy has popped in
			// The stored copy shows on the page once the post's reply lands. The 400 ms idle then
			// runs the page's follow-up work while any delete reply is still held.
			TestApp.await("the stored copy", () -> BoardActivityTest.find(activity, pageId, "milk") != null);
			idle(400);
		}
		// Exactly one stored sticker must exist on the server, and it must carry the deleted bit.
		TestApp.await("the stored memo deleted", () -> TestApp.server.getStickers(boardId).length() == 1
				&& (TestApp.server.getStickers(boardId).getJSONObject(0).getInt("status") & 1) == 1);
		TestApp.await("the memo gone from the page", () -> {
			// The test idles inside the poll because page updates run on the paused main looper.
			idle(100);
			return BoardActivityTest.find(activity, pageId, "milk") == null;
		});
	}

	@Test
	public void retriesFailedPost() throws Exception {
		TestApp.startServer();
		CommonReadableObject page = TestApp.signUpWithBoard("Home").getObject("pages").getArray("pages").getObjectAt(0);
		long boardId = page.getLong("board_id"), pageId = page.getLong("id");
		BoardActivity activity = BoardActivityTest.open(boardId);
		Sticker memo = new Sticker();
		memo.setPageId(pageId);
		memo.setType(ContentType.MEMO.getFlags());
		memo.setContent("call mom");
		memo.setMeta(new JSONObject("{\"x\":0.5,\"y\":0.5,\"width\":100,\"height\":100}"));
		memo.setAttachment(new JSONObject());
		ArrayList<Sticker> list = new ArrayList<Sticker>();
		list.add(memo);
		// the server refuses the post once
		TestApp.server.failNext("/sticker", -500);
		// The sticker list is handed to the board as an activity result, skipping the editor
		// screen.
		activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("stickers", list));
		idle(400);
		// the user taps the sticker once it shows the failed mark
		TestApp.await("the failed mark", () -> showsFailedMark(BoardActivityTest.find(activity, pageId, "call mom")));

		BaseStickerView view = BoardActivityTest.find(activity, pageId, "call mom");
		Rect r = new Rect();
		view.getGlobalVisibleRect(r);
		t = SystemClock.uptimeMillis();
		// DOWN and UP only 20 ms apart make a tap, not a long press.
		touch(activity, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY());
		touch(activity, MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY());
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.past_error_dialog_message), Shadows.shadowOf(retry).getMessage().toString());
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// the page then shows the posted sticker (a redraw of its stored copy may have taken the tapped view's place)
		TestApp.await("the posted sticker", () -> BoardActivityTest.find(activity, pageId, "call mom") != null
				&& BoardActivityTest.find(activity, pageId, "call mom").getSticker().getId() > 0);
		// The sticker is looked up again because the tapped view may have been replaced.
		BaseStickerView posted = BoardActivityTest.find(activity, pageId, "call mom");
		assertFalse(showsFailedMark(posted));
		assertEquals("call mom", TestApp.server.getSticker(boardId, posted.getSticker().getId()).getString("content"));
	}

	/** Whether the view shows the retry icon that marks a sticker whose post failed. */
	private static boolean showsFailedMark(View view) {
		// The retry icon is recognised by the drawable resource its image was created from.
		if (view instanceof ImageView && ((ImageView) view).getDrawable() != null
				&& Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == R.drawable.retry) {
			return true;
		}
		// Searches the view's children depth first, stopping at the first match.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (showsFailedMark(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void closingScreenFlushesInBackground() throws Exception {
		TestApp.startServer();
		CommonReadableObject page = TestApp.signUpWithBoard("Home").getObject("pages").getArray("pages").getObjectAt(0);
		long boardId = page.getLong("board_id"), pageId = page.getLong("id");
		long id = BoardActivityTest.postMemo(boardId, pageId, "milk");
		ActivityController<BoardActivity> controller = Robolectric.buildActivity(BoardActivity.class,
				new Intent().putExtra("board_id", boardId)).setup();
		BoardActivity activity = controller.get();
		TestApp.await("the sticker", () -> activity.pageAdapter != null && BoardActivityTest.find(activity, pageId, "milk") != null);
		drag(activity, BoardActivityTest.find(activity, pageId, "milk"), 50, 0);
		// Closing the screen through its lifecycle leaves the dragged sticker's change unsent, so
		// the flush must happen in the service.
		controller.pause().stop().destroy();

		Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// The flush service must be started in foreground mode.
		assertTrue(intent.getBooleanExtra("foreground", false));
		// The service runs with flags 0 and start id 1, the id it must stop itself under.
		BackgroundWorkerService service = Robolectric.buildService(BackgroundWorkerService.class, intent).create().startCommand(0, 1).get();
		TestApp.await("the stored position", () -> new JSONObject(TestApp.server.getSticker(boardId, id).getString("meta")).getDouble("x") > 0.35);
		// it ran in the foreground under its start id, and both ended once the flush was answered
		TestApp.await("the service stopped", () -> Shadows.shadowOf(service).isStoppedBySelf());
		// The foreground notification must use id 1.
		assertEquals(1, Shadows.shadowOf(service).getLastForegroundNotificationId());
		assertTrue(Shadows.shadowOf(service).isForegroundStopped());
	}
}
