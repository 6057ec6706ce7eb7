/*
 * Opens a board whose second member was added on the backend after sign-up. It then checks the
 * member rows in the drawer and the suggestion that follows a first post. BoardScreen.open and
 * BoardMenusTest.sticker are shared helpers, and the backend is stopped after each test.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.activity.settings.BoardEditActivity;
import jp.co.seltarel.petaco.ui.dialog.SuggestionDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A board a second member joined since the app last saw it: its drawer and the second-board suggestion. */
@RunWith(RobolectricTestRunner.class)
public class BoardMembersTest {

	long boardId;
	long memberId;
	BoardActivity activity;

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/** The user's board, joined by Hanako through the backend, opened once its fetch has brought her. */
	void openBoard() throws Exception {
		TestApp.startServer();
		boardId = TestApp.signUpWithBoard("Family").getObject("board").getLong("id");
		// Logging in with a name gives the user the display name that the drawer is expected to
		// list first.
		TestApp.call(cb -> UserSettings.getInstance().login(cb, "Taro", null));
		memberId = TestApp.server.addMember(boardId, "Hanako");
		activity = BoardScreen.open(boardId);
		// Until the screen's fetch brings the new member, the member list holds only the user.
		TestApp.await("the join", () -> activity.boardManager.getMemberList().size() == 2);
	}

	/** The names the drawer's member rows show. */
	List<String> shownNames() {
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = activity.boardListView;
		// Measuring the list and laying it out by hand at 600 by 2000 makes it create row views
		// for its items before they are read.
		list.measure(0, 0);
		list.layout(0, 0, 600, 2000);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = (TextView) list.getChildAt(i).findViewById(R.id.text);
			// Rows without a text view are skipped, so only member rows give names.
			if (name != null) {
				names.add(name.getText().toString());
			}
		}
		return names;
	}

	@Test
	public void drawerListsTheJoinedMemberAndDropsTheRemovedOne() throws Exception {
		openBoard();
		activity.drawerLayout.openDrawer(Gravity.RIGHT, false);
		assertEquals(Arrays.asList("Taro", "Hanako"), shownNames());
		// edit mode: Hanako's remove button, then OK
		activity.findViewById(R.id.board_filter_usersText).performClick();
		// The adapter's row for item 1, the added member, is built fresh to reach its pick button.
		// The dialog that button opens is confirmed with the positive button.
		activity.listAdapter.getView(1, null, activity.boardListView).findViewById(R.id.pickButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends once the backend has dropped the membership and the screen's list is down
		// to one member.
		TestApp.await("the kick", () -> TestApp.server.getMembership(boardId, memberId) == null
				&& activity.boardManager.getMemberList().size() == 1);
		assertEquals(Arrays.asList("Taro"), shownNames());
	}

	@Test
	public void suggestsASecondBoardAfterAPost() throws Exception {
		openBoard();
		Sticker memo = BoardMenusTest.sticker(ContentType.MEMO, "first", "{}");
		memo.setPageId(activity.pageAdapter.getCurrentPageItem().getId());
		// a fresh install: the review and recommend prompts are not due, the second-board one is
		activity.onActivityResult(1001, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("stickers", new ArrayList<Sticker>(Arrays.asList(memo))));
		// 300 ms lets the post and the screen's follow-up steps run before the test polls for the
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		TestApp.await("the suggestion", () -> ShadowDialog.getLatestDialog() instanceof SuggestionDialog);
		Dialog suggestion = ShadowDialog.getLatestDialog();
		// The suggestion's button is expected to start BoardEditActivity.
		suggestion.findViewById(R.id.edit_image_btn).performClick();
		assertEquals(BoardEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
