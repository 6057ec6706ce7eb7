/*
 * Exercises the board screen's menus end to end against the backend replacement. It covers the
 * bottom menu's picture, share, leave and settings items; the drawer grid's alerts, export and
 * board-info cells; the member list; and the prompts shown after a post. openBoard signs a user
 * up, adds a second member and stickers on the backend, and fetches once so the store already
 * knows the board before the screen opens. Helpers drive the menus by idling the main looper so
 * that posted work runs, and tests poll with TestApp.await for results that arrive asynchronously.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import jp.co.seltarel.petaco.MediaStoreProvider;
import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.dao.ProfileAccess;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.manager.BoardManager;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.manager.UserSettings;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.ui.activity.debug.DebugPreferenceActivity;
import jp.co.seltarel.petaco.ui.activity.settings.BoardEditActivity;
import jp.co.seltarel.petaco.ui.activity.settings.BoardListActivity;
import jp.co.seltarel.petaco.ui.activity.settings.ProfileActivity;
import jp.co.seltarel.petaco.ui.dialog.SelectionDialog;
import jp.co.seltarel.petaco.ui.dialog.SuggestionDialog;
import jp.co.seltarel.petaco.ui.dialog.TutorialDialog;
import jp.co.seltarel.petaco.opportunity.StartupTasks;
import jp.co.seltarel.petaco.ui.widget.FlowViewPager;
import jp.co.seltarel.petaco.ui.widget.ProfileDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The board's bottom menu, its drawer grid and member list, and the prompts. */
@RunWith(RobolectricTestRunner.class)
public class BoardMenusTest {

	/**
	 * Ids of the open board and its added member, both set by openBoard.
	 */
	long boardId;
	long memberId;
	BoardActivity activity;

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/** A new user's board, joined by a second member, with the given stickers on its first page. */
	BoardActivity openBoard(Sticker... stickers) throws Exception {
		// A backend that a test has already started is reused, as tests that upload pictures or
		// switch on the review flag first need.
		if (TestApp.server == null) {
			TestApp.startServer();
		}
		CommonReadableObject reply = TestApp.signUpWithBoard("Family");
		boardId = reply.getObject("board").getLong("id");
		long pageId = reply.getObject("pages").getArray("pages").getObjectAt(0).getLong("id");
		memberId = TestApp.server.addMember(boardId, "Hanako");
		// The name used here is the one the CSV export is expected to show as the author of the
		// memos.
		TestApp.call(cb -> UserSettings.getInstance().login(cb, "Taro", null));
		for (Sticker sticker : stickers) {
			// Every sticker goes on the board's first page, the page the screen shows when opened.
			sticker.setPageId(pageId);
			TestApp.call(cb -> ServerApi.getInstance().createSticker(cb, boardId, sticker));
		}
		// the board as the app knew it from an earlier visit: its members and their profiles stored
		TestApp.call(cb -> new BoardManager2(boardId).fetchStickers(cb));
		TestApp.await("the members stored", () -> ProfileAccess.findById(memberId) != null
				&& BoardRepository.findById(boardId).getMembers().size() == 2);
		activity = Robolectric.buildActivity(BoardActivity.class, new Intent().putExtra("board_id", boardId)).setup().get();
		// The screen is ready once it has a current page and its manager knows both members.
		TestApp.await("the board", () -> activity.pageAdapter != null && activity.pageAdapter.getCurrentPageItem() != null
				&& activity.boardManager.getMemberList().size() == 2);
		return activity;
	}

	/**
	 * Builds an unsent sticker of the given type with the shared placement meta. The attachment is
	 * parsed as JSON, so it must be the text of a JSON object, such as "{}".
	 */
	static Sticker sticker(ContentType type, String content, String attachment) throws Exception {
		Sticker sticker = new Sticker();
		sticker.setType(type.getFlags());
		sticker.setContent(content);
		sticker.setMeta(new JSONObject("{\"x\":0.3,\"y\":0.3,\"width\":100,\"height\":100}"));
		sticker.setAttachment(new JSONObject(attachment));
		return sticker;
	}

	/**
	 * Moves the main looper's clock on by millis and runs every task that is due by then.
	 */
	void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Posts a memo on the current page, as the memo editor's result does. */
	void post(String content) throws Exception {
		Sticker memo = sticker(ContentType.MEMO, content, "{}");
		// The memo carries no id. The screen is expected to send it to the backend, which
		// promptsAfterAPostAsTheFlagsSay checks through the POST in the request log.
		memo.setPageId(activity.pageAdapter.getCurrentPageItem().getId());
		activity.onActivityResult(1001, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("stickers", new ArrayList<Sticker>(Arrays.asList(memo))));
		idle(300);
	}

	/** Opens the bottom menu and presses one of its items. */
	void pickMenu(int id) {
		// toggle opens the menu, and 400 ms of looper time lets it move.
		activity.bottomMenu.toggle();
		idle(400);
		// the frames that draw the menu: the scroller ends, then the items take clicks
		activity.bottomMenu.computeScroll();
		activity.bottomMenu.computeScroll();
		activity.findViewById(id).performClick();
		// 600 ms after the click lets the item's action show its dialog or start its work.
		idle(600);
	}

	/** Opens the drawer and presses a cell of its grid. */
	void pickGrid(BoardMenuItem item) {
		// The drawer is opened without animation, so the grid is on screen at once.
		activity.drawerLayout.openDrawer(Gravity.RIGHT, false);
		GridView grid = (GridView) activity.findViewById(R.id.board_menu_gridView);
		// The cell is clicked by position, using the item's id as both position and row id.
		// BoardMenuItem ids therefore have to follow the grid's order.
		grid.performItemClick(null, item.getId(), item.getId());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * which is the entry in the export list dialog: the tests use 0 for the memo CSV, 1 for the
	 * schedule ICS, and 2 for saving image stickers to the gallery.
	 */
	void pickExport(int which) {
		pickGrid(BoardMenuItem.MENU_EXPORT);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(which);
	}

	static File exported(String suffix) throws Exception {
		// Polls the export folder until a file for the board Family with this suffix appears. The
		// first match is returned, so each test expects a single export of that kind.
		File dir = new File(Environment.getExternalStorageDirectory(), "petaco/exports");
		AtomicReference<File> found = new AtomicReference<File>();
		// The AtomicReference carries the match out of the lambda, which cannot assign a local
		// variable.
		TestApp.await(suffix, () -> {
			File[] files = dir.listFiles((d, name) -> name.startsWith("petaco-Family-") && name.endsWith(suffix));
			found.set(files != null && files.length > 0 ? files[0] : null);
			return found.get() != null;
		});
		return found.get();
	}

	/** The mail (or share) the app hands to a chooser: the intent inside it. */
	static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The intent the app built travels inside the chooser as EXTRA_INTENT.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void savesAndSharesThePictureOfTheBoard() throws Exception {
		// Installs a MediaStore replacement whose rows record every picture the app inserts, with
		// each file path under _data.
		MediaStoreProvider media = MediaStoreProvider.install();
		openBoard();
		// The camera button saves a picture of the board to the gallery, and a toast reports the
		// file's name.
		pickMenu(R.id.bottom_menu_stamp_camera_button);
		TestApp.await("the saved picture", () -> media.rows.size() == 1 && ShadowToast.getLatestToast() != null);
		File saved = new File(media.rows.get(0).getAsString("_data"));
		assertTrue(saved.getParentFile().getPath().endsWith("petaco") && saved.length() > 0);
		assertTrue(ShadowToast.getTextOfLatestToast().contains(saved.getName()));
		// pictures are named by the second
		Thread.sleep(1000);

		// The board button saves a second picture and shares it through a chooser that is started
		// for a result.
		pickMenu(R.id.bottom_menu_stamp_board_button);
		TestApp.await("the share", () -> media.rows.size() == 2 && activity.sharedImageUri != null);
		Intent share = chosen(shadowOf(activity).getNextStartedActivityForResult().intent);
		// The share text carries a share link on AppConfig.apiHost.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(AppConfig.apiHost + "/share?from="));
		// The stream attached to the share is the file that was just inserted as the second media
		// row.
		assertEquals(media.rows.get(1).getAsString("_data"), share.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
	}

	@Test
	public void leavesTheBoardAfterConfirming() throws Exception {
		openBoard();
		// cancelled first: nothing is sent
		pickMenu(R.id.bottom_menu_stamp_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// getRequests holds each request as a method followed by a path, so the board's DELETE
		// line is looked for verbatim.
		assertFalse(TestApp.server.getRequests().contains("DELETE /v1/board/" + boardId));
		pickMenu(R.id.bottom_menu_stamp_button);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		long self = UserSettings.getInstance().getUserId();
		// The wait ends when the backend has dropped the user's membership and the screen has
		// started a next screen.
		TestApp.await("the board list", () -> TestApp.server.getMembership(boardId, self) == null
				&& shadowOf(activity).peekNextStartedActivity() != null);
		assertEquals(BoardListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// the left board is closed, so Back on the list does not bring it back
		idle(0);
		assertTrue(activity.isFinishing());
		// gone from the store, so from the list the app reads after a restart
		TestApp.await("the board gone from the store", () -> BoardRepository.findById(boardId) == null);
		// A new BoardManager reads the stored boards, so it must no longer contain the board that
		// was left.
		assertFalse(new BoardManager().containsBoard(boardId));
	}

	@Test
	public void turnsTheBoardsAlertsOffAndOn() throws Exception {
		openBoard();
		long self = UserSettings.getInstance().getUserId();
		// The alerts cell flips the user's push_alert flag on the backend. Since the flag starts
		// on, the first press turns it off.
		pickGrid(BoardMenuItem.MENU_NOTIFICATION);
		TestApp.await("alerts off", () -> !TestApp.server.getMembership(boardId, self).optBoolean("push_alert"));
		// The second press waits until the manager's isClosed becomes false.
		TestApp.await("the grid", () -> !activity.boardManager.isClosed());
		pickGrid(BoardMenuItem.MENU_NOTIFICATION);
		TestApp.await("alerts on", () -> TestApp.server.getMembership(boardId, self).optBoolean("push_alert"));
	}

	@Test
	public void keepsTheAlertSettingWhenTheServerRefuses() throws Exception {
		openBoard();
		// failNext makes the backend fail its next request on this path with the code -500.
		TestApp.server.failNext("/board/" + boardId, -500);
		pickGrid(BoardMenuItem.MENU_NOTIFICATION);
		// The PUT in the log shows that the toggle was sent, and 100 ms more lets the failure be
		// handled.
		TestApp.await("the refusal", () -> TestApp.server.getRequests().contains("PUT /v1/board/" + boardId));
		idle(100);
		// After the refusal, isClosed stays true and the backend still has alerts on.
		assertTrue(activity.boardManager.isClosed());
		assertTrue(TestApp.server.getMembership(boardId, UserSettings.getInstance().getUserId()).optBoolean("push_alert"));
	}

	@Test
	public void exportsTheMemosToShiftJisCsv() throws Exception {
		MediaStoreProvider.install();
		// A memo containing double quotes, and a schedule that the memo CSV must leave out.
		openBoard(sticker(ContentType.MEMO, "牛乳を買う \"2本\"", "{}"), sticker(ContentType.SCHEDULE, "dentist", "{}"));
		pickExport(0);
		File csv = exported(".csv");
		TestApp.await("the mail", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		// The file is decoded as Shift_JIS and split on newlines, which gives a header and one
		// row.
		String[] rows = new String(Files.readAllBytes(csv.toPath()), Charset.forName("Shift_JIS")).split("\n");
		assertEquals(2, rows.length);
		assertEquals("\"Author\",\"Created\",\"Memo\"", rows[0]);
		// Every field is quoted and inner quotes are doubled, so "2本" appears as ""2本"". Created
		// is a date, then T, then the time.
		assertTrue(rows[1], rows[1].matches("\"Taro\",\"\\d{4}-\\d\\d-\\d\\dT[^\"]+\",\"牛乳を買う \"\"2本\"\"\""));
		Intent mail = chosen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(csv.getPath(), mail.<android.net.Uri>getParcelableExtra(Intent.EXTRA_STREAM).getPath());
		// The mail text names the added member.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Hanako"));
	}

	@Test
	public void exportsTheSchedulesToIcs() throws Exception {
		MediaStoreProvider.install();
		// The schedule's attachment gives event_at, event_end and all_day, and the memo beside it
		// must not become an event.
		openBoard(sticker(ContentType.SCHEDULE, "dentist", "{\"event_at\":1900000000,\"event_end\":1900003600,\"all_day\":0}"),
				sticker(ContentType.MEMO, "milk", "{}"));
		pickExport(1);
		File ics = exported(".ics");
		TestApp.await("the mail", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		String text = new String(Files.readAllBytes(ics.toPath()), "UTF-8");
		// Splitting on BEGIN:VEVENT gives one more piece than there are events, so the file holds
		// exactly one event.
		assertEquals(1, text.split("BEGIN:VEVENT").length - 1);
		// The event keeps the schedule's text as its SUMMARY and the board id in X-PETACO-BID.
		assertTrue(text, text.contains("SUMMARY:dentist") && text.contains("X-PETACO-BID:" + boardId));
		assertNotNull(chosen(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()));
	}

	@Test
	public void exportsAnEmptyCalendarWithoutSchedules() throws Exception {
		MediaStoreProvider.install();
		openBoard(sticker(ContentType.MEMO, "milk", "{}"));
		pickExport(1);
		File ics = exported(".ics");
		TestApp.await("the mail", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		String text = new String(Files.readAllBytes(ics.toPath()), "UTF-8");
		// With no schedules, the file is still a calendar, only without events.
		assertTrue(text, text.startsWith("BEGIN:VCALENDAR") && !text.contains("BEGIN:VEVENT"));
	}

	@Test
	public void savesTheImageStickersToTheGallery() throws Exception {
		MediaStoreProvider media = MediaStoreProvider.install();
		TestApp.startServer();
		// TestApp.upload puts a picture on the backend and returns the url that the image_url
		// attachment points at.
		openBoard(sticker(ContentType.IMAGE, "", "{\"image_url\":\"" + TestApp.upload(Color.RED) + "\"}"),
				sticker(ContentType.IMAGE, "", "{\"image_url\":\"" + TestApp.upload(Color.BLUE) + "\"}"),
				sticker(ContentType.MEMO, "milk", "{}"));
		// the app is on top: the end of the export is told
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(top));
		pickExport(2);
		// The latest dialog after the pick is the export's progress dialog, and its closing marks
		// the end of the export.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestApp.await("both pictures", () -> media.rows.size() == 2 && !progress.isShowing());
		for (android.content.ContentValues row : media.rows) {
			assertTrue(new File(row.getAsString("_data")).length() > 0);
		}
		// The end of the export is told through a toast that carries the completed message.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_sticker_images_completed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void saysThereAreNoImagesWithoutImageStickers() throws Exception {
		MediaStoreProvider media = MediaStoreProvider.install();
		openBoard(sticker(ContentType.MEMO, "milk", "{}"));
		pickExport(2);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Without image stickers, the export shows an alert with the empty message and inserts
		// nothing.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.save_sticker_images_empty), shadowOf(dialog).getMessage());
		assertTrue(media.rows.isEmpty());
	}

	@Test
	public void showsMembersAndRemovesOne() throws Exception {
		openBoard();
		activity.drawerLayout.openDrawer(Gravity.RIGHT, false);
		ListView list = activity.boardListView;
		// Two items: the user first, matched by user id, and then the added member.
		assertEquals(2, activity.listAdapter.getCount());
		assertEquals(UserSettings.getInstance().getUserId(), activity.listAdapter.getItemId(0));
		assertEquals("Hanako", ((jp.co.seltarel.petaco.model.Badge) activity.listAdapter.getItem(1)).getName());
		// a member's row opens the profile, the header the invite screen
		list.performItemClick(null, 2, 0);
		Dialog profile = ShadowDialog.getLatestDialog();
		assertTrue(profile instanceof ProfileDialog);
		// no "Change" on another member's profile; its Close closes it
		assertFalse(profile.findViewById(R.id.profile_dialog_change_onself_button).isShown());
		profile.findViewById(R.id.profile_dialog_close_button).performClick();
		assertFalse(profile.isShowing());
		list.performItemClick(null, 0, 0);
		assertEquals(InviteActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// your own row's button: your profile
		activity.listAdapter.getView(0, null, list).findViewById(R.id.removeButton).performClick();
		assertEquals(ProfileActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// edit mode: the other member's remove button, then OK
		activity.findViewById(R.id.board_filter_usersText).performClick();
		activity.listAdapter.getView(1, null, list).findViewById(R.id.pickButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait ends once the backend has dropped the membership and the screen's list is down
		// to one member.
		TestApp.await("the kick", () -> TestApp.server.getMembership(boardId, memberId) == null
				&& activity.boardManager.getMemberList().size() == 1);
	}

	@Test
	public void editsTheBoardsNameAndCover() throws Exception {
		openBoard();
		pickGrid(BoardMenuItem.MENU_BOARD_INFO);
		// The info cell starts BoardEditActivity with mode 1, and the test builds that screen from
		// the same intent.
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(1, edit.getIntExtra("mode", 0));
		BoardEditActivity screen = Robolectric.buildActivity(BoardEditActivity.class, edit).setup().get();
		EditText name = (EditText) screen.findViewById(R.id.edit_board_name);
		assertEquals("Family", name.getText().toString());
		name.setText("Home");
		((FlowViewPager) screen.findViewById(R.id.pager_board_cover)).setCurrentItem(PaletteColor.C_003.getId(), false);
		screen.findViewById(R.id.btn_save).performClick();
		// The edit screen finishing marks the save as done.
		TestApp.await("the new name", () -> screen.isFinishing());
		JSONObject info = TestApp.server.getBoard(boardId);
		assertEquals("Home", info.getString("name"));
		// The board screen's header picks up the new name without the screen being reopened.
		TestApp.await("the new title", () -> "Home".equals(((TextView) activity.findViewById(R.id.base_boardDetailHeader_textView)).getText().toString()));
		assertEquals(PaletteColor.C_003.getId(), activity.boardManager.getBoardType());
		// The cover is stored as the palette id inside the board's meta text.
		assertTrue(info.getString("meta"), info.getString("meta").contains(String.valueOf(PaletteColor.C_003.getId())));
	}

	@Test
	public void promptsAfterAPostAsTheFlagsSay() throws Exception {
		openBoard();
		// the recommend prompt is due (ten launches since it was last shown), the review is not
		AppPreferences2 prefs = AppPreferences2.getInstance();
		prefs.setRecommendCompleted(false);
		prefs.setRecommendRefused(false);
		prefs.setRecommendShownAt(0);
		prefs.setVersionStartCount(10);
		// The post reaches the backend as a POST to the board's v2 sticker path, and the prompt
		// follows it.
		post("first");
		TestApp.await("the prompt", () -> ShadowDialog.getLatestDialog() instanceof TutorialDialog);
		assertTrue(TestApp.server.getRequests().contains("POST /v2/board/" + boardId + "/sticker"));
		ShadowDialog.getLatestDialog().dismiss();
		// shown: due again only ten launches later, so the next post on the board brings none
		activity = Robolectric.buildActivity(BoardActivity.class, new Intent().putExtra("board_id", boardId)).setup().get();
		TestApp.await("the board", () -> activity.pageAdapter != null && activity.pageAdapter.getCurrentPageItem() != null);
		post("second");
		TestApp.await("the second post", () -> TestApp.server.getRequests().stream()
				.filter(r -> r.equals("POST /v2/board/" + boardId + "/sticker")).count() == 2);
		// its answer, then the three seconds a prompt waits
		for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			idle(50);
		}
		// Exactly one TutorialDialog is shown over the whole test: the one after the first post.
		assertEquals("the prompt came back", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TutorialDialog).count());

		// the second-board suggestion: shown once, it offers the board-create screen
		new StartupTasks().run();
		BoardActivity.access$9900(activity);
		shadowOf(Looper.getMainLooper()).idle();
		// After the looper runs, the suggestion is expected to be the latest dialog.
		Dialog suggestion = ShadowDialog.getLatestDialog();
		assertTrue(suggestion instanceof SuggestionDialog);
		suggestion.findViewById(R.id.edit_image_btn).performClick();
		assertEquals(BoardEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Once shown, shouldSuggest is false, so the suggestion is not made again.
		assertFalse(new StartupTasks().shouldSuggest());
	}

	/** The star hint on the bar shows on a new board; a tap on it opens its prompt. */
	@Test
	public void theStarHintOpensItsPrompt() throws Exception {
		openBoard();
		// board_menuNewBadge1 is the star hint on the bar.
		View star = activity.findViewById(R.id.board_menuNewBadge1);
		assertEquals(View.VISIBLE, star.getVisibility());
		// StickerSlipsTest.tap delivers the tap on the star.
		StickerSlipsTest.tap(activity, star);
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof SelectionDialog));
	}

	@Test
	public void asksForAReviewWhenTheBackendSwitchesItOn() throws Exception {
		// setAppReview(true) switches the review flag on at the backend. The app learns of it only
		// through its settings sync, which is awaited below.
		TestApp.startServer().setAppReview(true);
		openBoard();
		TestApp.await("the settings sync", () -> UserSettings.getInstance().isAppReview());
		// the third launch of this version: the review prompt is due
		AppPreferences2.getInstance().setVersionStartCount(3);
		post("first");
		TestApp.await("the review prompt", () -> ShadowDialog.getLatestDialog() instanceof SelectionDialog);
		Dialog review = ShadowDialog.getLatestDialog();
		review.findViewById(R.id.btn_ok).performClick();
		// OK opens the app's store page and is not asked again
		ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
		// The store page is opened for a result, with the package name in its data and the request
		// code that the next assertion fixes.
		assertEquals("market://details?id=" + activity.getPackageName(), store.intent.getDataString());
		assertEquals(20001, store.requestCode);
		assertFalse(review.isShowing());
		assertFalse(AppPreferences2.getInstance().shouldShowReview());
	}

	@Test
	public void menuButtonOpensTheBoardList() throws Exception {
		openBoard();
		// The bar's menu button goes straight to the board list.
		activity.findViewById(R.id.board_menu).performClick();
		assertEquals(BoardListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void versionLabelOpensTheDebugSettings() throws Exception {
		openBoard();
		// The version label is the root layout's last child. Its text contains a dash, and a click
		// on it opens the debug settings.
		TextView label = (TextView) activity.rootLayout.getChildAt(activity.rootLayout.getChildCount() - 1);
		assertTrue(label.getText().toString(), label.getText().toString().contains("-"));
		label.performClick();
		assertEquals(DebugPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
