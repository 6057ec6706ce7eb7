/*
 * Drives the board screen under Robolectric against the backend replacement that each test starts
 * through TestApp, after signing up a user whose board comes with one page. The static helpers do
 * several jobs: they post memos straight to the backend, look up sticker views in a page's layout,
 * synthesize touch swipes, draw the screen and open it. BoardArrivalTest reuses these helpers.
 * Work on the screen finishes asynchronously, so results are awaited with TestApp.await rather
 * than a fixed delay, and the backend is stopped after each test.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.backend.PetacoServer;
import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;
import jp.co.seltarel.petaco.util.DialogUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The board screen: a board with pages and stickers on the backend replacement,
 * opened, swiped, refreshed, a page added and a page's settings changed.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardActivityTest {

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/**
	 * Creates a memo sticker on the given page through ServerApi. TestApp.call blocks until the
	 * backend answers, and the method returns the new sticker's id from the reply's sticker
	 * object.
	 */
	static long postMemo(long boardId, long pageId, String text) throws Exception {
		Sticker sticker = new Sticker();
		sticker.setPageId(pageId);
		sticker.setType(ContentType.MEMO.getFlags());
		sticker.setContent(text);
		// This is the same placement meta (x, y, width and height) that BoardMenusTest.sticker
		// gives every sticker it builds.
		sticker.setMeta(new JSONObject("{\"x\":0.3,\"y\":0.3,\"width\":100,\"height\":100}"));
		sticker.setAttachment(new JSONObject());
		return TestApp.call(cb -> ServerApi.getInstance().createSticker(cb, boardId, sticker)).getObject("sticker").getLong("id");
	}

	/** The sticker view showing the text on the page, or null. */
	static BaseStickerView find(BoardActivity activity, long pageId, String text) {
		// A page that has no layout yet gives null here. The loop condition turns that into a null
		// result, so callers can keep polling instead of failing.
		ViewGroup layout = activity.pageAdapter.pageLayouts.get(pageId);
		for (int i = 0; layout != null && i < layout.getChildCount(); i++) {
			View child = layout.getChildAt(i);
			// Only direct children of the page layout are checked. The first sticker view whose
			// content equals the text exactly is returned.
			if (child instanceof BaseStickerView && text.equals(((BaseStickerView) child).getSticker().getContent())) {
				return (BaseStickerView) child;
			}
		}
		return null;
	}

	/** Drags a finger across the board: direction -1 swipes to the left, 1 downwards. */
	static void swipe(BoardActivity activity, int direction) {
		View pager = activity.stickerPager;
		int[] at = new int[2];
		pager.getLocationInWindow(at);
		// A left swipe starts 90% of the way across, so its 80% drag stays on the pager; a
		// downward swipe starts mid-width. Both start 30% of the way down. For a 1000 by 2000
		// pager at the origin, a left swipe goes down at (900, 600) and lifts at (100, 600).
		float x = at[0] + pager.getWidth() * (direction < 0 ? 0.9f : 0.5f), y = at[1] + pager.getHeight() * 0.3f;
		long t = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, 20 ms apart, give the drag a path and a speed. A left swipe moves 8% of the
		// width per step and a downward swipe 5% of the height, so step 10 lands where the final
		// up event lifts.
		for (int i = 1; i <= 10; i++) {
			float dx = direction < 0 ? -pager.getWidth() * 0.08f * i : 0, dy = direction > 0 ? pager.getHeight() * 0.05f * i : 0;
			activity.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
			// Idling after each move lets callbacks posted by the touch handling run between
			// events.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		float dx = direction < 0 ? -pager.getWidth() * 0.8f : 0, dy = direction > 0 ? pager.getHeight() * 0.5f : 0;
		activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		// One second of looper time lets the animations and callbacks started by the release
		// finish before the caller checks the result.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Draws the screen once, as the display does (scrolling views move on in computeScroll). */
	static void draw(BoardActivity activity) {
		View root = activity.getWindow().getDecorView();
		// Drawing into a throwaway bitmap the size of the decor view runs the draw pass of the
		// whole view tree once.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static BoardActivity open(long boardId) throws Exception {
		BoardActivity activity = Robolectric.buildActivity(BoardActivity.class,
				new Intent().putExtra("board_id", boardId)).setup().get();
		// pageAdapter may still be null when setup returns, so the helper waits until the pages
		// are in place.
		TestApp.await("the pager", () -> activity.pageAdapter != null);
		return activity;
	}

	/** The text of the page title shown on the current page. */
	static String title(BoardActivity activity) {
		// The layout is looked up by the id of the adapter's current page, so this reads the title
		// inside the page shown now.
		ViewGroup layout = activity.pageAdapter.getPageLayout(activity.pageAdapter.getCurrentPageItem().getId());
		return ((TextView) layout.findViewById(R.id.board_title)).getText().toString();
	}

	@Test
	public void opensBoardSwipesAndRefreshes() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("Home").getObject("board").getLong("id");
		Board page = new Board();
		page.setName("Second");
		// The second page is created on the backend before the screen opens, so the screen's first
		// load has to bring that page and its memo.
		long page2 = TestApp.call(cb -> ServerApi.getInstance().createPage(cb, boardId, page)).getObject("page").getLong("id");
		postMemo(boardId, page2, "milk");
		BoardActivity activity = open(boardId);
		TestApp.await("the sticker", () -> find(activity, page2, "milk") != null);
		assertEquals("milk", ((TextView) find(activity, page2, "milk").findViewById(R.id.partial_editsticker_tweet_text)).getText().toString());
		// The count is three for a board with two pages. The adapter holds one more item than the
		// board has pages, and that extra item is the layout with the add-page button that
		// addsPageOnLastPage clicks.
		assertEquals(3, activity.pageAdapter.getCount());
		assertEquals(0, activity.stickerPager.getCurrentItem());

		// One left swipe moves from the first page to the second.
		swipe(activity, -1);
		assertEquals(1, activity.stickerPager.getCurrentItem());
		assertEquals("Second", title(activity));

		// This memo is posted on the backend while the screen is open, so only a refresh can bring
		// it in.
		postMemo(boardId, page2, "eggs");
		// The downward drag refreshes the board, and the memo posted meanwhile then appears.
		swipe(activity, 1);
		TestApp.await("the sticker added meanwhile", () -> find(activity, page2, "eggs") != null);
	}

	@Test
	@Config(qualifiers = "ja")
	public void addsPageOnLastPage() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("Home").getObject("board").getLong("id");
		BoardActivity activity = open(boardId);
		// On a board with one page, the item after it is the add-page layout, which is kept under
		// the id -99999L.
		swipe(activity, -1);
		assertEquals(1, activity.stickerPager.getCurrentItem());
		// The view tagged main_add_plus opens the dialog that asks for the new page's name.
		activity.pageAdapter.getPageLayout(-99999L).findViewWithTag("main_add_plus").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.board_name)).setText("Shopping");
		dialog.findViewById(R.id.dialog_ok).performClick();
		// The new page is inserted before the add item, so it sits at index 1 and the count goes
		// from 2 to 3.
		TestApp.await("the new page", () -> activity.pageAdapter.getCount() == 3);
		assertEquals("Shopping", activity.pageAdapter.getPageRepository().getPageAt(1).getName());
		assertEquals("Shopping", TestApp.server.getPages(boardId).getJSONObject(1).getString("name"));

		// past the page limit the server refuses and the alert says so (an alert an earlier test left
		// open would hold it back)
		DialogUtil.dismissAlert();
		// maxPages is a static of the backend replacement, so it is put back to 30 in finally. If
		// it were left at 2, later tests in the same run would be refused pages too.
		PetacoServer.maxPages = 2;
		try {
			// After the addition, the add item is at index 2, one swipe further on.
			swipe(activity, -1);
			activity.pageAdapter.getPageLayout(-99999L).findViewWithTag("main_add_plus").performClick();
			Dialog second = ShadowDialog.getLatestDialog();
			((EditText) second.findViewById(R.id.board_name)).setText("More");
			second.findViewById(R.id.dialog_ok).performClick();
			// The refusal comes back asynchronously, so the alert is polled for instead of being
			// read at once.
			TestApp.await("the alert", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals(activity.getString(R.string.alert_you_can_add_up_to_x_pages),
					Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			PetacoServer.maxPages = 30;
		}
		// The refused page is not added on screen either: there are still two pages plus the add
		// item.
		assertEquals(3, activity.pageAdapter.getCount());
	}

	@Test
	public void renamesPageInSettings() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("Home").getObject("board").getLong("id");
		BoardActivity activity = open(boardId);
		// The toggle button opens the bottom menu, whose items are clicked only after the loop
		// below.
		activity.findViewById(R.id.bottom_menu_toggle_button).performClick();
		// the menu slides open over a few frames
		for (int i = 0; i < 3; i++) {
			// Advancing the clock alone is not enough, because the menu moves on only when drawn.
			// Each of the three rounds therefore also draws the screen.
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			draw(activity);
		}
		// This bottom-menu button opens the current page's settings dialog, which has a name field
		// and a background spinner.
		activity.findViewById(R.id.bottom_menu_stamp_phototab_button).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.board_name)).setText("Todo");
		((Spinner) dialog.findViewById(R.id.board_background_selector)).setSelection(BackgroundType.values().length - 1);
		dialog.findViewById(R.id.dialog_ok).performClick();
		// The save finishes asynchronously, so the test waits until both the backend's first page
		// and the on-screen title show the new name.
		TestApp.await("the stored page", () -> "Todo".equals(TestApp.server.getPages(boardId).getJSONObject(0).optString("name"))
				&& "Todo".equals(title(activity)));
		BackgroundType last = BackgroundType.values()[BackgroundType.values().length - 1];
		// The background is stored as the type's id inside the page's meta, which is a JSON
		// string, so the meta is parsed before the id is read.
		assertEquals(last.getId(), new JSONObject(TestApp.server.getPages(boardId).getJSONObject(0).getString("meta")).getInt("background"));
	}
}
