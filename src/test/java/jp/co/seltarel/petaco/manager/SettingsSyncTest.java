/*
 * Checks what opening a board shows once the settings sync brings notices and an announcement: an
 * unlock notice enables a downloaded stamp set and shows the album, then the info notice and the
 * announcement appear in turn, and none of them come back at the next sync. With the server
 * stopped, a failed pull to refresh must show the announcement's message as a toast. A second test
 * gives the unlock a higher required app version and expects the update dialog, with the set still
 * locked. Dialogs are found through ShadowDialog's latest dialog, so each step waits for the next
 * kind to be showing.
 */
package jp.co.seltarel.petaco.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.dao.ItemsetStore;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.net.JsonReadableObject;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.dialog.AlbumDialog;
import jp.co.seltarel.petaco.ui.dialog.InfoDialog;
import jp.co.seltarel.petaco.ui.dialog.ItemDialog;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the board's settings sync (GET me since the last one) brings from the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsSyncTest {

	/**
	 * Id of the board signUpWithBoard created, passed to BoardActivity as board_id.
	 */
	private long boardId;

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
		// signUpWithBoard answers with the created board under "board".
		boardId = TestApp.signUpWithBoard("Home").getObject("board").getLong("id");
		// the sync that follows the creation takes what is new without showing it: notices are published after it
		TestApp.await("the sync after the creation", () -> TestApp.server.getRequests().contains("GET /v1/me"));
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	private BoardActivity openBoard() {
		// setup() takes the activity through create, start and resume, and opening the board
		// starts its settings sync.
		return Robolectric.buildActivity(BoardActivity.class, new Intent().putExtra("board_id", boardId)).setup().get();
	}

	private static Dialog next(final Class<? extends Dialog> kind) throws Exception {
		// The newest dialog must be both of the asked class and showing, since a dismissed dialog
		// stays the latest until another one appears.
		TestApp.await(kind.getSimpleName(), () -> kind.isInstance(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	private static void pullToRefresh(BoardActivity board) {
		View view = board.findViewById(R.id.board_refreshView);
		// The gesture runs down the middle of the view from y = 10 to 10 pixels above its bottom,
		// the pull that has to start a refresh.
		float x = view.getWidth() / 2f;
		long now = SystemClock.uptimeMillis();
		for (float[] step : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 200 },
				{ MotionEvent.ACTION_MOVE, view.getHeight() - 10 }, { MotionEvent.ACTION_UP, view.getHeight() - 10 } }) {
			// All events share one time stamp, and (int) step[0] turns the float back into the
			// MotionEvent action.
			MotionEvent event = MotionEvent.obtain(now, now, (int) step[0], x, step[1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			// Idling after each event lets the view handle it before the next one comes.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void boardSyncUnlocksTheSetShowsTheNoticeOnceAndTheCloseAnnouncement() throws Exception {
		// a stamp set downloaded earlier that its achievement still locks
		StickerPack set = new StickerPack(new JsonReadableObject(new JSONObject()
				.put("id", 7001).put("status", 1).put("version", 1).put("type", 2)));
		ItemsetStore.save(set);
		assertFalse(ItemManager.getInstance().getActiveItemSet(7001).isAvailable());
		// The unlock notice names set 7001 by id; the plain notice and the announcement are added
		// after it.
		TestApp.server.addNotice(new JSONObject().put("type", 2).put("unlocked", 1).put("title", "New stamps")
				.put("message", "Unlocked").put("itemset_ids", new org.json.JSONArray().put(7001)), true);
		TestApp.server.addNotice(new JSONObject().put("title", "Hello").put("text", "News of the week"), false);
		TestApp.server.setAnnouncement(new JSONObject().put("id", 5).put("type", 2).put("message", "Service ends soon"));

		openBoard();

		// The album comes first and the set is available once it shows; the InfoDialog for the
		// plain notice and then the ItemDialog for the announcement follow, each awaited after the
		// one before it is dismissed.
		next(AlbumDialog.class).dismiss();
		assertTrue(ItemManager.getInstance().getActiveItemSet(7001).isAvailable());
		next(InfoDialog.class).dismiss();
		next(ItemDialog.class).dismiss();

		// the next sync shows nothing again
		final boolean[] synced = new boolean[1];
		// The settingsUpdated event marks the end of the second sync.
		NotificationCenter.getInstance().addObserver(NotificationEvents.settingsUpdated, this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				synced[0] = true;
			}
		});
		BoardActivity board = openBoard();
		TestApp.await("the next sync", () -> synced[0]);
		// The latest dialog is still the dismissed ItemDialog, which shows that the second sync
		// opened no dialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof ItemDialog);

		// once the service has closed, a failed refresh shows the announcement's message
		TestApp.stopServer();
		// With the server stopped the refresh fails, and the toast must carry the announcement's
		// message.
		pullToRefresh(board);
		TestApp.await("the error toast", () -> ShadowToast.getLatestToast() != null);
		assertEquals("Service ends soon", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unlockForANewerAppAsksForTheUpdateInsteadOfTheAlbum() throws Exception {
		StickerPack set = new StickerPack(new JsonReadableObject(new JSONObject()
				.put("id", 7002).put("status", 1).put("version", 1).put("type", 2)));
		ItemsetStore.save(set);
		// app_required_version 99.0.0 is taken as newer than this app, so the unlock must not be
		// applied.
		TestApp.server.addNotice(new JSONObject().put("type", 2).put("unlocked", 1).put("app_required_version", "99.0.0")
				.put("itemset_ids", new org.json.JSONArray().put(7002)), true);

		openBoard();

		AlertDialog update = (AlertDialog) next(AlertDialog.class);
		// The update dialog is recognized by its message, R.string.message_update_dialog.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_update_dialog),
				Shadows.shadowOf(update).getMessage().toString());
		assertFalse(ItemManager.getInstance().getActiveItemSet(7002).isAvailable());
	}
}
