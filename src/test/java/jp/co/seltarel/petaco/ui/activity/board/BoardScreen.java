/*
 * Drives a board activity under Robolectric as a user and the system would. open builds the board
 * from a board id and waits for its page. pick drags through the plus menu and builds whichever
 * activity the board then starts for a result, and returnResult hands that activity's result back
 * to the board. pick only peeks at the board's request, so a later returnResult takes that same
 * request. Fixed advances of the main looper between steps let delayed work run.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.constants.MenuItem2;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The sticker-adding tests' way onto a board: opens it as Splash does, drags a finger from the plus
 * button to a menu item, and hands an editor's result back to the board.
 */
final class BoardScreen {

	private BoardScreen() {
	}

	static BoardActivity open(long boardId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BoardActivity.class).putExtra("board_id", boardId);
		final BoardActivity board = Robolectric.buildActivity(BoardActivity.class, intent).setup().get();
		TestApp.await("the board's page", () -> board.pageAdapter != null && board.pageAdapter.getCurrentPageItem() != null);
		return board;
	}

	/** Presses the plus button, drags onto the item and lifts; returns the screen it starts. */
	static Activity pick(BoardActivity board, MenuItem2 item) throws Exception {
		PlusMenuLayout menu = board.plusMenuLayout;
		View plus = menu.findViewById(R.id.mainPlus);
		touch(menu, MotionEvent.ACTION_DOWN, plus.getLeft() + plus.getWidth() / 2f, plus.getTop() + plus.getHeight() / 2f);
		// Aims at the point at this angle on a circle of menuRadius around centerPoint, at 4° per
		// ordinal starting from 4°. y is subtracted because screen y grows downward. For example,
		// ordinal 1 gives 8°; with a radius of 200, x = centre.x + 198 and y = centre.y - 27.8.
		double angle = Math.toRadians(4 * (item.ordinal() + 1));
		float x = (float) (menu.centerPoint.x + menu.menuRadius * Math.cos(angle));
		float y = (float) (menu.centerPoint.y - menu.menuRadius * Math.sin(angle));
		touch(menu, MotionEvent.ACTION_MOVE, x, y);
		touch(menu, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		// Peeked rather than taken, so returnResult can later take the same request.
		Intent next = shadowOf(board).peekNextStartedActivityForResult().intent;
		// Builds the class named in the intent; a class that is not an Activity fails the
		// asSubclass cast.
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000)); // its entry animation
		return screen;
	}

	/** Runs the editor's closing animation and gives its result to the board, as the system does. */
	static void returnResult(BoardActivity board, Activity editor) throws Exception {
		// Each check advances the looper by 100 ms, so the editor's closing animation runs until
		// the editor is finishing.
		TestApp.await("the editor to finish", () -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return editor.isFinishing();
		});
		ShadowActivity shadow = shadowOf(editor);
		ShadowActivity.IntentForResult request = shadowOf(board).getNextStartedActivityForResult();
		shadowOf(board).receiveResult(request.intent, shadow.getResultCode(), shadow.getResultIntent());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The first view of the type on the screen, or null. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		// Searches depth-first, a parent before its children; a view that is not a ViewGroup ends
		// the loop at once.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
