/*
 * Tutorial screen over the crop layout that asks the user to press the done button and then
 * closes. onCreate adds a full-size TutorialLayout to the container. At the POST_PICTURE step it
 * shows a balloon after 500 ms and then highlights done_button. Pressing done clears the overlay,
 * waits for the character to hide, records the step and finishes. Every finish returns RESULT_OK,
 * including one caused by a clearTutorialActivities notification. Logging hooks are emptied, and
 * back shows the promotional dialog.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.util.NotificationEvents;

public class TutorialCropImageActivity extends BaseFragmentActivity implements View.OnClickListener,
        com.aviary.android.feather.library.threading.e {

    TutorialLayout tutorialLayout;
    TutorialManager tutorialManager;

    private Handler handler;
    private ViewGroup container;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so that container and done_button already exist
        // if the superclass runs initViews or other lookups during creation.
        setContentView(R.layout.tutorial_crop_image_activity);
        super.onCreate(savedInstanceState);

        tutorialManager = TutorialManager.getInstance();
        container = (ViewGroup) findViewById(R.id.container);
        handler = new Handler();

        tutorialLayout = new TutorialLayout(this);
        tutorialLayout.setCharactorImageResource(TutorialLayout.charactorImageResId);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The overlay is appended after the container's existing children and fills the container.
        container.addView(tutorialLayout, lp);

        switch (tutorialManager.getNextStep()) {
        case POST_PICTURE:
            // Waits half a second before the balloon. done_button is highlighted only once the
            // balloon animation has ended.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    tutorialLayout.showMessage(R.string.tutorial_balloon_message_2_1,
                            new AnimationAdapter() {

                                @Override
                                public final void onAnimationEnd(Animation animation) {
                                    tutorialLayout.highlightView(
                                            findViewById(R.id.done_button));
                                }

                            });
                }

            }, 500L);
            break;

        default:
            break;
        }
    }

    @Override
    protected final void registerHandlers() {
        // Any clearTutorialActivities notification finishes this screen, and the overridden finish
        // still reports RESULT_OK.
        messageBus.addObserver(NotificationEvents.clearTutorialActivities, this,
                new Handler() {

                    @Override
                    public final void handleMessage(Message msg) {
                        finish();
                    }

                });

        super.registerHandlers();
    }

    @Override
    protected final void initViews() {
        super.initViews();

        // A value of 0 under the DISPLAY_SHOW_HOME mask clears only that option, hiding the home
        // icon while the custom bar shows the crop title.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.custom_action_bar_image_edit);
        TextView titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(R.string.image_crop_title);

        // The activity itself listens for clicks. onClick acts only on done_button.
        findViewById(R.id.done_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.done_button:
            tutorialLayout.clearHighlight();
            tutorialLayout.hideBalloon();
            tutorialLayout.hideCharactor(new AnimationAdapter() {

                @Override
                public final void onAnimationEnd(final Animation animation) {
                    // The step is recorded and the screen closed only after the hide animation, so
                    // the character has gone before the screen finishes.
                    tutorialManager.setStep(TutorialStep.POST_PICTURE);

                    finish();
                }

            });
            break;

        default:
            break;
        }
    }

    @Override
    public void finish() {
        // Every path that closes the screen goes through here, so the caller always receives
        // RESULT_OK.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Shows the promotional dialog and does not call super, so back does not close the screen.
        PromotionVideoActionListener.showPromoDialog(activity);
    };

    @Override
    protected final void logStart() {
        // DO Nothing!
    }

    /**
     * These a overloads have empty bodies, so calls to them have no effect on this screen.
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

}
