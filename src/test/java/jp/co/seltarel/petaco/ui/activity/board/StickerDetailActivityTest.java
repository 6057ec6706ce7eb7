/*
 * Tests the sticker detail screen against one backend server shared by every test in the class.
 * setUp starts the server once, then signs up a fresh user with a board and takes the board
 * manager; settle waits out background work after each test; the class teardown stops the server.
 * post creates a sticker through the board manager as the board does and waits for its stored
 * copy. open builds the screen for a sticker id and waits for its comment adapter. serverComments
 * reads what the server holds. The tests cover comments, reactions, editing, copying, sharing,
 * saving images, deleting, a missing sticker, the comment limit and comment pushes.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.backend.PetacoServer;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.dao.CommentStore;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.BoardPost;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.ui.widget.ImageLoaderView;
import jp.co.seltarel.petaco.util.DialogUtil;

import com.aviary.android.feather.async_tasks.AsyncImageManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker detail screen on a signed-up user's board with stickers posted through the
 * board manager, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StickerDetailActivityTest {
	/**
	 * Both fields are set anew for each test by setUp, from a new sign-up.
	 */
	private long boardId;
	private BoardManager2 manager;

	/** One server for the class: its ids never repeat, so no test meets another's rows in the store. */
	@Before
	public void setUp() throws Exception {
		if (TestApp.server == null) {
			TestApp.startServer();
		}
		// Points the API host at the shared server's port before the sign-up request is made.
		AppConfig.apiHost = "http://localhost:" + TestApp.server.getPort();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		boardId = TestApp.signUpWithBoard("detail").getObject("board").getLong("id");
		manager = AppGlobalApplication.getBoardManager();
	}

	/** The test's background work ends while its app is up. */
	@After
	public void settle() {
		TestApp.settle();
	}

	/** The last test's app has gone: only the server stops. */
	@AfterClass
	public static void tearDown() {
		// Nulling the field lets setUp's null check start a new server the next time this class
		// runs.
		TestApp.server.stop();
		TestApp.server = null;
	}

	/** Posts a sticker on the first page as the board does and waits until it is stored. */
	private long post(ContentType type, String content, JSONObject attachment) throws Exception {
		Sticker sticker = new Sticker();
		sticker.setType(type.getFlags());
		AsyncImageManager.placeAtDefault(sticker);
		sticker.setContent(content);
		if (attachment != null) {
			sticker.setAttachment(attachment);
		}
		sticker.setPageId(manager.getPageCache().getPageAt(0).getId());
		// The sticker gets a temporary id from the manager, as unposted stickers do on the board;
		// the stored id arrives later in the callback.
		sticker.setId(manager.nextTempId());
		// This one-element array lets the anonymous callback hand the stored id back to the
		// method.
		final long[] id = new long[1];
		manager.postSticker(new ApiCallback() {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
				id[0] = response.getObject("sticker").getLong("id");
				return true;
			}
		}, sticker);
		// The method waits for both the reply and the manager's copy, because the detail screen
		// looks the sticker up there. An unknown id closes the screen, as
		// aStickerNotStoredClosesTheScreen shows.
		TestApp.await("the sticker", () -> id[0] > 0 && manager.getSticker(id[0]) != null);
		return id[0];
	}

	private StickerDetailActivity open(long stickerId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerDetailActivity.class).putExtra("sticker_id", stickerId);
		StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
		// The comment adapter is created after setup returns, so tests wait for it before using
		// it.
		TestApp.await("the comment list", () -> detail.detailViewer.getCommentAdapter() != null);
		return detail;
	}

	private JSONArray serverComments(long stickerId) {
		// Comments are read from the array the server stores inside the sticker record.
		return TestApp.server.getSticker(boardId, stickerId).optJSONArray("comments");
	}

	@Test
	public void showsMemoWithTheCommentsTheServerHolds() throws Exception {
		long id = post(ContentType.MEMO, "buy milk", null);
		// The comment is added straight to the server, so the screen can only show it by fetching
		// it.
		TestApp.server.addComment(boardId, id, 777, "on my way");
		StickerDetailActivity detail = open(id);
		TestApp.await("the fetched comment", () -> detail.detailViewer.getCommentAdapter().getCount() == 1);

		assertEquals("buy milk", ((TextView) detail.findViewById(R.id.sticker_detail_contentview)).getText().toString());
		// getView with a throwaway ListView as parent renders one row without laying out the
		// screen's list.
		View row = detail.detailViewer.getCommentAdapter().getView(0, null, new ListView(detail));
		assertEquals("on my way", ((TextView) row.findViewById(R.id.sub_text)).getText().toString());
		// The fetched comment is also written to the local comment table, which happens in the
		// background.
		TestApp.await("the comment table", () -> CommentStore.load(boardId, id).size() == 1);
	}

	@Test
	public void postsTextAndStampCommentsButNoEmptyOne() throws Exception {
		long id = post(ContentType.MEMO, "dinner?", null);
		StickerDetailActivity detail = open(id);
		View send = detail.findViewById(R.id.send_comment);
		EditText input = (EditText) detail.findViewById(R.id.sticker_detail_comment_input);

		// A blank text must send nothing. The later check that the server holds exactly one
		// comment after the second click proves this first click posted none.
		input.setText("  ");
		send.performClick();
		input.setText("yes please");
		send.performClick();
		TestApp.await("the text comment", () -> serverComments(id).length() == 1);
		assertEquals("yes please", serverComments(id).getJSONObject(0).getString("content"));

		Sticker2 stamp = ItemManager.getInstance().getGroupedStamps().get(0).getFirstItem().getItems().get(0);
		// onStampSelected is called directly instead of through the stamp picker, and the next
		// send posts the stamp as a comment.
		detail.onStampSelected(stamp);
		send.performClick();
		TestApp.await("the stamp comment", () -> serverComments(id).length() == 2);
		assertEquals(stamp.getId(), serverComments(id).getJSONObject(1).getLong("item_id"));

		TestApp.await("the comment table", () -> CommentStore.load(boardId, id).size() == 2);
		List<BoardPost> stored = CommentStore.load(boardId, id);
		// The stored row keeps the server's id rather than a temporary one.
		assertEquals(serverComments(id).getJSONObject(0).getLong("id"), stored.get(0).getId());
		assertEquals(2, detail.detailViewer.getCommentAdapter().getItems().size());
		View row = detail.detailViewer.getCommentAdapter().getView(0, null, new ListView(detail));
		// A sent comment's row hides its delete button. aCommentPastTheLimitIsKeptForRetry expects
		// the button shown on a comment kept for retry.
		assertEquals(View.GONE, row.findViewById(R.id.delete_button).getVisibility());
	}

	@Test
	public void storesTheChosenReaction() throws Exception {
		long id = post(ContentType.MEMO, "party at 7", null);
		StickerDetailActivity detail = open(id);
		detail.findViewById(R.id.sticker_detail_comment_reaction_button).performClick();
		// The reaction button opens a PopupWindow whose content view holds one icon per reaction.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		android.view.ViewGroup icons = (android.view.ViewGroup) popup.getContentView();
		// Draining the looper lets the icons finish setting up their drawables before their bounds
		// are measured.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		for (int i = 0; i < icons.getChildCount(); i++) { // each reaction's icon shows, 32dp high
			// An icon whose drawable has empty or tiny bounds fails this 24-pixel floor.
			assertTrue(((android.widget.ImageView) icons.getChildAt(i)).getDrawable().getBounds().height() >= 24);
		}
		// The second icon must store a reaction whose type is 2 on the server.
		icons.getChildAt(1).performClick();

		TestApp.await("the reaction", () -> TestApp.server.getSticker(boardId, id).getString("reactions").contains("\"type\":2"));
		// Exactly one reaction view shows in the screen's container.
		assertEquals(1, ((android.view.ViewGroup) detail.findViewById(R.id.stickers_detail_emotion_container)).getChildCount());
	}

	@Test
	public void editChangesTheTextOnTheServer() throws Exception {
		long id = post(ContentType.MEMO, "call mom", null);
		StickerDetailActivity detail = open(id);
		detail.findViewById(R.id.fragment_sticker_detail_menu_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.settings_edit).performClick();
		// Advancing the looper 500 ms runs delayed work from the menu click before the started
		// activity is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		Intent editor = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MemoStickerEditActivity.class.getName(), editor.getComponent().getClassName());

		MemoStickerEditActivity edit = Robolectric.buildActivity(MemoStickerEditActivity.class, editor).setup().get();
		((EditText) edit.findViewById(R.id.memo_sticker_edit_text_input)).setText("call mom tonight");
		edit.findViewById(R.id.keyboard_done_button).performClick();
		TestApp.await("the edit", () -> "call mom tonight".equals(TestApp.server.getSticker(boardId, id).getString("content")));
		// The editor's result is passed back to the detail screen by hand, since each activity
		// here is built separately.
		shadowOf(detail).receiveResult(editor, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		assertEquals("call mom tonight", ((TextView) detail.findViewById(R.id.sticker_detail_contentview)).getText().toString());
	}

	@Test
	public void copiesTheMemoText() throws Exception {
		StickerDetailActivity detail = open(post(ContentType.MEMO, "wifi: petaco123", null));
		detail.findViewById(R.id.sticker_detail_contentview).performLongClick();
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the long-press menu copies the memo text to the clipboard.
		shadowOf(menu).clickOnItem(1);
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("wifi: petaco123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void sharingAScheduleOffersAddToCalendar() throws Exception {
		// Both times are in seconds, with event_end 3600 seconds after event_at. No alert_at is
		// given.
		JSONObject event = new JSONObject().put("event_at", 1800000000).put("event_end", 1800003600);
		StickerDetailActivity detail = open(post(ContentType.SCHEDULE, "dentist\nbring card", event));
		// the date line gives the start time once
		String line = ((TextView) detail.findViewById(R.id.sticker_detail_date)).getText().toString();
		// The start is converted to milliseconds (seconds × 1000) and formatted in the local zone,
		// to match the screen's clock text.
		String start = new SimpleDateFormat("HH:mm").format(new Date(1800000000000L));
		// Equal first and last positions mean the start time is not repeated in the line; the line
		// itself is the assertion message.
		assertEquals(line, line.indexOf(start), line.lastIndexOf(start));
		detail.findViewById(R.id.sticker_detail_contentview).performLongClick();
		// Item 2 of the long-press menu opens the share dialog, whose first entry must be add to
		// calendar.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
		AlertDialog share = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(detail.getString(R.string.add_to_calendar), share.getListView().getAdapter().getItem(0));
		shadowOf(share).clickOnItem(0);

		Intent calendar = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("dentist", calendar.getStringExtra("title"));
		// beginTime is in milliseconds: the attachment's event_at times 1000.
		assertEquals(1800000000000L, calendar.getLongExtra("beginTime", 0));
		// a schedule without an alert time adds no alarm
		assertEquals(0, calendar.getIntExtra("hasAlarm", -1));
	}

	@Test
	public void savesTheImageToTheGallery() throws Exception {
		// The sticker's image_url comes from TestApp.upload, and the test waits until the image
		// view has a bitmap before saving.
		StickerDetailActivity detail = open(post(ContentType.IMAGE, "", new JSONObject().put("image_url", TestApp.upload(Color.RED))));
		TestApp.await("the picture", () -> ((ImageLoaderView) detail.findViewById(R.id.sticker_image)).getBitmap() != null);

		// Marking shadowed external storage as mounted lets the save write into the gallery
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File gallery = new File(Environment.getExternalStorageDirectory(), "petaco");
		// Counting files first keeps files already in the folder from affecting the result.
		int before = gallery.exists() ? gallery.list().length : 0;
		detail.findViewById(R.id.fragment_sticker_detail_menu_button).performClick();
		View save = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.settings_complete);
		// The save entry in the menu must be visible for an image sticker.
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		TestApp.await("the saved picture", () -> gallery.exists() && gallery.list().length == before + 1);
	}

	@Test
	public void opensFromTheBoardAndDeletesFromThere() throws Exception {
		long pageId = manager.getPageCache().getPageAt(0).getId();
		long id = BoardActivityTest.postMemo(boardId, pageId, "old note");
		BoardActivity board = BoardActivityTest.open(boardId);
		TestApp.await("the sticker", () -> BoardActivityTest.find(board, pageId, "old note") != null);
		View view = BoardActivityTest.find(board, pageId, "old note");
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre of the sticker view, in window coordinates, is where the touches are sent to
		// the board activity.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The UP comes 50 ms after the DOWN at the same point, so the pair is a tap rather than a
		// long press.
		board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
		ShadowActivity.IntentForResult opened = shadowOf(board).getNextStartedActivityForResult();
		assertEquals(1002, opened.requestCode);
		assertEquals(id, opened.intent.getLongExtra("sticker_id", 0));

		// The detail screen is built from the exact intent the board started.
		StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, opened.intent).setup().get();
		detail.findViewById(R.id.fragment_sticker_detail_menu_button).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.settings_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The server marks a deleted sticker with the low bit of status and keeps its row.
		TestApp.await("the delete", () -> (TestApp.server.getSticker(boardId, id).getInt("status") & 1) == 1);
		// The board the detail screen was opened from no longer shows the sticker, and no result
		// was passed back to it by hand.
		assertEquals(null, BoardActivityTest.find(board, pageId, "old note"));
	}

	@Test
	public void aStickerNotStoredClosesTheScreen() throws Exception {
		// No sticker with this id was posted, so setup must finish the screen and show the
		// not-found toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StickerDetailActivity.class).putExtra("sticker_id", 987654L);
		StickerDetailActivity detail = Robolectric.buildActivity(StickerDetailActivity.class, intent).setup().get();
		assertTrue(detail.isFinishing());
		assertEquals(detail.getString(R.string.sticker_not_found), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCommentPastTheLimitIsKeptForRetry() throws Exception {
		long id = post(ContentType.MEMO, "limits", null);
		StickerDetailActivity detail = open(id);
		// an alert an earlier test left open would hold this one back
		DialogUtil.dismissAlert();
		// A limit of 0 makes the server refuse every comment. The finally block restores 500 so
		// later tests, which share the server, can comment again.
		PetacoServer.maxComments = 0;
		try {
			((EditText) detail.findViewById(R.id.sticker_detail_comment_input)).setText("one more");
			detail.findViewById(R.id.send_comment).performClick();
			TestApp.await("the refusal", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		} finally {
			PetacoServer.maxComments = 500;
		}
		assertEquals(detail.getString(R.string.writeLimitOver), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		View row = detail.detailViewer.getCommentAdapter().getView(0, null, new ListView(detail));
		// The refused comment stays in the list with its delete button showing, and the server
		// holds none.
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete_button).getVisibility());
		assertEquals(0, serverComments(id).length());
		// Dismissing the alert keeps it from holding back the next test's alert.
		DialogUtil.dismissAlert();
	}

	@Test
	public void aCommentPushForTheOpenStickerFetchesThatComment() throws Exception {
		long id = post(ContentType.MEMO, "who is in?", null);
		StickerDetailActivity detail = open(id);
		String fetch = "GET /v1/board/" + boardId + "/sticker/" + id + "/comments";
		// The test waits for the screen's first comment fetch, then sleeps and drains the looper
		// so that fetch's reply is handled before the new comment exists. Otherwise the first
		// fetch could already return the comment, and the push would prove nothing.
		TestApp.await("the first fetch", () -> TestApp.server.getRequests().contains(fetch));
		Thread.sleep(300);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// addComment returns the server's reply, which carries the new comment's id.
		long commentId = TestApp.server.addComment(boardId, id, 777, "me!").getJSONObject("comment").getLong("id");

		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(detail.getPackageName())
				.putExtra("type", "comment").putExtra("board_id", String.valueOf(boardId))
				.putExtra("sticker_id", String.valueOf(id)).putExtra("comment_id", String.valueOf(commentId));
		// The push names the open sticker and the new comment, and the screen must fetch and show
		// exactly that comment.
		detail.sendBroadcast(push);
		TestApp.await("the pushed comment", () -> detail.detailViewer.getCommentAdapter().getCount() == 1);
		assertEquals(commentId, ((BoardPost) detail.detailViewer.getCommentAdapter().getItem(0)).getId());
	}
}
