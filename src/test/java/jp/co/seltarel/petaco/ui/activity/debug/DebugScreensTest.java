/*
 * Robolectric tests of DebugPreferenceActivity and DebugDatabaseViewerActivity against TestApp's
 * local server. setUp starts the server and signs up with a board before every test, and tearDown
 * stops it. Tests reach the debug screen as a user would, through the board's version label, then
 * drive its preference list with click, which finds an entry by title, and enter, which fills the
 * latest input dialog. The checks cover resetting the tutorial flag, the repeated memo post, and
 * the table viewer with copy on long press.
 */
package jp.co.seltarel.petaco.ui.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.tutorial.TutorialBoardActivity;
import jp.co.seltarel.petaco.ui.activity.tutorial.TutorialDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The debug preferences, opened from the board's version label; its table viewer. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

	/**
	 * Set in setUp from the sign-up reply; read by openBoard and by the server queries.
	 */
	private long boardId;

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
		boardId = TestApp.signUpWithBoard("Kitchen").getObject("board").getLong("id");
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	private BoardActivity openBoard() throws Exception {
		final BoardActivity board = Robolectric.buildActivity(BoardActivity.class,
				new Intent().putExtra("board_id", boardId)).setup().get();
		// Waits until the global board manager's page cache holds a page; as that cache is shared,
		// a second call may pass at once on pages already cached.
		TestApp.await("the board's pages", () -> AppGlobalApplication.getBoardManager().getPageCache().getPageCount() > 0);
		return board;
	}

	/**
	 * Depth-first search for the first TextView whose text contains the given part; null if none
	 * does.
	 */
	private static TextView findText(View view, String part) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(part)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), part);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The board's version label opens the debug screen. */
	private DebugPreferenceActivity openDebugScreen(BoardActivity board) {
		// Finds the label by the version name framed in hyphens and clicks it.
		findText(board.getWindow().getDecorView(), "-" + AppPreferences2.getInstance().getVersionName() + "-").performClick();
		Intent next = shadowOf(board).getNextStartedActivity();
		assertEquals(DebugPreferenceActivity.class.getName(), next.getComponent().getClassName());
		// Builds the debug screen from the very intent the board started.
		return Robolectric.buildActivity(DebugPreferenceActivity.class, next).setup().get();
	}

	private static void click(DebugPreferenceActivity screen, String title) {
		// Drains the main looper first so the list reflects earlier clicks and dialogs.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Preference && title.equals(String.valueOf(((Preference) item).getTitle()))) {
				// Clicks by position with no row view; an entry whose title is not found ends the
				// test with an AssertionError naming it.
				list.performItemClick(null, i, adapter.getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no entry " + title);
	}

	/** Types into the input dialog the entry opened and presses OK. */
	private static void enter(String text) {
		// Relies on the latest alert dialog being the one the entry opened and on its custom view
		// being an EditText.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void versionLabelOpensTheDebugScreenWhoseResetStartsTheTutorialAgain() throws Exception {
		// Marks the tutorial done so the reset has a flag to clear.
		AppPreferences2.getInstance().markTutorialCompleted(true);
		DebugPreferenceActivity debug = openDebugScreen(openBoard());

		click(debug, "Reset Tutorial Flags");
		click(debug, "Change AppNumberOfStart");
		// Sets the launch count to the promotion launch count read from the preferences.
		enter(String.valueOf(AppPreferences2.getInstance().getPromotionLaunchCount()));

		assertFalse(AppPreferences2.getInstance().isTutorialCompleted());
		BoardActivity board = openBoard();
		TestApp.await("the tutorial's offer", () -> ShadowDialog.getLatestDialog() instanceof TutorialDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.tutorial_dialog_positive).performClick();
		// Lets two seconds of looper time pass so the dialog's click can start the tutorial board.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(TutorialBoardActivity.class.getName(), shadowOf(board).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void repeatPostSendsTheEditedMemoThreeTimes() throws Exception {
		DebugPreferenceActivity debug = openDebugScreen(openBoard());
		click(debug, "Create Memos");
		// The entry starts an editor for a result; its class is read from the intent and built by
		// reflection.
		Intent editorIntent = shadowOf(debug).getNextStartedActivityForResult().intent;
		Activity editor = Robolectric.buildActivity(Class.forName(editorIntent.getComponent().getClassName())
				.asSubclass(Activity.class), editorIntent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // its entry animation
		((EditText) editor.findViewById(R.id.memo_sticker_edit_text_input)).setText("again");
		editor.findViewById(R.id.keyboard_done_button).performClick();
		// Each poll runs 100 ms of looper time, since the editor finishes only after its own
		// posted steps run.
		TestApp.await("the editor to finish", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return editor.isFinishing();
		});
		// Hands the editor's result back to the debug screen under the same intent, as a real
		// return would.
		shadowOf(debug).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		// The debug screen then asks for a repeat count; 3 is entered.
		enter("3");

		// The server must end with three stickers, each holding the edited text.
		TestApp.await("three posts", () -> TestApp.server.getStickers(boardId).length() == 3);
		for (int i = 0; i < 3; i++) {
			assertEquals("again", TestApp.server.getStickers(boardId).getJSONObject(i).getString("content"));
		}
	}

	@Test
	public void tableLinksListTheRowsAndALongPressCopiesOne() throws Exception {
		// Takes the first page's id from the server, where the sticker is created directly through
		// ServerApi without the board.
		final long pageId = TestApp.server.getPages(boardId).getJSONObject(0).getLong("id");
		Sticker sticker = new Sticker();
		sticker.setPageId(pageId);
		sticker.setType(ContentType.MEMO.getFlags());
		sticker.setContent("buy milk");
		sticker.setMeta(new JSONObject("{\"x\":0.3,\"y\":0.3,\"width\":100,\"height\":100}"));
		sticker.setAttachment(new JSONObject());
		ServerApi.getInstance().createSticker(new ApiCallback(), boardId, sticker);
		TestApp.await("the sticker", () -> TestApp.server.getStickers(boardId).length() == 1);
		final BoardActivity board = openBoard();
		// Waits until the board manager has the sticker under its server id, so the Sticker table
		// can list it.
		TestApp.await("the sticker on the board", () -> AppGlobalApplication.getBoardManager().getSticker(
				TestApp.server.getStickers(boardId).getJSONObject(0).getLong("id")) != null);
		// Built with no intent, not through the version label.
		DebugPreferenceActivity debug = Robolectric.buildActivity(DebugPreferenceActivity.class).setup().get();

		// Pairs of entry title and a fragment one of its rows must contain, for example "content:
		// buy milk," for Sticker.
		String[][] tables = { { "Board", "name: Kitchen," }, { "Page", "id: " + pageId + "," }, { "Sticker", "content: buy milk," } };
		for (String[] table : tables) {
			click(debug, table[0]);
			Intent next = shadowOf(debug).getNextStartedActivity();
			DebugDatabaseViewerActivity viewer = Robolectric.buildActivity(DebugDatabaseViewerActivity.class, next).setup().get();
			ListView rows = (ListView) viewer.findViewById(R.id.listView);
			// Keeps the index of the last matching row, or -1 when no row matches.
			int found = -1;
			for (int i = 0; i < rows.getAdapter().getCount(); i++) {
				if (((String) rows.getAdapter().getItem(i)).contains(table[1])) {
					found = i;
				}
			}
			// On failure the message prints the viewer's rows field.
			assertTrue(table[0] + " rows: " + DebugDatabaseViewerActivity.rows, found >= 0);
			if (table[0].equals("Sticker")) {
				// Builds the found row's view and long-presses it; the clipboard's first item must
				// then equal that row's string.
				View row = rows.getAdapter().getView(found, null, rows);
				rows.getOnItemLongClickListener().onItemLongClick(rows, row, found, found);
				ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
				assertEquals(rows.getAdapter().getItem(found), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
			}
		}
	}
}
