/*
 * Builds each screen intent from a bare Robolectric activity and checks two things: the explicit
 * component names the screen class, and each extra sits under the key and value that screen is
 * expected to read. Enum-valued extras are compared against the enum's own code or value accessor,
 * so the checks stay correct if those numbers change.
 */
package com.aviary.android.feather.headless.moa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.ui.activity.WebviewActivity;
import jp.co.seltarel.petaco.ui.activity.board.BoardActivity;
import jp.co.seltarel.petaco.ui.activity.board.CalendarActivity;
import jp.co.seltarel.petaco.ui.activity.board.EntryRoute;
import jp.co.seltarel.petaco.ui.activity.board.ImageStickerEditActivity;
import jp.co.seltarel.petaco.ui.activity.board.InviteActivity;
import jp.co.seltarel.petaco.ui.activity.board.ListMenuType;
import jp.co.seltarel.petaco.ui.activity.board.MemoStickerEditActivity;
import jp.co.seltarel.petaco.ui.activity.board.PageListActivity;
import jp.co.seltarel.petaco.ui.activity.board.RelationType;
import jp.co.seltarel.petaco.ui.activity.board.ScheduleStickerEditActivity;
import jp.co.seltarel.petaco.ui.activity.board.SourceScreen;
import jp.co.seltarel.petaco.ui.activity.board.StickerDetailActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.QRCodeReaderActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.QRCodeReaderConfirmActivity;
import jp.co.seltarel.petaco.ui.activity.qrcode.ShareChannel;
import jp.co.seltarel.petaco.ui.activity.qrcode.TransitionType;
import jp.co.seltarel.petaco.ui.activity.settings.BoardEditActivity;
import jp.co.seltarel.petaco.ui.activity.settings.BoardListActivity;
import jp.co.seltarel.petaco.ui.activity.settings.LaunchSource;
import jp.co.seltarel.petaco.ui.activity.settings.ProfileActivity;
import jp.co.seltarel.petaco.ui.activity.settings.ScreenKind;
import jp.co.seltarel.petaco.ui.activity.tutorial.PromotionVideoActivity;
import jp.co.seltarel.petaco.ui.activity.tutorial.TutorialBoardActivity;

@RunWith(RobolectricTestRunner.class)
public class HelperIntentsTest {

	/**
	 * Compares class names through getComponent(), so an intent without an explicit component
	 * fails here with a NullPointerException.
	 */
	private static void target(Class<?> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
	}

	/** Each builder opens the screen whose extras it fills, under the keys that screen reads. */
	@Test
	public void eachIntentTargetsTheScreenThatReadsItsExtras() {
		// get() returns the activity without running its lifecycle; it serves only as the Context
		// passed to the builders.
		Activity a = Robolectric.buildActivity(Activity.class).get();
		Intent i = a_2.boardIntent(a, 7L);
		target(BoardActivity.class, i);
		assertEquals(7L, i.getExtras().getLong("board_id"));
		// The default of false makes the assertion fail if the three-argument form leaves the flag
		// out.
		assertTrue(a_2.boardIntent(a, 7L, true).getBooleanExtra("is_new_board", false));
		i = a_2.stickerDetailIntent(a, 7L, 9L, true);
		target(StickerDetailActivity.class, i);
		assertEquals(9L, i.getLongExtra("sticker_id", 0));
		target(MemoStickerEditActivity.class, i = a_2.newMemoIntent(a, 3L));
		// Using -99999 as the default keeps a missing extra from passing as 3.
		assertEquals(3L, i.getLongExtra("page_id", -99999));
		target(ScheduleStickerEditActivity.class, i = a_2.newScheduleIntent(a, 3L));
		assertEquals(3L, i.getLongExtra("page_id", -99999));
		target(ImageStickerEditActivity.class, i = a_2.newImageIntent(a, 3L));
		assertEquals(3L, i.getLongExtra("page_id", -99999));
		// 86400000 ms is one day after the epoch. The same millis are expected back under
		// "sticker_schedule_date", while the page id passed is -99999.
		Calendar day = a_2.calendarAt(86400000L);
		i = a_2.newScheduleIntent(a, -99999L, day);
		target(ScheduleStickerEditActivity.class, i);
		assertEquals(86400000L, i.getLongExtra("sticker_schedule_date", 0));
		i = a_2.calendarIntent(a, 5000L, EntryRoute.PUSH);
		target(CalendarActivity.class, i);
		assertEquals(5000L, i.getLongExtra("select_day", 0));
		// Here the referer extra holds EntryRoute's code, but below it holds ListMenuType's value
		// and LaunchSource's code: the same key carries numbers from different enums depending on
		// the builder.
		assertEquals(EntryRoute.PUSH.getCode(), i.getIntExtra("referer", 0));
		i = a_2.pageListIntent(a, 2, ListMenuType.MENU);
		target(PageListActivity.class, i);
		assertEquals(2, i.getIntExtra(PageListActivity.INTENT_INITIAL_SELECTED_PAGE_POSITION, 0));
		assertEquals(ListMenuType.MENU.getValue(), i.getIntExtra("referer", 0));
		i = a_2.boardCreateIntent(a, LaunchSource.SUGGESTION);
		target(BoardEditActivity.class, i);
		assertEquals(LaunchSource.SUGGESTION.getCode(), i.getIntExtra("referer", 0));
		// The one-argument form is expected to store mode 0; the default of 1 keeps an absent
		// extra from passing.
		assertEquals(0, a_2.boardCreateIntent(a).getIntExtra("mode", 1));
		i = a_2.profileIntent(a, ScreenKind.MENU);
		target(ProfileActivity.class, i);
		assertEquals(ScreenKind.MENU.getCode(), i.getIntExtra("transition_code", 0));
		// All four boolean arguments are true, so the single conjunction below fails if any of the
		// four extras is missing or false.
		i = a_2.inviteIntent(a, "t", true, true, RelationType.LONELY, true, true, SourceScreen.FROM_TUTORIAL);
		target(InviteActivity.class, i);
		assertEquals("t", i.getStringExtra("title_message"));
		assertEquals(RelationType.LONELY.getValue(), i.getIntExtra("selected_invitee_type", -1));
		assertTrue(i.getBooleanExtra("show_invitee_type", false) && i.getBooleanExtra("show_lonely", false)
				&& i.getBooleanExtra("hide_close_button", false) && i.getBooleanExtra("start_board_when_closed", false));
		assertEquals(SourceScreen.FROM_TUTORIAL.getValue(), i.getIntExtra("referer", 1));
		i = a_2.qrCodeReaderIntent(a, TransitionType.TUTORIAL);
		target(QRCodeReaderActivity.class, i);
		assertEquals(TransitionType.TUTORIAL.getCode(), i.getIntExtra("transition_code", 0));
		i = a_2.joinConfirmIntent(a, "sig", TransitionType.TUTORIAL, ShareChannel.LINE);
		target(QRCodeReaderConfirmActivity.class, i);
		assertEquals("sig", i.getStringExtra("signature"));
		assertEquals(ShareChannel.LINE.getCode(), i.getIntExtra("source", 0));
		// The title resource is passed as well, but only the URL extra is checked.
		i = a_2.webViewIntent(a, R.string.url_oss, "file:///android_asset/oss.html");
		target(WebviewActivity.class, i);
		assertEquals("file:///android_asset/oss.html", i.getStringExtra("url"));
		target(WebviewActivity.class, a_2.termsIntent(a));
		target(BoardListActivity.class, a_2.boardListIntent(a));
		// Both board list builders are checked only for their target; no intent flags are
		// asserted.
		target(BoardListActivity.class, a_2.boardListClearTopIntent(a));
		target(PromotionVideoActivity.class, a_2.promotionVideoIntent(a));
		target(TutorialBoardActivity.class, a_2.tutorialBoardIntent(a));
		// The market intent takes no Context argument; its data is expected to be the details URI
		// built from the test application's package name.
		assertEquals("market://details?id=" + a.getPackageName(), a_2.reviewIntent().getDataString());
	}
}
