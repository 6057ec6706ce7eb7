/*
 * Covers the memo editor reached from the board's plus menu, under the ja resource qualifier.
 * addMemoSticker types text, picks item 2 in the stamp drawer and the third font, then confirms.
 * It checks the server's content, meta and page id, and that the board can look the sticker up by
 * the server's id. It also checks that the board has sized the memo's text above 8 px.
 * emptyMemoIsRefused confirms that an empty memo keeps the editor open behind a dialog. clickItem
 * and findItem locate drawer cells by the Sticker2 held in their view tag.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.widget.EditText;

import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.manager.FontManager;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.ui.widget.AutoResizeTextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Plus menu -> memo -> text, style and font -> the sticker is on the page and on the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "ja")
public class MemoStickerEditActivityTest {

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	@Test
	public void addMemoSticker() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("memo").getObject("board").getLong("id");
		FontManager.getInstance().onComplete(); // fonts of the language now set
		BoardActivity board = BoardScreen.open(boardId);
		MemoStickerEditActivity editor = (MemoStickerEditActivity) BoardScreen.pick(board, MenuItem2.MENU_MEMO);

		((EditText) editor.findViewById(R.id.memo_sticker_edit_text_input)).setText("milk and eggs");
		editor.findViewById(R.id.stamp_select_button).performClick();
		// Item id 2 is the style the server is later expected to record as meta.style.
		clickItem(editor.findViewById(R.id.stamp_drawer), 2L);
		editor.findViewById(R.id.font_select_button).performClick();
		View fonts = editor.findViewById(R.id.font_select_drawer_container);
		((android.view.ViewGroup) ((android.view.ViewGroup) fonts).getChildAt(0)).getChildAt(2).performClick();
		// With text present, confirming lets the editor finish with its result (compare
		// emptyMemoIsRefused, where it stays open).
		editor.findViewById(R.id.keyboard_done_button).performClick();
		BoardScreen.returnResult(board, editor);

		TestApp.await("the post", () -> TestApp.server.getStickers(boardId).length() == 1);
		JSONObject posted = TestApp.server.getStickers(boardId).getJSONObject(0);
		assertEquals("milk and eggs", posted.getString("content"));
		// meta is stored as a JSON string, so it is parsed separately from the sticker.
		JSONObject meta = new JSONObject(posted.getString("meta"));
		assertEquals(2L, meta.getLong("style"));
		assertEquals(2, meta.getInt("font"));
		// The memo must land on the page the board was showing when the menu was opened.
		assertEquals(board.pageAdapter.getCurrentPageItem().getId(), posted.getLong("page_id"));
		// Waits until the board's AppManager can find the sticker under the id the server gave it.
		TestApp.await("the server's id", () -> board.getAppManager().getSticker(posted.getLong("id")) != null);
		// the memo's text on the board grows past 8 px to fill its note
		assertTrue(BoardScreen.find(board.pageAdapter.getPageLayout(posted.getLong("page_id")), AutoResizeTextView.class).getTextSize() > 8);
	}

	@Test
	public void emptyMemoIsRefused() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("memo").getObject("board").getLong("id");
		MemoStickerEditActivity editor = (MemoStickerEditActivity) BoardScreen.pick(BoardScreen.open(boardId), MenuItem2.MENU_MEMO);
		// Nothing was typed, so the confirm must be refused.
		editor.findViewById(R.id.keyboard_done_button).performClick();
		assertFalse(editor.isFinishing());
		// The refusal shows as a dialog while the editor keeps running.
		assertNotNull(ShadowDialog.getLatestDialog());
	}

	/** Clicks the drawer's grid cell that shows the item. */
	static void clickItem(View view, long itemId) {
		// Idles the main looper for 500 ms first so the drawer has laid out and bound its grid
		// cells before the search.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		View cell = findItem(view, itemId);
		assertNotNull("item " + itemId + " in the drawer", cell);
		cell.performClick();
	}

	/**
	 * Depth-first search for the first view whose tag is a Sticker2 with that id, parent before
	 * children; returns null when nothing matches, which clickItem turns into an assertion
	 * failure.
	 */
	private static View findItem(View view, long itemId) {
		if (view.getTag() instanceof Sticker2 && ((Sticker2) view.getTag()).getId() == itemId) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findItem(group.getChildAt(i), itemId);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
