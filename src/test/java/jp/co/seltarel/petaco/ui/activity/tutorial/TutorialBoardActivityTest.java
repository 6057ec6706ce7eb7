/*
 * Runs the tutorial under Robolectric, from the board's offer dialog through the calendar, the
 * schedule editor, the plus menu, the crop screen and sticker editing, to the completion dialog.
 * After each action it checks TutorialManager's step, and on each screen it checks that the
 * visible balloon and the board message fit inside the window. Robolectric does not launch
 * activities, so started() builds each next screen from its captured intent and returned() hands a
 * finished screen's result back by hand. touch() sends raw MotionEvents through dispatchTouchEvent
 * so the screens' own gesture handling runs. All waiting is fake main-looper time advanced by
 * idle(), and progress is read from the TutorialManager and AppPreferences2 singletons.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.MenuItem2;
import jp.co.seltarel.petaco.manager.AppPreferences2;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Under real image decoding, as a phone decodes: the balloons are bitmaps the tutorial decodes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialBoardActivityTest {

	@After
	public void tearDown() {
		// Runs after every test, including the skip test, which never starts a server.
		TestApp.stopServer();
	}

	/** A signed-up user's board on the launch that offers the tutorial. */
	private static BoardActivity openBoardOnPromotionLaunch() throws Exception {
		TestApp.startServer();
		long boardId = TestApp.signUpWithBoard("Home").getObject("board").getLong("id");
		// Sets the start count equal to the promotion launch count, so the board launched next is
		// the launch that offers the tutorial.
		AppPreferences2.getInstance().setAppStartCount(AppPreferences2.getInstance().getPromotionLaunchCount());
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class,
				new Intent().putExtra("board_id", boardId)).setup().get();
		// Returns only once the latest dialog is the tutorial offer, so callers can press its
		// buttons right away.
		TestApp.await("the tutorial offer", () -> ShadowDialog.getLatestDialog() instanceof TutorialDialog);
		return board;
	}

	/**
	 * The board's offer starts the tutorial; each step moves on by the action it asks for, and
	 * each balloon lies whole on the screen, naming the control its step waits for.
	 */
	@Test
	public void tutorialRunsFromTheBoardsOfferToTheEnd() throws Exception {
		BoardActivity board = openBoardOnPromotionLaunch();
		ShadowDialog.getLatestDialog().findViewById(R.id.tutorial_dialog_positive).performClick();
		TutorialBoardActivity tutorial = started(board, TutorialBoardActivity.class);
		// The completion flag stays false while the tutorial runs; it is checked again after the
		// last step.
		assertFalse(AppPreferences2.getInstance().isTutorialCompleted());
		// The balloon text is not used here; the call is made for its on-screen bounds assertion.
		balloon(tutorial.tutorialLayout);
		boardMessage(tutorial);
		tap(tutorial, tutorial.findViewById(R.id.imageCalendar));
		step(TutorialStep.OPEN_CALEANDAR);
		TutorialCalendarActivity calendar = started(tutorial, TutorialCalendarActivity.class);
		assertTrue(balloon(calendar.tutorialLayout).contains(calendar.getString(R.string.control_add)));
		tap(calendar, calendar.findViewById(R.id.mainPlus));
		step(TutorialStep.OPEN_SCUEDULE_EDIT);
		TutorialScheduleStickerEditActivity editor = started(calendar, TutorialScheduleStickerEditActivity.class);
		balloon(editor.tutorialLayout);
		tap(editor, editor.findViewById(R.id.keyboard_done_button));
		step(TutorialStep.POST_SCHEDULE);
		// The editor finished itself; its result code and data are delivered to the calendar,
		// which then shows the clip balloon.
		returned(calendar, editor);
		assertTrue(balloon(calendar.tutorialLayout).contains(calendar.getString(R.string.control_clip)));
		tap(calendar, calendar.findViewById(R.id.tintedListIcon));
		step(TutorialStep.CLIP_SCHEDULE);
		returned(tutorial, calendar);
		// The step is read only after 2 s of looper time, so work the board does after receiving
		// the calendar's result can run first.
		idle(2000);
		step(TutorialStep.CLIP_SCHEDULE_COMPLETE);
		balloon(tutorial.tutorialLayout);
		boardMessage(tutorial);

		// the picture: press the plus button, lift, then tap the gallery on the opened ring
		touch(tutorial, tutorial.findViewById(R.id.mainPlus), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		step(TutorialStep.OPEN_PLUS_MENU);
		// The gallery item sits on a ring: its resting bounds in the layout plus the ring offset
		// give where it is drawn.
		View gallery = tutorial.plusMenuLayout.getMenuView(MenuItem2.MENU_GALERY);
		Point ring = tutorial.plusMenuLayout.getMenuOffset(MenuItem2.MENU_GALERY);
		int[] at = new int[2];
		tutorial.plusMenuLayout.getLocationInWindow(at);
		// Window x is the layout's window x plus the item's centre plus the ring offset; for
		// example a layout at x 0, an item spanning 100 to 160 and a ring x of 40 give a touch at
		// x 170.
		touch(tutorial, at[0] + (gallery.getLeft() + gallery.getRight()) / 2f + ring.x,
				at[1] + (gallery.getTop() + gallery.getBottom()) / 2f + ring.y, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
		step(TutorialStep.OPEN_GALLERY);
		TutorialCropImageActivity crop = started(tutorial, TutorialCropImageActivity.class);
		balloon(crop.tutorialLayout);
		// The crop screen's done button is clicked directly rather than touched; its result then
		// goes back to the board.
		crop.findViewById(R.id.done_button).performClick();
		returned(tutorial, crop);
		step(TutorialStep.POST_PICTURE);

		// edit mode: hold the new sticker, seen before it is held, and let go; resize it by its handle, then "done"
		idle(1000);
		balloon(tutorial.tutorialLayout);
		boardMessage(tutorial);
		// Draws the sticker into its own bitmap; an opaque centre pixel (alpha 0xFF) shows the
		// sticker draws content before it is held.
		Bitmap picture = Bitmap.createBitmap(tutorial.scheduleSticker.getWidth(), tutorial.scheduleSticker.getHeight(),
				Bitmap.Config.ARGB_8888);
		tutorial.scheduleSticker.draw(new Canvas(picture));
		assertTrue(tutorial.scheduleSticker.isShown());
		assertEquals(0xFF, Color.alpha(picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2)));
		// Down and up are sent as two separate touch() calls, so 50 ms plus 1.5 s of looper time
		// pass between them and the press counts as a hold. Each call takes its own down time.
		touch(tutorial, tutorial.scheduleSticker, MotionEvent.ACTION_DOWN);
		touch(tutorial, tutorial.scheduleSticker, MotionEvent.ACTION_UP);
		step(TutorialStep.START_EDIT_MODE);
		balloon(tutorial.tutorialLayout);
		// All three events, including the move, carry the handle's centre coordinates, so this
		// step moves on for the gesture sequence itself, not for a distance dragged.
		touch(tutorial, tutorial.scheduleSticker.getContentHandleView(), MotionEvent.ACTION_DOWN,
				MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP);
		step(TutorialStep.CHANGE_STICKER_SIZE);
		balloon(tutorial.tutorialLayout);
		tap(tutorial, tutorial.findViewById(R.id.textDone));
		idle(2000);
		step(TutorialStep.TUTORIAL_COMPLETED);
		// The completion dialog's positive button finishes the tutorial screen and stores the
		// flag.
		ShadowDialog.getLatestDialog().findViewById(R.id.tutorial_dialog_positive).performClick();
		idle(100);
		assertTrue(AppPreferences2.getInstance().isTutorialCompleted());
		assertTrue(tutorial.isFinishing());
	}

	/** Declining the offer is a skip at step 0: nothing starts and the offer does not come back. */
	@Test
	public void decliningTheOfferSkipsTheTutorial() throws Exception {
		BoardActivity board = openBoardOnPromotionLaunch();
		ShadowDialog.getLatestDialog().findViewById(R.id.tutorial_dialog_negative).performClick();
		idle(100);
		// Null means the board started no activity when the offer was declined.
		assertNull(shadowOf(board).getNextStartedActivity());
		assertTrue(AppPreferences2.getInstance().isTutorialCompleted());
	}

	/** "Skip" on a later screen ends the tutorial: the flag is stored and every tutorial screen closes. */
	@Test
	public void skipEndsTheTutorialFromALaterStep() throws Exception {
		// Builds the tutorial screen without an intent or a server and goes straight to the
		// calendar step.
		TutorialBoardActivity tutorial = Robolectric.buildActivity(TutorialBoardActivity.class).setup().get();
		idle(1000);
		tap(tutorial, tutorial.findViewById(R.id.imageCalendar));
		TutorialCalendarActivity calendar = started(tutorial, TutorialCalendarActivity.class);
		// Back on a tutorial screen brings up the skip dialog, whose positive button is pressed
		// next.
		calendar.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.tutorial_dialog_positive).performClick();
		idle(100);
		assertTrue(AppPreferences2.getInstance().isTutorialCompleted());
		// Skipping closes the calendar and also the tutorial board that started it.
		assertTrue(calendar.isFinishing() && tutorial.isFinishing());
	}

	private static void idle(long millis) {
		// Runs every main-looper task that falls due within the given span of fake time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Sends the finger's events to the screen at (x, y) of its window, as the system does. */
	private static void touch(Activity screen, float x, float y, int... actions) {
		// Every event in one gesture shares this down time and uses it as its event time, even
		// though idle() moves the clock between events.
		long down = SystemClock.uptimeMillis();
		for (int action : actions) {
			// metaState 0: no modifier keys are held.
			screen.dispatchTouchEvent(MotionEvent.obtain(down, down, action, x, y, 0));
			idle(50);
		}
		// After the last event, 1.5 s of looper time lets delayed reactions such as animations and
		// step changes run before the caller checks.
		idle(1500);
	}

	private static void touch(Activity screen, View view, int... actions) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// Touches the view's centre in window coordinates; for example a 100 by 40 view at (20,
		// 300) is touched at (70, 320).
		touch(screen, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, actions);
	}

	private static void tap(Activity screen, View view) {
		touch(screen, view, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	/** The screen the other one started, as the system starts it. */
	private static <T extends Activity> T started(Activity from, Class<T> type) {
		// Waits 2 s before reading the intent so a start the screen posted has happened, then 2 s
		// after setup so the new screen can show its balloon.
		idle(2000);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		T screen = Robolectric.buildActivity(type, next).setup().get();
		idle(2000);
		return screen;
	}

	/** Gives the finished screen's result back to the one that started it. */
	private static void returned(Activity to, Activity from) {
		idle(2000);
		// The finished screen must already have finished itself; this helper only delivers its
		// result.
		assertTrue(from.isFinishing());
		// The request intent only names the finished screen's class; the result code and data are
		// the ones the finished screen set.
		shadowOf(to).receiveResult(new Intent(to, from.getClass()), shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		idle(2000);
	}

	/** The message of the screen's balloon, which lies whole on the screen. */
	private static String balloon(TutorialLayout layout) {
		// Takes the first visible TutorialBalloonView among the layout's direct children and skips
		// hidden ones.
		for (int i = 0; i < layout.getChildCount(); i++) {
			View balloon = layout.getChildAt(i);
			if (balloon instanceof TutorialBalloonView && balloon.getVisibility() == View.VISIBLE) {
				int[] at = new int[2];
				balloon.getLocationInWindow(at);
				View screen = layout.getRootView();
				// The balloon must lie fully inside the root view; for example, with an 800 px
				// tall root, a balloon at y 700 that is 120 px tall ends at 820 and fails.
				assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + balloon.getWidth() <= screen.getWidth()
						&& at[1] + balloon.getHeight() <= screen.getHeight());
				// Expects the balloon to be a ViewGroup whose first child is the TextView holding
				// the message.
				return ((TextView) ((ViewGroup) balloon).getChildAt(0)).getText().toString();
			}
		}
		throw new AssertionError("no balloon shows");
	}

	/** The board's bottom message shows whole on the screen, clear of Add. */
	private static void boardMessage(TutorialBoardActivity tutorial) {
		TextView message = (TextView) tutorial.findViewById(R.id.tutorial_board_message);
		View add = tutorial.findViewById(R.id.mainPlus);
		int[] at = new int[2];
		int[] addAt = new int[2];
		message.getLocationInWindow(at);
		add.getLocationInWindow(addAt);
		// A text layout no taller than the view means the message is not cut off at the bottom.
		assertTrue(message.isShown() && message.getLayout().getHeight() <= message.getHeight());
		// The message passes if it lies wholly left of Add or wholly above it; overlapping in both
		// directions fails.
		assertTrue(at[0] + message.getWidth() <= addAt[0] || at[1] + message.getHeight() <= addAt[1]);
		assertTrue(at[1] + message.getHeight() <= message.getRootView().getHeight());
	}

	private static void step(TutorialStep expected) {
		// TutorialManager is a singleton, so the step carries across the separate tutorial
		// activities.
		assertEquals(expected, TutorialManager.getInstance().getStep());
	}
}
