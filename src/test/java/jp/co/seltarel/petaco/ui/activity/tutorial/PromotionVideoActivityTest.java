/*
 * Opens a board for a freshly signed-up user with the "from_pvalarm" extra set, catches the screen
 * the board starts, and builds it under Robolectric. It then checks the video cards, the intent
 * the first card's play control sends and the intent the "create" control sends. The backend is
 * started inside the test and stopped in tearDown, so the test talks to its own server.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.TestApp;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.settings.BoardEditActivity;
import jp.co.seltarel.petaco.ui.activity.settings.LaunchSource;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PromotionVideoActivityTest {

	@After
	public void tearDown() {
		// @After runs even when an assertion fails, so the server never outlives the test that
		// started it.
		TestApp.stopServer();
	}

	/** The promotion alarm's tap opens the videos over the board; a card plays, "create" makes a board. */
	@Test
	public void promotionAlarmOpensTheVideosFromTheBoard() throws Exception {
		TestApp.startServer();
		// The id comes from the "board" object of the sign-up answer and goes into the "board_id"
		// extra below.
		long boardId = TestApp.signUpWithBoard("Home").getObject("board").getLong("id");
		BoardActivity board = Robolectric.buildActivity(BoardActivity.class,
				new Intent().putExtra("board_id", boardId).putExtra("from_pvalarm", true)).setup().get();
		// peekNextStartedActivity does not consume the intent, so the getNextStartedActivity call
		// on the next line still returns it.
		TestApp.await("the videos", () -> shadowOf(board).peekNextStartedActivity() != null);
		Intent next = shadowOf(board).getNextStartedActivity();
		assertEquals(PromotionVideoActivity.class.getName(), next.getComponent().getClassName());
		// Robolectric records started intents but never launches them, so the test builds the
		// videos screen from the captured intent itself.
		PromotionVideoActivity videos = Robolectric.buildActivity(PromotionVideoActivity.class, next).setup().get();
		// Advances the main looper's fake clock by 1 s so work the screen posted during setup,
		// such as filling the list, has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

		ViewGroup cards = (ViewGroup) videos.findViewById(R.id.promotion_video_list);
		// The list has one card per TutorialScene value.
		assertEquals(TutorialScene.values().length, cards.getChildCount());
		PromotionVideoThumbnailView card = (PromotionVideoThumbnailView) cards.getChildAt(0);
		// the card's thumbnail frame: thumbnail, progress, play, share
		View play = ((ViewGroup) ((ViewGroup) card.getChildAt(0)).getChildAt(0)).getChildAt(2);
		assertEquals(View.VISIBLE, play.getVisibility());
		play.performClick();
		Intent video = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		// The expected URI is "vnd.youtube:" followed by the string resource that the card's video
		// type names, not a fixed literal.
		assertEquals("vnd.youtube:" + videos.getString(card.getVideoType().getTitleResId()), video.getDataString());

		// no player key in this build: the screen offers "create" all the same
		assertEquals(View.VISIBLE, videos.findViewById(R.id.promotion_video_movie).getVisibility());
		videos.findViewById(R.id.promotion_video_movie).performClick();
		Intent create = shadowOf(videos).getNextStartedActivity();
		assertEquals(BoardEditActivity.class.getName(), create.getComponent().getClassName());
		// getIntExtra returns the default 0 only when the "referer" extra is missing.
		assertEquals(LaunchSource.PROMOTION_VIDEO.getCode(), create.getIntExtra("referer", 0));
	}
}
