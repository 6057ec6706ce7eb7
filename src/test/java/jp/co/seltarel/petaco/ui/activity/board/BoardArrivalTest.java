/*
 * Checks what the board screen does with stickers that reach the phone in three ways: from the
 * local store when the board is reopened, from a push broadcast, and from a launch after the
 * screen was destroyed. The tests build the board through TestApp and the backend replacement, add
 * another member's memos directly on the backend, and fake the push by broadcasting a receive
 * intent to the app's own package. Unread state is read both from the store (PageAccess,
 * StickerAccess, BoardRepository) and from the screen's badges, mostly through TestApp.await,
 * because fetches finish asynchronously.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.time.Duration;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.dao.BoardRepository;
import jp.co.seltarel.petaco.dao.PageAccess;
import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.CommonReadableObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** A reopened board shows its stored stickers; another member's sticker marks its page unread until viewed. */
@RunWith(RobolectricTestRunner.class)
public class BoardArrivalTest {

	/**
	 * This field and page2 are set by signUpWithSecondPage and read by the member and push
	 * helpers, so one of the setup helpers has to run first.
	 */
	long boardId;
	long page2;
	/**
	 * The screen under test, set by openWithSecondPage or by the launch test.
	 */
	BoardActivity activity;

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	@Test
	public void reopenedBoardShowsTheStoredStickers() throws Exception {
		TestApp.startServer();
		CommonReadableObject reply = TestApp.signUpWithBoard("Home");
		long boardId = reply.getObject("board").getLong("id");
		// The sign-up reply lists the board's pages, and the first entry is the page the board was
		// created with.
		long pageId = reply.getObject("pages").getArray("pages").getObjectAt(0).getLong("id");
		long milk = BoardActivityTest.postMemo(boardId, pageId, "milk");
		BoardActivity first = BoardActivityTest.open(boardId);
		TestApp.await("the sticker", () -> BoardActivityTest.find(first, pageId, "milk") != null);
		// A reopen proves that stickers come from the store only if the sticker is already stored,
		// so the test waits for StickerAccess to find it before finishing the first screen.
		TestApp.await("the sticker stored", () -> StickerAccess.findByBoardAndId(boardId, milk) != null);
		first.finish();

		// opened again: nothing new on the server, the sticker comes from the store
		BoardActivity again = BoardActivityTest.open(boardId);
		TestApp.await("the stored sticker", () -> BoardActivityTest.find(again, pageId, "milk") != null);
	}

	/** The user's board with a second page on the backend; returns the first page's id. */
	long signUpWithSecondPage() throws Exception {
		TestApp.startServer();
		CommonReadableObject reply = TestApp.signUpWithBoard("Home");
		boardId = reply.getObject("board").getLong("id");
		Board second = new Board();
		second.setName("Second");
		page2 = TestApp.call(cb -> ServerApi.getInstance().createPage(cb, boardId, second)).getObject("page").getLong("id");
		// The second page's id is kept in page2, while the first page's id is returned from the
		// sign-up reply.
		return reply.getObject("pages").getArray("pages").getObjectAt(0).getLong("id");
	}

	/** The user's board with a second page, opened on the first. */
	void openWithSecondPage() throws Exception {
		signUpWithSecondPage();
		activity = BoardActivityTest.open(boardId);
		// Three items: the two pages plus the adapter's add item.
		TestApp.await("the pages", () -> activity.pageAdapter.getCount() == 3);
	}

	/** A member posts a memo on the second page, and the push about it reaches the phone: the page is unread. */
	long memberPostsOnSecondPage() throws Exception {
		// The member and the memo are written straight into the backend, so the app learns of them
		// only through the push below.
		long hanako = TestApp.server.addMember(boardId, "Hanako");
		long milk = TestApp.server.addMemo(boardId, page2, hanako, "milk");
		pushCreated(milk);
		// The push leads the app to fetch and store the memo, which gives its page an unread count
		// of 1. The helper returns only once that is the case.
		TestApp.await("the unread page", () -> PageAccess.listPagesByBoard(boardId).stream()
				.anyMatch(p -> p.getId() == page2 && p.getUnreadCount() == 1));
		return milk;
	}

	/** The push about a sticker just created on the board reaches the phone. */
	void pushCreated(long stickerId) {
		Application app = RuntimeEnvironment.getApplication();
		// The intent carries the type, data_type, board_id, sticker_id and message extras. The ids
		// are sent as strings, and setPackage keeps the broadcast within the app.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("type", "sticker").putExtra("data_type", "create").putExtra("board_id", String.valueOf(boardId))
				.putExtra("sticker_id", String.valueOf(stickerId)).putExtra("message", ""));
		// Idling delivers the broadcast to its receiver on the main looper. The caller waits for
		// the fetch that this starts.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anotherMembersStickerMarksItsPageUntilViewed() throws Exception {
		openWithSecondPage();
		// The third child of the board_detail group is the drawer button's badge, which is hidden
		// while nothing is unread.
		View badge = ((ViewGroup) activity.findViewById(R.id.board_detail)).getChildAt(2);
		assertEquals(View.GONE, badge.getVisibility());
		long milk = memberPostsOnSecondPage();
		TestApp.await("the drawer button's badge", () -> badge.getVisibility() == View.VISIBLE);
		// The stored sticker stays NEW until something reads it.
		assertEquals(PostStatus.NEW, StickerAccess.findByBoardAndId(boardId, milk).getArrivalStatus());

		// opening the sticker reads the sticker; swiping to that page reads the page
		Robolectric.buildActivity(StickerDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), StickerDetailActivity.class).putExtra("sticker_id", milk)).setup();
		// Building the detail screen with the sticker id is enough for the store to turn the
		// sticker from NEW to NONE.
		TestApp.await("the sticker read", () -> StickerAccess.findByBoardAndId(boardId, milk).getArrivalStatus() == PostStatus.NONE);
		BoardActivityTest.swipe(activity, -1);
		// Once the current page is the second one, every page's unread count is 0 and the badge is
		// hidden again.
		TestApp.await("the page read", () -> activity.currentPage.getId() == page2
				&& PageAccess.listPagesByBoard(boardId).stream().allMatch(p -> p.getUnreadCount() == 0)
				&& badge.getVisibility() == View.GONE);
	}

	/** A schedule kept in the calendar, not done, is the last sticker a push's fetch brings: the fetch still ends. */
	@Test
	public void aFetchEndingOnACalendarStickerStoresItsTime() throws Exception {
		openWithSecondPage();
		// The board's stored stickersSince value. A later value shows that the fetch completed and
		// stored its time.
		long before = BoardRepository.findById(boardId).getStickersSince();
		Sticker calendar = new Sticker();
		// A calendar sticker is created on the backend and is the board's latest sticker, so the
		// fetch started by the push ends on it.
		calendar.setType(ContentType.CALENDAR.getFlags());
		calendar.setContent("dentist");
		calendar.setPageId(page2);
		pushCreated(TestApp.call(cb -> ServerApi.getInstance().createSticker(cb, boardId, calendar)).getObject("sticker").getLong("id"));
		TestApp.await("the fetch's time stored", () -> BoardRepository.findById(boardId).getStickersSince() > before);
	}

	@Test
	public void swipingToThePageReadsItsNewStickers() throws Exception {
		openWithSecondPage();
		long milk = memberPostsOnSecondPage();
		BoardActivityTest.swipe(activity, -1);
		// Swiping alone, without opening the sticker, reads the page's new memo.
		TestApp.await("the sticker read", () -> activity.currentPage.getId() == page2
				&& StickerAccess.findByBoardAndId(boardId, milk).getArrivalStatus() == PostStatus.NONE);
	}

	/** Memos posted on both pages while the app was closed; the page the board opens on is read, the other counts. */
	@Test
	public void launchReadsTheShownPageOnly() throws Exception {
		long page1 = signUpWithSecondPage();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardActivity.class).putExtra("board_id", boardId);
		// The screen is built through a controller rather than open(), so the test can take it
		// through pause, stop and destroy.
		ActivityController<BoardActivity> first = Robolectric.buildActivity(BoardActivity.class, intent).setup();
		// The first launch must settle on the first page before it is destroyed, so that the
		// second launch starts from a known page.
		TestApp.await("the first page", () -> first.get().pageAdapter != null && first.get().pageAdapter.getCount() == 3
				&& first.get().currentPage.getId() == page1);
		first.pause().stop().destroy();

		long hanako = TestApp.server.addMember(boardId, "Hanako");
		// Two memos go on each page while no board screen exists.
		for (long page : new long[] { page1, page1, page2, page2 }) {
			TestApp.server.addMemo(boardId, page, hanako, "memo");
		}
		activity = BoardActivityTest.open(boardId);
		// On the second launch, the shown first page has been read and is at 0, the second page
		// keeps its 2, and the page cache's count is 1.
		TestApp.await("only the second page unread", () -> activity.currentPage.getId() == page1
				&& activity.boardManager.getPageCache().getPages().stream().allMatch(p -> p.getUnreadCount() == (p.getId() == page2 ? 2 : 0))
				&& activity.boardManager.getPageCache().getCount() == 1);
	}

	/** The NEW mark on the drawer's Pages cell. */
	View pagesMark() {
		// The drawer is opened without animation, and the short idle lets the grid lay out its
		// cells.
		activity.drawerLayout.openDrawer(Gravity.RIGHT, false);
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView grid = (GridView) activity.findViewById(R.id.board_menu_gridView);
		// The grid child at the page-list item's id holds the Pages cell, and the mark is the
		// third child of that cell's cell_menu_badge group.
		return ((ViewGroup) grid.getChildAt(BoardMenuItem.MENU_PAGE_LIST.getId()).findViewById(R.id.cell_menu_badge)).getChildAt(2);
	}

	@Test
	public void pagesCellMarksUnreadPagesOnly() throws Exception {
		openWithSecondPage();
		// The mark is hidden while no page has unread stickers.
		assertEquals(View.GONE, pagesMark().getVisibility());
		memberPostsOnSecondPage();
		TestApp.await("the Pages cell marked", () -> pagesMark().getVisibility() == View.VISIBLE);
		// The drawer is closed without animation so that the swipe reaches the pager.
		activity.drawerLayout.closeDrawer(Gravity.RIGHT, false);
		BoardActivityTest.swipe(activity, -1);
		TestApp.await("the page read", () -> activity.currentPage.getId() == page2
				&& PageAccess.listPagesByBoard(boardId).stream().allMatch(p -> p.getUnreadCount() == 0));
		// Once the page has been read, the mark on the Pages cell is gone.
		assertEquals(View.GONE, pagesMark().getVisibility());
	}
}
