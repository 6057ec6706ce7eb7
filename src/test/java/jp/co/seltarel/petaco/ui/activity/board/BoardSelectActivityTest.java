/*
 * Follows a plain-text share end to end against the test server. The share screen lists boards,
 * and a tap on the board's cover starts a page picker. Picking the page opens the board, which
 * starts the memo editor prefilled with the shared text, and the editor's done button posts the
 * memo. Robolectric records each hand-off as a started intent, and the test rebuilds the next
 * activity from it by hand, advancing the main looper between steps.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.model.ChatRoom;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A text shared from another app becomes a memo on the board and page the user picks. */
@RunWith(RobolectricTestRunner.class)
public class BoardSelectActivityTest {

	@After
	public void tearDown() {
		// Runs after every test, so the server stops even when an assertion fails.
		TestApp.stopServer();
	}

	@Test
	public void sharedTextIsPostedAsAMemoOnThePagePicked() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("Groceries").getObject("board").getLong("id");
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_SUBJECT, "Market").putExtra(Intent.EXTRA_TEXT, "bread");
		BoardSelectActivity select = Robolectric.buildActivity(BoardSelectActivity.class, send).setup().visible().get();

		// the user swipes to the board's cover and taps it
		int index = 0;
		// Finds the new board's position among the listed boards; if the board is absent, the
		// index runs past the list and get throws.
		while (((ChatRoom) select.dataList.get(index)).getId() != boardId) {
			index++;
		}
		select.viewPager.setCurrentItem(index, false);
		// Lets the pager lay out the covers for the chosen position before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < select.viewPager.getChildCount(); i++) {
			ViewGroup cover = (ViewGroup) select.viewPager.getChildAt(i);
			// The pager may hold neighbouring covers too, so the test clicks the one whose first
			// child shows the board's title.
			if ("Groceries".equals(((TextView) cover.getChildAt(0)).getText().toString())) {
				cover.performClick();
			}
		}
		ShadowActivity.IntentForResult pick = shadowOf(select).getNextStartedActivityForResult();
		assertEquals(PageSelectActivity.class.getName(), pick.intent.getComponent().getClassName());

		PageSelectActivity pages = Robolectric.buildActivity(PageSelectActivity.class, pick.intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Waits until the new board's grid shows exactly one page.
		TestApp.await("the pages", () -> pages.pageGridView != null && pages.pageGridView.getChildCount() == 1);
		pages.pageGridView.performItemClick(pages.pageGridView.getChildAt(0), 0, 0);
		Intent open = shadowOf(pages).getNextStartedActivity();
		assertEquals(boardId, open.getLongExtra("board_id", 0));

		// the board opens the memo editor with the text; the user posts it
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class, open).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent edit = shadowOf(board).peekNextStartedActivityForResult().intent;
		assertEquals(MemoStickerEditActivity.class.getName(), edit.getComponent().getClassName());
		MemoStickerEditActivity editor = Robolectric.buildActivity(MemoStickerEditActivity.class, edit).setup().get();
		// The subject and text are joined with a line break: "Market" and "bread" give
		// "Market\nbread".
		assertEquals("Market\nbread", ((EditText) editor.findViewById(R.id.memo_sticker_edit_text_input)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		editor.findViewById(R.id.keyboard_done_button).performClick();
		BoardScreen.returnResult(board, editor);

		TestApp.await("the post", () -> TestApp.server.getStickers(boardId).length() == 1);
		JSONObject posted = TestApp.server.getStickers(boardId).getJSONObject(0);
		assertEquals("Market\nbread", posted.getString("content"));
	}
}
