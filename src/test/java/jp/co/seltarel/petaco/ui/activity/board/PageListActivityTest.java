/*
 * Exercises the page list screen against the test server. setUp signs up, opens the board, waits
 * for its single page, duplicates it twice and records the three page ids in cache order. Each
 * test opens the list from the board's menu grid and compares that order with the grid's cells,
 * the page cache and the server's list. order, serverOrder and cells read ids from those three
 * sources. drag replays a finger drag as touch events. deleteSecondPage is shared by the deletion
 * test and by the back-press test, which deletes after dropping a move.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.ui.widget.PageGridItemView;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The page list opened from the board's menu: browse, sort, reorder and delete pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class PageListActivityTest {

	private BoardActivity board;
	/**
	 * The board manager of the board opened in setUp; its page cache is what the list edits and
	 * what the tests compare against.
	 */
	private BoardManager2 manager;
	private long boardId;
	/** The three pages' ids in their first order. */
	private List<Long> pages;

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
		boardId = TestApp.signUpWithBoard("pages").getObject("board").getLong("id");
		board = Robolectric.buildActivity(BoardActivity.class, a_2.boardIntent(AppGlobalApplication.getInstance(), boardId)).setup().get();
		// Checks the manager's board id too, so a manager for another board cannot satisfy the
		// wait.
		TestApp.await("the board", () -> AppGlobalApplication.getBoardManager() != null
				&& AppGlobalApplication.getBoardManager().getBoardId() == boardId
				&& AppGlobalApplication.getBoardManager().getPageCache().getPageCount() == 1);
		manager = AppGlobalApplication.getBoardManager();
		// Two copies of page 0 make three pages; the callback's result is not inspected, and the
		// count wait below confirms the copies.
		manager.getPageCache().duplicatePages(new ApiCallback(), manager.getPageCache().getPageAt(0), 2);
		TestApp.await("three pages", () -> manager.getPageCache().getPageCount() == 3);
		// Every later expectation is built from this order; for example, dragging cell 2 onto cell
		// 0 expects [pages[2], pages[0], pages[1]].
		pages = order(manager.getPageCache().getPages());
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/**
	 * Keeps the list's order, so orders compare with List.equals.
	 */
	private static List<Long> order(List<Board> list) {
		List<Long> ids = new ArrayList<Long>();
		for (Board page : list) {
			ids.add(page.getId());
		}
		return ids;
	}

	/**
	 * Reads the test server directly rather than the app's cache, so an order held only locally is
	 * told apart from one the server stored.
	 */
	private List<Long> serverOrder() throws Exception {
		JSONArray list = TestApp.server.getPages(boardId);
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.length(); i++) {
			ids.add(list.getJSONObject(i).getLong("id"));
		}
		return ids;
	}

	/**
	 * Only views that are current children of the grid are read, so this is the on-screen order of
	 * laid-out cells.
	 */
	private static List<Long> cells(PageListActivity list) {
		List<Long> ids = new ArrayList<Long>();
		for (int i = 0; i < list.pageGridView.getChildCount(); i++) {
			ids.add(((Board) list.pageGridView.getChildAt(i).getTag()).getId());
		}
		return ids;
	}

	/**
	 * Finds the page-list entry by its adapter item rather than a fixed position and clicks it.
	 * Robolectric only records the activity the board starts, so the list is built from that
	 * intent.
	 */
	private PageListActivity openList() throws Exception {
		GridView menu = (GridView) board.findViewById(R.id.board_menu_gridView);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (menu.getAdapter().getItem(i) == BoardMenuItem.MENU_PAGE_LIST) {
				menu.performItemClick(null, i, i);
			}
		}
		Intent next = Shadows.shadowOf(board).getNextStartedActivity();
		assertEquals(PageListActivity.class.getName(), next.getComponent().getClassName());
		PageListActivity list = Robolectric.buildActivity(PageListActivity.class, next).setup().get();
		// Thumbnail cells are bound asynchronously; three children mean every page is shown.
		TestApp.await("the thumbnails", () -> list.pageGridView.getChildCount() == 3);
		return list;
	}

	/** Drags the grid's cell from one position onto another, as a finger does. */
	private static void drag(GridView grid, int from, int to) {
		// Coordinates are cell centres in the grid's frame, since getLeft and getTop are relative
		// to the parent.
		View a = grid.getChildAt(from), b = grid.getChildAt(to);
		float x0 = a.getLeft() + a.getWidth() / 2f, y0 = a.getTop() + a.getHeight() / 2f;
		float x1 = b.getLeft() + b.getWidth() / 2f, y1 = b.getTop() + b.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		// Ten evenly spaced moves 20 ms apart; for example, centres (50, 50) to (250, 50) give x =
		// 70, 90, … 250, so the grid sees a gradual drag it can follow.
		for (int i = 1; i <= 10; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
		}
		// The up comes 20 ms after the last move, on the target's centre, which ends the drag
		// there.
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x1, y1, 0));
	}

	@Test
	public void showsThePagesSortsThemByUpdateAndOpensOne() throws Exception {
		// the third page is edited last
		Thread.sleep(1100);
		// The pause above puts more than a second between the copies and this rename, so the third
		// page's update time is the latest.
		manager.getPageCache().renamePage(pages.get(2), "latest", manager.getPageCache().getPage(pages.get(2)).getBackgroundType());
		TestApp.await("the rename", () -> "latest".equals(manager.getPageCache().getPage(pages.get(2)).getName()));

		PageListActivity list = openList();
		// The grid first shows pages in cache order, untouched by the rename.
		assertEquals(pages, cells(list));

		// The tab is found by the sort order's label used as its tag; selecting it moves the pager
		// to the index given by the order's value.
		list.tabView.findViewWithTag(BoardSortOrder.UPDATED_AT.getLabel()).performClick();
		assertEquals(BoardSortOrder.UPDATED_AT.getValue(), list.pager.getCurrentItem());
		TestApp.await("the list by update", () -> list.listView.getChildCount() > 0);
		ViewGroup row = (ViewGroup) list.listView.getChildAt(0);
		PageGridItemView first = null;
		// Scans the first row's children for the first one containing a PageGridItemView, the
		// leftmost cell of the sorted list.
		for (int i = 0; first == null; i++) {
			first = row.getChildAt(i) instanceof ViewGroup ? findCell((ViewGroup) row.getChildAt(i)) : null;
		}
		// Sorted by update, the renamed third page comes first.
		assertEquals(pages.get(2), Long.valueOf(first.getPage().getId()));

		first.performClick();
		assertTrue(list.isFinishing());
		Intent result = Shadows.shadowOf(list).getResultIntent();
		// The result carries the page's position in cache order, 2, not its place in the sorted
		// list, 0.
		assertEquals(2, result.getIntExtra("position", -1));
		// Delivers the list's result to the board as an OK result; the board's pager then moves to
		// position 2.
		Shadows.shadowOf(board).receiveResult(a_2.pageListIntent(board, 0, ListMenuType.MENU), Activity.RESULT_OK, result);
		assertEquals(2, board.stickerPager.getCurrentItem());
	}

	/**
	 * Returns the group itself when it is a cell, otherwise the first cell found depth-first among
	 * its descendants, or null.
	 */
	private static PageGridItemView findCell(ViewGroup group) {
		if (group instanceof PageGridItemView) {
			return (PageGridItemView) group;
		}
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof ViewGroup) {
				PageGridItemView cell = findCell((ViewGroup) group.getChildAt(i));
				if (cell != null) {
					return cell;
				}
			}
		}
		return null;
	}

	@Test
	public void draggingTheThirdPageFirstStoresTheNewOrder() throws Exception {
		PageListActivity list = openList();
		list.findViewById(R.id.btn_edit).performClick();
		// The edit button toggles edit mode, which the drag below relies on.
		assertTrue(list.pageGridView.isEditMode());

		// Moves the third cell onto the first, turning [pages[0], pages[1], pages[2]] into
		// [pages[2], pages[0], pages[1]].
		drag(list.pageGridView, 2, 0);
		List<Long> expected = Arrays.asList(pages.get(2), pages.get(0), pages.get(1));
		TestApp.await("the dragged grid", () -> cells(list).equals(expected));
		// Pressing edit again leaves edit mode; the wait below shows the new order then reaches
		// the cache.
		list.findViewById(R.id.btn_edit).performClick();

		TestApp.await("the new order", () -> order(manager.getPageCache().getPages()).equals(expected));
		// Checked after the cache wait: the server must already hold the same order.
		assertEquals(expected, serverOrder());
		// the board stays on the page it showed (the newest, moved there as it was created), now first
		assertEquals(0, board.stickerPager.getCurrentItem());
	}

	/** Edit mode, the second page's remove control, OK: the board and the server hold the other two. */
	private List<Long> deleteSecondPage(PageListActivity list) throws Exception {
		// Enters edit mode, where each cell offers its remove control.
		list.findViewById(R.id.btn_edit).performClick();

		((PageGridItemView) list.pageGridView.getChildAt(1)).getRemoveButton().performClick();
		// Removal asks for confirmation; pressing OK in that dialog is what starts the deletion.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

		List<Long> expected = Arrays.asList(pages.get(0), pages.get(2));
		// Polls the cache, then checks the server once, which must already agree.
		TestApp.await("the deletion", () -> order(manager.getPageCache().getPages()).equals(expected));
		assertEquals(expected, serverOrder());
		return expected;
	}

	@Test
	public void deletesAPageOnceConfirmed() throws Exception {
		PageListActivity list = openList();
		List<Long> expected = deleteSecondPage(list);
		// The open grid updates by itself to the two remaining cells.
		TestApp.await("the grid", () -> cells(list).equals(expected));
	}

	@Test
	public void backInEditModeDropsTheUnsentMove() throws Exception {
		PageListActivity list = openList();
		list.findViewById(R.id.btn_edit).performClick();
		drag(list.pageGridView, 2, 0);

		// Back while editing leaves edit mode instead of closing the list, and discards the
		// dragged order.
		list.onBackPressed();

		assertTrue(!list.pageGridView.isEditMode() && !list.isFinishing());
		// Both the grid and the server keep the setUp order, so the move was never sent.
		TestApp.await("the old order", () -> cells(list).equals(pages));
		assertEquals(pages, serverOrder());

		// a deletion afterwards sends no part of the dropped move
		deleteSecondPage(list);
	}
}
