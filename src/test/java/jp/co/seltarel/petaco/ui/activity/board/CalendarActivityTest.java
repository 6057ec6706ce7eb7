/*
 * Tests the calendar screen against the test server, with a freshly signed-up board for each test.
 * setUp opens the board and waits until the global board manager holds its pages. schedule posts
 * schedule stickers through that manager and waits for both the server's id and the manager's
 * cache. The tests open the calendar either from the board's clip button or directly on a given
 * month with the push route, then read its list, day cells and arrow dots. Results from editors
 * and from the calendar are passed back by hand with receiveResult.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.ui.widget.BaseCalendarView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The calendar opened from the board's clip button: browse, add, delete and clip schedules. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppGlobalApplication.class)
public class CalendarActivityTest {

	private BoardActivity board;
	/**
	 * The board manager as it stands once setUp's wait succeeds; schedule and the clip test use
	 * it.
	 */
	private BoardManager2 manager;
	private long boardId;

	@Before
	public void setUp() throws Exception {
		TestApp.startServer();
		boardId = TestApp.signUpWithBoard("cal").getObject("board").getLong("id");
		board = Robolectric.buildActivity(BoardActivity.class, a_2.boardIntent(AppGlobalApplication.getInstance(), boardId)).setup().get();
		// Waits for the global manager to be set to this board with at least one page loaded;
		// before that, getBoardManager can be null or hold another board id.
		TestApp.await("the board", () -> AppGlobalApplication.getBoardManager() != null
				&& AppGlobalApplication.getBoardManager().getBoardId() == boardId
				&& AppGlobalApplication.getBoardManager().getPageCache().getPageCount() > 0);
		manager = AppGlobalApplication.getBoardManager();
	}

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	/** A schedule without a page, posted through the board manager as the calendar posts the editor's result. */
	private long schedule(String text, Calendar day) throws Exception {
		Sticker sticker = new Sticker();
		sticker.setType(ContentType.SCHEDULE.getFlags());
		sticker.setPageId(-99999L);
		sticker.setContent(text);
		// Times are whole seconds stored as int; the end is 3600 s after the start, so 10:00 runs
		// to 11:00.
		sticker.setEventAt((int) (day.getTimeInMillis() / 1000));
		sticker.setEventEnd((int) (day.getTimeInMillis() / 1000) + 3600);
		// An AtomicLong lets the callback hand the id to the waiting lambda; 0 means no response
		// yet.
		final AtomicLong id = new AtomicLong();
		manager.postSticker(new ApiCallback() {
			@Override
			public boolean onSuccess(CommonReadableObject response) throws DataNotFoundException, DataTypeMismatchException {
				id.set(response.getObject("sticker").getLong("id"));
				return true;
			}
		}, sticker);
		// Also waits for the manager's cache, so the new sticker is there before the caller goes
		// on.
		TestApp.await("the schedule", () -> id.get() != 0 && manager.getSticker(id.get()) != null);
		return id.get();
	}

	/** 10:00 on the given day of this month (0) or a later one. */
	private static Calendar day(int monthsAhead, int date) {
		Calendar c = Calendar.getInstance();
		// The date goes to 1 before the month is added, and then to the wanted day. From the 31st,
		// monthsAhead 1 and date 12 lead to the 1st of next month and then to the 12th.
		c.set(Calendar.DATE, 1);
		c.add(Calendar.MONTH, monthsAhead);
		c.set(Calendar.DATE, date);
		c.set(Calendar.HOUR_OF_DAY, 10);
		return c;
	}

	private CalendarActivity openCalendar() throws Exception {
		board.findViewById(R.id.board_clip).performClick();
		Intent next = Shadows.shadowOf(board).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), next.getComponent().getClassName());
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, next).setup().get();
		// Waits for the list adapter, which the helpers below read.
		TestApp.await("the list", () -> calendar.stickerAdapter != null);
		return calendar;
	}

	/** The listed schedules' ids (the database may hold other tests' schedules of a board with the same id). */
	private static List<Long> listed(CalendarActivity calendar) {
		List<Long> ids = new ArrayList<Long>();
		// Keeps the adapter's order, which the first test relies on through indexOf.
		for (int i = 0; i < calendar.stickerAdapter.getCount(); i++) {
			ids.add(((Sticker) calendar.stickerAdapter.getItem(i)).getId());
		}
		return ids;
	}

	/**
	 * A cell with any of these backgrounds counts as a day with a schedule, whether the cell is
	 * plain, today or selected.
	 */
	private static final List<Integer> SCHEDULED = Arrays.asList(R.drawable.calendar_big_bg, R.drawable.calendar_big_today_bg,
			R.drawable.calendar_big_selected_bg);

	/** The background of the last day cell showing the date (the 15th to 22nd are this month's only). */
	private static int dayBackground(CalendarActivity calendar, int date) {
		// Stays null when no cell shows the date; unboxing it into the int result then throws.
		Integer res = null;
		ViewGroup rows = calendar.currentCalendarView();
		for (int r = 0; r < rows.getChildCount(); r++) {
			if (rows.getChildAt(r) instanceof ViewGroup) {
				ViewGroup row = (ViewGroup) rows.getChildAt(r);
				for (int i = 0; i < row.getChildCount(); i++) {
					if (row.getChildAt(i) instanceof BaseCalendarView.DayView) {
						TextView text = (TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
						// Later matches overwrite earlier ones. In a December grid whose last row
						// shows January 1 and 2, "2" matches December 2 and then January 2, and
						// January 2's background is kept.
						if (String.valueOf(date).equals(text.getText().toString())) {
							// 0 for a cell with no background; otherwise the id of the drawable
							// resource the background was created from.
							res = text.getBackground() == null ? 0 : Shadows.shadowOf(text.getBackground()).getCreatedFromResId();
						}
					}
				}
			}
		}
		return res;
	}

	@Test
	public void showsThisMonthsSchedulesAndTheNextMonthsAfterASwipe() throws Exception {
		// Dentist and piano fall on the same day and are posted in that order; trip falls in the
		// next month.
		long dentist = schedule("dentist", day(0, 20));
		long piano = schedule("piano", day(0, 20));
		long trip = schedule("trip", day(1, 12));

		CalendarActivity calendar = openCalendar();
		// Piano was posted after dentist, so seeing it means both of this month's schedules are
		// listed.
		TestApp.await("this month", () -> listed(calendar).contains(piano));
		assertEquals(a_2.formatDate(R.string.calendar_title_format, day(0, 1).getTime()), calendar.titleView.getText().toString());
		// Same-day schedules keep their posting order, so piano sits right after dentist.
		assertEquals(listed(calendar).indexOf(dentist) + 1, listed(calendar).indexOf(piano));
		assertFalse(listed(calendar).contains(trip));
		assertTrue(SCHEDULED.contains(dayBackground(calendar, 20)));
		assertFalse(SCHEDULED.contains(dayBackground(calendar, 21)));

		// Moves the month pager one page on, as a swipe does.
		calendar.monthPager.setCurrentItem(calendar.currentMonthIndex() + 1);
		TestApp.await("next month", () -> listed(calendar).contains(trip));
		assertFalse(listed(calendar).contains(dentist));
		assertEquals(a_2.formatDate(R.string.calendar_title_format, day(1, 1).getTime()), calendar.titleView.getText().toString());
	}

	@Test
	public void marksTheNextMonthsScheduleOnItsDayAfterTheMonth() throws Exception {
		Calendar shown = Calendar.getInstance();
		shown.clear();
		// clear empties every field first, so the seconds and milliseconds are 0.
		shown.set(2026, Calendar.DECEMBER, 15, 10, 0);
		Calendar after = (Calendar) shown.clone();
		// The clone keeps 10:00 and moves only the year, month and day.
		after.set(2027, Calendar.JANUARY, 2);
		schedule("new year", after);

		// as a push opens it: on the schedule's day
		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
				a_2.calendarIntent(board, shown.getTimeInMillis(), EntryRoute.PUSH)).setup().get();
		// December 2026 ends on a Thursday: its last row shows January 1 and 2
		TestApp.await("the mark on January 2", () -> calendar.stickerAdapter != null && SCHEDULED.contains(dayBackground(calendar, 2)));
		// Nothing is scheduled on the 1st, so the last "1" cell, the next month's, stays unmarked.
		assertFalse(SCHEDULED.contains(dayBackground(calendar, 1)));
	}

	private static String dots(CalendarActivity calendar) {
		// Gives "back ", "forward", "back forward" or "" for the two indicators, so one string
		// comparison checks both.
		return (calendar.findViewById(R.id.calendar_prev_indicator).getVisibility() == View.VISIBLE ? "back " : "")
				+ (calendar.findViewById(R.id.calendar_next_indicator).getVisibility() == View.VISIBLE ? "forward" : "");
	}

	@Test
	public void eachArrowsDotTellsOfUnreadSchedulesOnItsSide() throws Exception {
		Calendar december = Calendar.getInstance();
		december.clear();
		december.set(2026, Calendar.DECEMBER, 15, 10, 0);
		Calendar january = (Calendar) december.clone();
		january.set(2027, Calendar.JANUARY, 20);
		schedule("new year", january);

		CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class,
				a_2.calendarIntent(board, december.getTimeInMillis(), EntryRoute.PUSH)).setup().get();
		// The calendar shows December and the only schedule is in January, so only the forward dot
		// is expected.
		TestApp.await("the dot by the forward arrow", () -> "forward".equals(dots(calendar)));

		// The front arrow moves to January, which holds the schedule itself, so neither side has
		// an unread one.
		calendar.findViewById(R.id.calendar_month_front).performClick();
		TestApp.await("no dots in January", () -> "".equals(dots(calendar)));
		// the title goes back to today: the dots tell of today's month
		calendar.titleView.performClick();
		Calendar now = Calendar.getInstance();
		// Counts the months from the current month to the January set above, with MONTH 0-based.
		// For example, January one year earlier gives 12 * 1 - 0 = 12 > 0, so only "forward" is
		// expected; 0 means no dots.
		int monthsToJanuary = (2027 - now.get(Calendar.YEAR)) * 12 - now.get(Calendar.MONTH);
		String today = (monthsToJanuary < 0 ? "back " : "") + (monthsToJanuary > 0 ? "forward" : "");
		TestApp.await("today's dots", () -> today.equals(dots(calendar)));
	}

	@Test
	public void addsAScheduleThroughTheEditor() throws Exception {
		CalendarActivity calendar = openCalendar();
		// The new board has no schedules, so the list shows its empty view, whose icon opens the
		// editor.
		calendar.findViewById(R.id.empty_view_icon).performClick();
		Intent edit = Shadows.shadowOf(calendar).getNextStartedActivity();
		assertEquals(ScheduleStickerEditActivity.class.getName(), edit.getComponent().getClassName());
		// The editor is given -99999 as its page id, the same value schedule uses.
		assertEquals(-99999L, edit.getLongExtra("page_id", 0));

		ScheduleStickerEditActivity editor = Robolectric.buildActivity(ScheduleStickerEditActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.memo_sticker_edit_text_input)).setText("swim");
		editor.findViewById(R.id.keyboard_done_button).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
		Shadows.shadowOf(calendar).receiveResult(edit, Activity.RESULT_OK, Shadows.shadowOf(editor).getResultIntent());

		TestApp.await("the stored schedule", () -> TestApp.server.getStickers(boardId).length() == 1);
		JSONObject stored = TestApp.server.getStickers(boardId).getJSONObject(0);
		assertEquals("swim", stored.getString("content"));
		// The server stores the schedule with a JSON null page_id rather than the -99999 that was
		// sent.
		assertEquals(JSONObject.NULL, stored.get("page_id"));
		TestApp.await("the new schedule listed", () -> listed(calendar).contains(stored.getLong("id")));
	}

	@Test
	public void deletesAScheduleOnceConfirmed() throws Exception {
		long id = schedule("dentist", day(0, 20));
		CalendarActivity calendar = openCalendar();
		TestApp.await("the schedule", () -> listed(calendar).contains(id));

		// Calls the long-click listener directly with no row view, passing the schedule's list
		// position and its id.
		calendar.stickerListView.getOnItemLongClickListener().onItemLongClick(calendar.stickerListView, null, listed(calendar).indexOf(id), id);
		// The long click opens a confirmation dialog, and its positive button deletes.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		// Finishes once the server's status has its lowest bit set and the list no longer shows
		// the id.
		TestApp.await("the deletion", () -> (TestApp.server.getSticker(boardId, id).getInt("status") & 1) == 1
				&& !listed(calendar).contains(id));
	}

	@Test
	public void clipsTheChosenScheduleOntoTheCurrentPage() throws Exception {
		long id = schedule("dentist", day(0, 20));
		CalendarActivity calendar = openCalendar();
		// Waits for laid-out rows so that the schedule's row view can be reached.
		TestApp.await("the schedule", () -> listed(calendar).contains(id) && calendar.stickerListView.getChildCount() > 1);

		// a tap on the row opens the schedule, a tap on its icon chooses it
		int row = listed(calendar).indexOf(id);
		// Child indexes count from the first visible row, so the position is shifted by it.
		View rowView = calendar.stickerListView.getChildAt(row - calendar.stickerListView.getFirstVisiblePosition());
		calendar.stickerListView.performItemClick(rowView, row, id);
		Intent detail = Shadows.shadowOf(calendar).getNextStartedActivity();
		assertEquals(StickerDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(id, detail.getLongExtra("sticker_id", 0));

		// Unlike a click on the row, the icon's click finishes the calendar with the sticker id as
		// its result.
		rowView.findViewById(R.id.tintedListIcon).performClick();
		assertTrue(calendar.isFinishing());
		Intent result = Shadows.shadowOf(calendar).getResultIntent();
		assertEquals(id, result.getLongExtra("sticker_id", 0));
		// The result reaches the board as if it answered a calendar request made from the menu
		// route.
		Shadows.shadowOf(board).receiveResult(a_2.calendarIntent(board, EntryRoute.MENU), Activity.RESULT_OK, result);

		long pageId = manager.getCurrentPage().getId();
		TestApp.await("the clip", () -> TestApp.server.getSticker(boardId, id).optLong("page_id") == pageId);
		// Both the server and the manager's cache must show the current page's id.
		TestApp.await("the clip here", () -> manager.getSticker(id).getPageId() == pageId);
	}
}
