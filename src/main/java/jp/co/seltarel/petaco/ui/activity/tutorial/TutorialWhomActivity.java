/*
 * A tutorial question screen where the user picks, from five answer buttons, whom the board is
 * for, or opens a help dialog from an info button. Picking an answer maps the button to a
 * RelationType and slides the mascot up to the top of the visible frame while the info button
 * fades. When the slide ends, it starts the intent returned by a_2.inviteIntent. isAnimating
 * blocks further clicks until onResume plays the reverse slide and fade-in on return. Back presses
 * are ignored.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.ui.activity.BaseFragmentActivity;
import jp.co.seltarel.petaco.ui.activity.board.RelationType;
import jp.co.seltarel.petaco.ui.activity.board.SourceScreen;
import jp.co.seltarel.petaco.ui.dialog.TutorialHelpDialog;

public class TutorialWhomActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Set from the pressed button just before the slide starts, and read when the slide ends.
     */
    RelationType selectedWhom;

    private boolean isAnimating = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, which adds the content.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        setContentView(R.layout.activity_tutorial_whom);
        findViewById(R.id.tutorial_whom_child_button).setOnClickListener(this);
        findViewById(R.id.tutorial_whom_husband_button).setOnClickListener(this);
        findViewById(R.id.tutorial_whom_wife_button).setOnClickListener(this);
        findViewById(R.id.tutorial_whom_other_button).setOnClickListener(this);
        findViewById(R.id.tutorial_whom_oneself_button).setOnClickListener(this);
        findViewById(R.id.tutorial_whom_info_button).setOnClickListener(this);
        super.onCreate(savedInstanceState);
    }//onCreate

    @Override
    protected final void logStart() {}

    @Override
    protected void onResume() {
        // Only true after an answer was picked, so the first resume plays nothing and a return
        // plays the way back.
        if (isAnimating) {
            // Starts at the raised offset and ends at 0. With a frame top of 50 and a mascot top
            // of 400, it starts 350 px up and slides down.
            Animation mascotAnimation = new TranslateAnimation(0, 0, getStatusBarHeight() - getViewTop(), 0);
            // The mascot waits 700 ms and moves for 700 ms; the info button then fades in at 1400
            // ms, after the mascot lands.
            mascotAnimation.setStartOffset(700);
            mascotAnimation.setDuration(700);
            mascotAnimation.setFillAfter(true);
            findViewById(R.id.tutorial_mascot).startAnimation(mascotAnimation);

            Animation fadeIn = new AlphaAnimation(0f, 1f);
            fadeIn.setStartOffset(1400);
            fadeIn.setDuration(300);
            fadeIn.setFillAfter(true);
            findViewById(R.id.tutorial_whom_info_button).startAnimation(fadeIn);
            // Cleared here so onClick accepts taps again.
            isAnimating = false;
        }
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // While animating, every tap is ignored, including the info button.
        if (isAnimating) {
            return;
        } //if

        switch (v.getId()) {
            case R.id.tutorial_whom_child_button:
            case R.id.tutorial_whom_husband_button:
            case R.id.tutorial_whom_wife_button:
            case R.id.tutorial_whom_other_button:
            case R.id.tutorial_whom_oneself_button:
                selectedWhom = relationOf(v.getId());
                // Moves from 0 to the offset, the reverse of onResume, so the same 50/400 example
                // raises the mascot 350 px.
                Animation mascotAnimation = new TranslateAnimation(0, 0, 0, getStatusBarHeight() - getViewTop());
                // The 300 ms offset matches the info button's 300 ms fade-out below, so the mascot
                // rises once that fade ends.
                mascotAnimation.setStartOffset(300);
                mascotAnimation.setDuration(700);
                mascotAnimation.setFillAfter(true);
                mascotAnimation.setAnimationListener(new AnimationAdapter() {

                    private TutorialWhomActivity whomActivity;

                    {
                        // Captures the activity for use in onAnimationEnd.
                        whomActivity = TutorialWhomActivity.this;
                    }

                    @Override
                    public final void onAnimationEnd(Animation animation) {
                        String title = whomActivity.getResources().getString(
                                R.string.tutorial_whom_dont_white_title);
                        whomActivity.startActivity(a_2
                                .inviteIntent(whomActivity.activity,
                                        title,
                                        true, true,
                                        whomActivity.selectedWhom,
                                        true, true,
                                        SourceScreen.FROM_TUTORIAL));
                        whomActivity.overridePendingTransition(0x7f040002, 0x7f040005);
                    } //onAnimationEnd
                });
                findViewById(R.id.tutorial_mascot).startAnimation(mascotAnimation);

                Animation fadeOut = new AlphaAnimation(1f, 0f);
                fadeOut.setDuration(300);
                fadeOut.setFillAfter(true);
                findViewById(R.id.tutorial_whom_info_button).startAnimation(fadeOut);
                // Stays true until the next onResume.
                isAnimating = true;
                break;
            case R.id.tutorial_whom_info_button:
                TutorialHelpDialog dialog = new TutorialHelpDialog(activity);
                dialog.show();
                break;
        }//switch
    }//onClick

    @Override
    public void onBackPressed() {}

    /**
     * The relation an answer button stands for; husband and wife both mean a partner.
     */
    private static RelationType relationOf(int buttonId) {
        // The oneself button and any unlisted id both map to LONELY.
        switch (buttonId) {
            case R.id.tutorial_whom_child_button:
                return RelationType.FAMILY;
            case R.id.tutorial_whom_husband_button:
            case R.id.tutorial_whom_wife_button:
                return RelationType.PARTNER;
            case R.id.tutorial_whom_other_button:
                return RelationType.FRIENDS;
            default:
                return RelationType.LONELY;
        }
    }

    /**
     * Returns the top of the window's visible display frame; this is the y the mascot rises to.
     */
    private int getStatusBarHeight() {
        Rect barRect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(barRect);
        return barRect.top;
    }

    /**
     * Uses the mascot's laid-out position; the translation from the animation does not move this
     * rectangle.
     */
    private int getViewTop() {
        View mascot = findViewById(R.id.tutorial_mascot);
        Rect mascotRect = new Rect();
        mascot.getGlobalVisibleRect(mascotRect);
        return mascotRect.top;
    }

}//class
