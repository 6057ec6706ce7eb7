/*
 * The sticker schedule editor, run as a tutorial step. It covers the inherited drawer with a
 * TutorialLayout and fills the sticker from a title sticker. In the POST_SCHEDULE step it shows a
 * message, then highlights the guide button. Touches reach only a_2.dispatchIfInView with that
 * button in that step. Saving hides the overlay and records the step before running the inherited
 * save. Logging, the keyboard, the guide dialog and change detection are all switched off.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.log.ParamMap;
import jp.co.seltarel.petaco.ui.activity.board.ScheduleStickerEditActivity;
import jp.co.seltarel.petaco.util.NotificationEvents;

public class TutorialScheduleStickerEditActivity extends ScheduleStickerEditActivity
	implements com.aviary.android.feather.library.threading.e
{

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        stateManager = TutorialManager.getInstance();
        tutorialLayout = new TutorialLayout(this);
        // Reads the static id shared with other screens that host a TutorialLayout.
        tutorialLayout.setCharactorImageResource(TutorialLayout.charactorImageResId);
        ViewGroup.LayoutParams layoutparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added last with MATCH_PARENT so the overlay covers the drawer and draws above its
        // children.
        drawerLayout.addView(tutorialLayout, layoutparams);
        // Replaces the sticker content before refreshViews draws it.
        sticker.copyFrom(PromotionVideoActionListener.createTitleSticker(this));
        logSaveEvent();
        refreshViews();
        switch(stateManager.getNextStep())
        {
        case POST_SCHEDULE:
            tutorialLayout.showMessage(R.string.tutorial_sticker_schedule_message, new AnimationAdapter() {

                @Override
                public final void onAnimationEnd(Animation animation)
                {
                    // Runs when the balloon's fade-in ends, so the circle appears after the
                    // message.
                    tutorialLayout.highlightView(findViewById(R.id.sticker_edit_guide_button));
                }
            });
            break;
        default:
            break;
        }
    }

    @Override
    protected final void registerHandlers()
    {
        // Registered before the inherited handlers; the activity finishes when
        // clearTutorialActivities is posted.
        messageBus.addObserver(NotificationEvents.clearTutorialActivities, this, new Handler() {

            @Override
            public final void handleMessage(Message message)
            {
                finish();
                overridePendingTransition(0, 0x7f040009);
            }
        });
        super.registerHandlers();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent)
    {
        // Always returns true without calling super, so in every step other than POST_SCHEDULE all
        // touches are dropped.
        switch(stateManager.getNextStep())
        {
        case POST_SCHEDULE:
            a_2.dispatchIfInView(findViewById(R.id.sticker_edit_guide_button), motionevent);
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    public final void saveSticker()
    {
        // The step is recorded and the inherited save runs only when the character's slide-out
        // ends, so the save waits for the animation.
        tutorialLayout.hideBalloon();
        tutorialLayout.hideCharactor(new AnimationAdapter() {

            @Override
            public final void onAnimationEnd(Animation animation)
            {
                stateManager.setStep(TutorialStep.POST_SCHEDULE);
                superSaveSticker();
            }
        });
    }

    @Override
    protected final void showGuideDialog()
    {
    }

    @Override
    public void onBackPressed()
    {
        Activity activity = this.activity;
        Activity activity1 = this.activity;
        PromotionVideoActionListener.showPromoDialog(activity);
    }

    @Override
    protected final void showKeyboard()
    {
    }

    @Override
    protected final boolean isStickerChanged()
    {
        // Reports no unsaved changes regardless of edits.
        return false;
    }

    @Override
    protected final void logStart()
    {
    }

    @Override
    public final void logEvent(String s)
    {
    }

    @Override
    public final void logEventWithParams(String s, ParamMap parammap)
    {
    }

    @Override
    public final void logEventWithSuffix(String s, String s1)
    {
    }

    @Override
    public final void logEventWithSuffixParams(String s, String s1, ParamMap parammap)
    {
    }

    /**
     * Lets the anonymous listener above reach the inherited saveSticker rather than this override.
     */
    private void superSaveSticker()
    {
        super.saveSticker();
    }

    TutorialManager stateManager;
    TutorialLayout tutorialLayout;
}
