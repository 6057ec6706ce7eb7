/*
 * Checks under Robolectric, with native graphics, that touching the characters area of
 * CharactersActivity puts a GameView into the game panel. It also checks that the game, once its
 * surface exists, runs to its end and logs a score. A custom shadow gives every SurfaceView a
 * holder whose lockCanvas returns a canvas over a 320 by 480 bitmap, so the game thread can draw.
 * The test then polls the FlurryAgent log tag for the game-over entry, destroys the surface, and
 * checks the entry's format.
 */
package jp.co.seltarel.petaco.ui.activity.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.seltarel.petaco.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

/** A tap on the characters starts the mini-game; it ends with a score. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CharactersActivityTest.ShadowDrawnSurfaceView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CharactersActivityTest {

	/** A surface the game can draw on: the holder Robolectric gives a SurfaceView has no canvas. */
	@Implements(SurfaceView.class)
	public static class ShadowDrawnSurfaceView extends ShadowSurfaceView {
		/**
		 * There is one holder per shadowed view, and getHolder and getFakeSurfaceHolder both
		 * return it, so the game and Robolectric see the same surface.
		 */
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			// The same canvas is returned on every lock, so the game draws repeatedly into one 320
			// by 480 bitmap.
			private final Canvas canvas = new Canvas(Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888));

			@Override
			public Canvas lockCanvas() {
				return canvas;
			}
		};

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * This returns the same holder as getHolder, so anything that asks the shadow for its fake
		 * holder gets the one that has a canvas.
		 */
		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}

	/**
	 * Only ACTION_DOWN is sent, with no ACTION_UP, so the view must react to the press alone. The
	 * event is recycled after dispatch because obtain takes it from a shared pool.
	 */
	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		view.dispatchTouchEvent(down);
		down.recycle();
	}

	@Test
	public void tapOnTheCharactersStartsTheGameWhichEndsWithAScore() throws Exception {
		// the device plays the game's music
		ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo());
		CharactersActivity characters = Robolectric.buildActivity(CharactersActivity.class).setup().visible().get();
		View area = characters.findViewById(R.id.area_characters);
		// The touch point is 40% across and 75% down the area's laid-out size, which visible()
		// made non-zero.
		touch(area, area.getWidth() * 0.4f, area.getHeight() * 0.75f);
		FrameLayout panel = (FrameLayout) characters.findViewById(R.id.vGamePanel);
		// The touch adds the game view to the panel at once, before any looper turn.
		assertEquals(1, panel.getChildCount());
		// This runs whatever the touch posted to the main looper before the game view is used.
		shadowOf(Looper.getMainLooper()).idle();
		GameView game = (GameView) panel.getChildAt(0);
		SurfaceHolder holder = game.getHolder();
		// Robolectric never creates the surface, so the callback is called by hand with the
		// shadow's holder.
		game.surfaceCreated(holder);

		// the game runs on its own thread until a quail gets past; it logs the score it ended with
		String[] over = new String[1];
		// This polls every 100 ms for up to 30 seconds and stops at the first game-over entry.
		for (long end = System.currentTimeMillis() + 30000; over[0] == null && System.currentTimeMillis() < end; Thread.sleep(100)) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
				// When a later log item is something else, the earlier match is kept, so over[0]
				// only ever changes from null to a message.
				over[0] = item.msg.startsWith("character/game/over") ? item.msg : over[0];
			}
		}
		// The surface is destroyed before the assertion, so the game thread is told to stop even
		// when the check fails.
		game.surfaceDestroyed(holder);
		// The message doubles as the failure text, so a miss shows what was logged. The entry must
		// be exactly the prefix followed by a brace-wrapped digit score, e.g. character/game/over
		// {score=12}.
		assertTrue(String.valueOf(over[0]), over[0] != null && over[0].matches("character/game/over \\{score=\\d+\\}"));
	}
}
