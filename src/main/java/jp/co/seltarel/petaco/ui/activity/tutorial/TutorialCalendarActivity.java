/*
 * Tutorial version of the calendar screen that walks the user through steps read from the shared
 * TutorialManager. onCreate lays a full-size TutorialLayout over the container, and
 * updateIndicators shows the balloon and highlight for the current step. dispatchTouchEvent lets
 * only that step's target view take touches. openPlusMenu records the next step and opens the
 * schedule edit screen for request code 1001, and the return from it runs updateIndicators again.
 * Logging hooks do nothing, back shows the promotional dialog, and a clearTutorialActivities
 * notification closes the screen.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.Calendar;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.activity.board.CalendarActivity;
import jp.co.seltarel.petaco.util.NotificationEvents;

public class TutorialCalendarActivity extends CalendarActivity
		implements com.aviary.android.feather.library.threading.e {
	TutorialLayout tutorialLayout;
	TutorialManager tutorialManager;
	private Handler handler;
	/**
	 * Returned by getAppManager; it is built in onCreate before the superclass runs.
	 */
	private BoardManager2 schedule;

	@Override
	protected final void logStart() {
		// DO Nothing!
	}

	/**
	 * These a overloads, like logStart, have empty bodies, so calls to them from the inherited
	 * code have no effect on this screen.
	 */
	@Override
	public final void a(String action) {
		// DO Nothing!
	}

	@Override
	public final void a(String action, ParamMap params) {
		// DO Nothing!
	}

	@Override
	public final void a(String action, String suffix) {
		// DO Nothing!
	}

	@Override
	public final void a(String action, String suffix, ParamMap params) {
		// DO Nothing!
	}

	@Override
	protected final BoardManager2 getAppManager() {
		return schedule;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so that getAppManager already returns this manager if the
		// superclass calls it during creation.
		schedule = new BoardManager2(-1L);
		super.onCreate(savedInstanceState);

		tutorialManager = TutorialManager.getInstance();
		handler = new Handler();

		tutorialLayout = new TutorialLayout(this);
		tutorialLayout.setCharactorImageResource(TutorialLayout.charactorImageResId);

		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
		);
		tutorialLayout.setLayoutParams(lp);

		FrameLayout container = (FrameLayout) findViewById(R.id.container);
		container.addView(tutorialLayout);

		// Runs here for the step already reached, and runs again when the edit screen returns with
		// request code 1001.
		updateIndicators();
	}

	@Override
	protected final void onStickerChosen(Sticker sticker) {
		// Records CLIP_SCHEDULE before the superclass handles the chosen sticker.
		tutorialManager.setStep(TutorialStep.CLIP_SCHEDULE);

		super.onStickerChosen(sticker);
	}

	@Override
	protected final void registerHandlers() {
		// Any clearTutorialActivities notification finishes this screen. The observer is added
		// before the superclass registers its own handlers.
		messageBus.addObserver(NotificationEvents.clearTutorialActivities, this,
				new Handler() {

					@Override
					public final void handleMessage(Message msg) {
						finish();
					}

		});

		super.registerHandlers();
	}

	private void updateIndicators() {
		// The value of getNextStep picks the balloon text and the view to highlight. Any other
		// step shows nothing.
		switch (tutorialManager.getNextStep()) {
		case OPEN_SCUEDULE_EDIT:
			// Waits 500 ms before the balloon appears. The highlight is applied only after the
			// balloon animation ends.
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					tutorialLayout.showMessage(R.string.tutorial_balloon_message_1_1,
							new AnimationAdapter() {

								@Override
								public final void onAnimationEnd(Animation animation) {
									tutorialLayout.highlightView(
											findViewById(2131165344));
								}

					});
				}

			}, 500L);
			break;

		case CLIP_SCHEDULE:
			// Adds the title sticker and refreshes the list before the 300 ms callback, so the
			// view the callback looks up as title_sticker can be in place.
			stickers.add(PromotionVideoActionListener.createTitleSticker(this));
			refreshStickerList();
	
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					tutorialLayout.showMessage(R.string.tutorial_balloon_message_1_3,
							new AnimationAdapter() {

								@Override
								public final void onAnimationEnd(Animation animation) {
									tutorialLayout.highlightView(
											findViewById(R.id.title_sticker));
								}

								});
				}

			}, 300L);

			break;

		default:
			break;

		}
	};

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Each touch is handed only to the current step's target view through
		// a_2.dispatchIfInView. Because the method returns true for every event, no other view in
		// the window receives touches, and at other steps no view does.
		switch (tutorialManager.getNextStep()) {
		case OPEN_SCUEDULE_EDIT:
			a_2.dispatchIfInView(findViewById(R.id.add_btn), ev);
			break;

		case CLIP_SCHEDULE:
			a_2.dispatchIfInView(findViewById(R.id.title_sticker), ev);
			break;

		default:
			break;

		}
		return true;
	};

	@Override
	protected final void openPlusMenu() {
		// Clears the overlay instead of opening a menu. The step change and the screen launch wait
		// until the character's hide animation ends.
		tutorialLayout.clearHighlight();
		tutorialLayout.hideBalloon();
		tutorialLayout.hideCharactor(new AnimationAdapter() {

			@Override
			public final void onAnimationEnd(final Animation animation) {
				tutorialManager.setStep(TutorialStep.OPEN_SCUEDULE_EDIT);

				Activity activity = TutorialCalendarActivity.this.activity;
				Calendar date = Calendar.getInstance();
				// 日時スケジュール作成画面に遷移する
				Intent intent = new Intent(activity, TutorialScheduleStickerEditActivity.class);
				// Passes the current time as the schedule date, together with a fixed page id.
				intent.putExtra("sticker_schedule_date",
						date.getTimeInMillis());
				intent.putExtra(
						"page_id",
						-99999L);
				// With SINGLE_TOP and CLEAR_TOP, an edit screen already in the task is brought to
				// the top and the activities above it are cleared, so no second copy is stacked.
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
		                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// onActivityResult matches request code 1001 to refresh the indicators on return.
				startActivityForResult(intent, 1001);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When restored is set, the method returns early whatever the request code, so no
		// indicator refresh happens.
		if (restored) {
			return;
		}

		switch (requestCode) {
		case 1001:

			updateIndicators();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Shows the promotional dialog and does not call super, so the back key never leaves this
		// screen.
		PromotionVideoActionListener.showPromoDialog(activity);
	};

}
