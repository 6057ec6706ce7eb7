/*
 * Drives the schedule sticker editor end to end against the test server started by TestApp. The
 * first test sets a start, an end and an alert through the picker dialogs, then checks the posted
 * attachment, the sticker's date line and the banner that opens CalendarActivity. The second test
 * makes the server refuse the post and expects the sticker to leave the board. Each test starts
 * the server itself, and tearDown stops it.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.time.Duration;
import java.util.Calendar;

import org.json.JSONObject;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.ui.widget.sticker.ScheduleStickerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Plus menu -> schedule with a start, an end and an alert; the banner opens the calendar. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleStickerEditActivityTest {

	@After
	public void tearDown() {
		TestApp.stopServer();
	}

	@Test
	public void addScheduleSticker() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("plans").getObject("board").getLong("id");
		BoardActivity board = BoardScreen.open(boardId);
		ScheduleStickerEditActivity editor = (ScheduleStickerEditActivity) BoardScreen.pick(board, MenuItem2.MENU_SCHEDULE);

		((EditText) editor.findViewById(R.id.memo_sticker_edit_text_input)).setText("dentist");
		editor.findViewById(R.id.edit_schedule_start_row).performClick();
		// The start row opens a dialog holding both a DatePicker and a TimePicker.
		AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2031, Calendar.MAY, 20);
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(9);
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(0);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets work posted by the dialog finish before the next row is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.edit_schedule_end_row).performClick();
		// Only the hour changes here, and the assertions below expect the end on the same day, at
		// 12:00.
		picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(12);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// a later start still before the chosen end keeps that end
		editor.findViewById(R.id.edit_schedule_start_row).performClick();
		// Moving the start to 10:00 while the end stays at 12:00 gives the two-hour span checked
		// below.
		picker = (AlertDialog) ShadowDialog.getLatestDialog();
		((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentHour(10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		editor.findViewById(R.id.edit_schedule_alert_row).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 3, 3); // an hour before
		editor.findViewById(R.id.keyboard_done_button).performClick();
		// Hands the editor's result back to the board, which is what starts the post.
		BoardScreen.returnResult(board, editor);

		// The post is asynchronous, so the test polls until the server holds exactly one sticker.
		TestApp.await("the post", () -> TestApp.server.getStickers(boardId).length() == 1);
		JSONObject posted = TestApp.server.getStickers(boardId).getJSONObject(0);
		// The attachment arrives as a JSON string nested inside the sticker object, so it is
		// parsed a second time.
		JSONObject attachment = new JSONObject(posted.getString("attachment"));
		Calendar start = Calendar.getInstance();
		// clear() zeroes the seconds and milliseconds, so the expected time matches a value picked
		// to the minute, in the local time zone.
		start.clear();
		start.set(2031, Calendar.MAY, 20, 10, 0);
		assertEquals("dentist", posted.getString("content"));
		assertEquals(start.getTimeInMillis() / 1000, attachment.getLong("event_at"));
		// The end is 12:00, which is start plus 2 × 3600 seconds.
		assertEquals(start.getTimeInMillis() / 1000 + 2 * 3600, attachment.getLong("event_end"));
		assertEquals(start.getTimeInMillis() / 1000 - 3600, attachment.getLong("alert_at"));

		ScheduleStickerView view = BoardScreen.find(board.getWindow().getDecorView(), ScheduleStickerView.class);
		// the date line: the day, then each time once
		assertEquals("5/20 10:00 - 12:00", ((TextView) view.findViewById(R.id.partial_editsticker_date_text)).getText().toString());
		// Looks up the banner text through a raw resource id.
		String text = board.getString(2131493272);
		TestApp.await("the banner", () -> findClickable(board.getWindow().getDecorView(), text) != null);
		findClickable(board.getWindow().getDecorView(), text).performClick();
		Intent calendar = shadowOf(board).getNextStartedActivity();
		assertEquals(CalendarActivity.class.getName(), calendar.getComponent().getClassName());
	}

	@Test
	public void badEventTimeTakesTheStickerOffThePage() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("plans").getObject("board").getLong("id");
		BoardActivity board = BoardScreen.open(boardId);
		ScheduleStickerEditActivity editor = (ScheduleStickerEditActivity) BoardScreen.pick(board, MenuItem2.MENU_SCHEDULE);
		((EditText) editor.findViewById(R.id.memo_sticker_edit_text_input)).setText("dentist");
		// Makes the next /sticker request fail with the given code.
		TestApp.server.failNext("/sticker", -4031);
		editor.findViewById(R.id.keyboard_done_button).performClick();
		BoardScreen.returnResult(board, editor);

		// Waits until the refused POST has actually reached the server before checking the board.
		TestApp.await("the refused post", () -> TestApp.server.getRequests().contains("POST /v2/board/" + boardId + "/sticker"));
		TestApp.await("the sticker to leave", () -> BoardScreen.find(board.getWindow().getDecorView(), ScheduleStickerView.class) == null);
		assertEquals(0, TestApp.server.getStickers(boardId).length());
	}

	/** The view with a click listener that holds a text containing the given one. */
	private static View findClickable(View view, String text) {
		// Depth-first search that matches on containment, not equality.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findClickable(group.getChildAt(i), text);
				if (found != null) {
					// If the match has no listener and has a View parent, this level's group is
					// returned instead. Each level up repeats the check, so the result climbs to
					// the nearest ancestor with a listener, or to the root view.
					return found.hasOnClickListeners() || !(found.getParent() instanceof View) ? found : view;
				}
			}
		}
		// No TextView under this view contains the text.
		return null;
	}
}
