/*
 * Drives the board list screen under Robolectric against the test server that TestApp starts
 * before and stops after each test. One test seeds an announcement and a board, then checks the
 * banner text, the link the banner opens, and that tapping the board's cover starts BoardActivity
 * with its id and finishes the list. The other taps the last cover, the plus, fills in
 * BoardEditActivity with a name and a palette colour, and checks both the invite screen it opens
 * and the board the server stored. Both tests use showCover to find the page view at a pager
 * position.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.model.ChatRoom;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.board.InviteActivity;
import jp.co.seltarel.petaco.ui.activity.board.SourceScreen;
import jp.co.seltarel.petaco.ui.widget.boardcover.BoardCoverPlusView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The board list (the menu screen), creating a board from its "+" cover. */
@RunWith(RobolectricTestRunner.class)
public class BoardListActivityTest {

	@Before
	public void setUp() throws Exception {
		// Every TestApp call in the tests talks to this server, so it has to be running before any
		// test body starts.
		TestApp.startServer();
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/** Swipes the pager to the position and returns the cover shown there. */
	private static View showCover(BoardListActivity list, int position) {
		// Passing false moves the pager at once, without scrolling. Idling the main looper then
		// lets the adapter lay out the pages around the new position before its children are
		// searched.
		list.viewPager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager's children are only the pages it keeps alive, in no fixed order, so each child
		// is matched by its content rather than taken by index.
		for (int i = 0; i < list.viewPager.getChildCount(); i++) {
			View cover = list.viewPager.getChildAt(i);
			// Only the last adapter position holds the plus cover, so for that position any
			// BoardCoverPlusView matches.
			boolean plus = position == list.pagerAdapter.getCount() - 1;
			// The conditional binds looser than &&, so the name check belongs only to the false
			// branch. A board cover matches when its first child's text equals the board's display
			// name.
			if (plus ? cover instanceof BoardCoverPlusView : !(cover instanceof BoardCoverPlusView)
					&& ((TextView) ((ViewGroup) cover).getChildAt(0)).getText().toString()
							.equals(list.boardList.get(position).getDisplayName())) {
				return cover;
			}
		}
		// Reached when no laid-out page matches, for example for a position outside the adapter.
		throw new AssertionError("no cover at " + position);
	}

	@Test
	public void listShowsTheBoardsAndTheAnnouncementAndOpensABoard() throws Exception {
		// The button's url is what the banner's click must open.
		TestApp.server.setAnnouncement(new JSONObject().put("id", System.currentTimeMillis()).put("message", "Maintenance tonight")
				.put("button", new JSONObject().put("text", "More").put("url", "http://localhost/news")));
		// signUpWithBoard returns the server's answer, and the new board's id is read from its
		// board object.
		long boardId = TestApp.signUpWithBoard("Kitchen").getObject("board").getLong("id");
		// the settings sync that follows the board's creation brings the announcement
		TestApp.await("the announcement", () -> AnnounceManager.getInstance().getAnnounceMessage() != null);
		// The list is built only after the announcement has arrived, so the banner has its text
		// when the activity sets up.
		BoardListActivity list = Robolectric.buildActivity(BoardListActivity.class).setup().visible().get();

		TextView banner = (TextView) list.findViewById(R.id.public_message);
		assertEquals("Maintenance tonight", banner.getText().toString());
		banner.performClick();
		// The banner's click starts an intent whose data is the announcement button's url.
		assertEquals("http://localhost/news", shadowOf(list).getNextStartedActivity().getDataString());

		// The list can hold other boards besides this one, so the position is found by id. If the
		// board were missing, get would fail once the index runs past the end.
		int position = 0;
		while (list.boardList.get(position).getId() != boardId) {
			position++;
		}
		assertEquals("Kitchen", ((ChatRoom) list.boardList.get(position)).getDisplayName());
		showCover(list, position).performClick();
		Intent board = shadowOf(list).getNextStartedActivity();
		assertEquals(BoardActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(boardId, board.getLongExtra("board_id", 0));
		// Opening a board finishes the list, so the list is not left under the board.
		assertTrue(list.isFinishing());
	}

	@Test
	public void plusCoverCreatesABoardOfTheNameAndColourAndOpensItsInviteScreen() throws Exception {
		// Sign-up is done with an empty board name, since this test only needs a signed-up user
		// for the list to load.
		TestApp.signUpWithBoard("");
		BoardListActivity list = Robolectric.buildActivity(BoardListActivity.class).setup().visible().get();
		// The plus cover is the last page, past every board.
		showCover(list, list.pagerAdapter.getCount() - 1).performClick();
		Intent create = shadowOf(list).getNextStartedActivity();
		assertEquals(BoardEditActivity.class.getName(), create.getComponent().getClassName());

		BoardEditActivity edit = Robolectric.buildActivity(BoardEditActivity.class, create).setup().visible().get();
		((EditText) edit.findViewById(R.id.edit_board_name)).setText("Garden");
		// The cover pager's positions are palette colour ids, so moving to C_003's id selects that
		// colour.
		edit.coverPager.setCurrentItem(PaletteColor.C_003.getId(), false);
		edit.findViewById(R.id.btn_save).performClick();
		// A one-element array lets the lambda keep the intent it found. The save goes through the
		// server, so the invite screen starts later, not during the click.
		Intent[] invite = new Intent[1];
		TestApp.await("the invite screen", () -> (invite[0] = shadowOf(edit).getNextStartedActivity()) != null);
		assertEquals(InviteActivity.class.getName(), invite[0].getComponent().getClassName());
		// The referer extra tells InviteActivity that it was reached from board creation.
		assertEquals(SourceScreen.FROM_BOARD_CREATE.getValue(), invite[0].getIntExtra("referer", -1));

		long boardId = AppGlobalApplication.getBoardManager().getBoardId();
		JSONObject stored = TestApp.server.getBoard(boardId);
		assertEquals("Garden", stored.getString("name"));
		// The cover colour sits inside the meta field, which is itself a JSON string, so that
		// field is parsed a second time.
		assertEquals(PaletteColor.C_003.getId(), new JSONObject(stored.getString("meta")).getInt("cover"));
		InviteActivity screen = Robolectric.buildActivity(InviteActivity.class, invite[0]).setup().get();
		// The QR image appears only after loading, so its drawable is awaited rather than checked
		// once.
		TestApp.await("the QR code", () -> ((ImageView) screen.findViewById(R.id.invite_page_qr)).getDrawable() != null);
	}
}
