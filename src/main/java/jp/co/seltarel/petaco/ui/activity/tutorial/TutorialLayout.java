/*
 * An overlay FrameLayout for tutorial screens that stacks three children: a character image
 * anchored bottom-left, a circle that marks a target view, and a speech balloon placed beside the
 * character. highlightView records a target and offsets, and asks for a relayout once the target's
 * layout pass completes. onLayout then centres the circle on the target's screen position and sets
 * the balloon against a corner of the character chosen by the balloon's arrow gravity. showMessage
 * slides the character in first if it is hidden, then fades the balloon in. A balloon already
 * showing is faded out before its new text appears.
 */
package jp.co.seltarel.petaco.ui.activity.tutorial;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;

public class TutorialLayout extends FrameLayout {

    /** 吹き出しの矢印確性画像の縁とのInset Xサイズ */
    private static int arrowInsetX;

    /** 吹き出しの矢印確性画像の縁とのInset Yサイズ */
    private static int arrowInsetY;

    /** チュートリアルキャラクタ画像のResourceID(編集画面毎に置き換えないとダメな時用) */
    public static int charactorImageResId = R.drawable.im_maingphoto_tutorial;

    /**
     * Compared in setCharactorImageResource to choose between zero left margin and a large one.
     */
    private static int defaultCharactorImageResId = R.drawable.im_tutorial_charactor;

    private TutorialCircleView circleView;

    private TutorialBalloonView balloonView = null;

    private ImageView charactorView = null;

    /**
     * Package-private so the layout listener can read it; null means no highlight, and onLayout
     * then leaves the circle where it is.
     */
    View targetView;

    /**
     * Pixel offsets added to the circle's centred position; they are reset by every highlightView
     * call.
     */
    private int targetOffsetX = 0;

    private int targetOffsetY = 0;

    public TutorialLayout(Context context) {
        super(context);
        initViews();
    }

    public TutorialLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TutorialLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        // These statics are reassigned by each instance. The Y inset is 1.5 times the X inset, so
        // a small margin of 8 px gives 8 and 12.
        arrowInsetX = getResources().getDimensionPixelSize(R.dimen.margin_small);
        arrowInsetY = (int) (getResources().getDimensionPixelSize(R.dimen.margin_small) * 1.5f);

        // Created on the constructing thread; showMessage uses it for the 300 ms pause before the
        // balloon.
        handler = new Handler();

        charactorView = new ImageView(getContext());
        charactorView.setScaleType(ImageView.ScaleType.FIT_END);
        int charactorWidth = getResources().getDimensionPixelSize(R.dimen.view_large_medium_tall);
        int charactorHeight = getResources().getDimensionPixelSize(R.dimen.view_large_small_medium);
        FrameLayout.LayoutParams charactorLp = new FrameLayout.LayoutParams(charactorWidth,
                charactorHeight);
        charactorLp.bottomMargin = getResources().getDimensionPixelSize(
                R.dimen.view_large_height_height_medium);
        charactorLp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        charactorView.setVisibility(View.GONE);
        charactorView.setLayoutParams(charactorLp);
        // Must follow setLayoutParams, because setCharactorImageResource casts getLayoutParams to
        // change the left margin.
        setCharactorImageResource(defaultCharactorImageResId);
        addView(charactorView);

        circleView = new TutorialCircleView(getContext());
        circleView.setVisibility(View.GONE);
        addView(circleView);

        balloonView = new TutorialBalloonView(getContext());
        balloonView.setVisibility(View.GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        balloonView.setLayoutParams(lp);
        addView(balloonView);

        Animation anim = AnimationUtils.loadAnimation(getContext(),
                R.anim.fade_out);
        // With zero duration the fade_out animation completes at once, before the balloon is first
        // shown.
        anim.setDuration(0L);
        balloonView.startAnimation(anim);
    }//initViews

    /**
     * The default image gets no left margin and any other image gets margin_very_large. The field
     * is changed in place, so it takes effect on the next layout pass.
     */
    public void setCharactorImageResource(int resId) {
        charactorView.setImageResource(resId);
        if (resId == defaultCharactorImageResId) {
            ((FrameLayout.LayoutParams) charactorView.getLayoutParams()).leftMargin = 0;
        } else {
            ((FrameLayout.LayoutParams) charactorView.getLayoutParams()).leftMargin =
                    getResources().getDimensionPixelSize(R.dimen.margin_very_large);
        }
    }

    public final void highlightView(View view) {
        highlightView(view, 0, 0);
    }

    public final void highlightView(View view, int offsetX, int offsetY) {
        targetOffsetX = offsetX;
        targetOffsetY = offsetY;
        targetView = view;
        // Raises the circle above the character and the balloon in drawing order.
        circleView.bringToFront();
        circleView.show();
        // The listener removes itself on its first callback through a_2.removeLayoutListener, then forces a relayout
        // so onLayout can read the target's final screen position.
        ViewTreeObserver vto = targetView.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private TutorialLayout layout = TutorialLayout.this;

            @Override
            public final void onGlobalLayout() {
                // If clearHighlight ran before this callback, the callback does nothing.
                if (layout.targetView != null) {
                    a_2.removeLayoutListener(layout.targetView, this);
                    layout.requestLayout();
                }
            }
        });
    }//highlightView

    public final void clearHighlight() {
        // Nulling the target makes onLayout stop positioning the circle.
        targetView = null;
        circleView.hide();
    }

    /**
     * position is a string resource id for balloonView.setMessage. listener receives the balloon's
     * fade-in events, not those of the character's slide.
     */
    public final void showMessage(final int position, final Animation.AnimationListener listener) {
        // A GONE character marks the first message. It slides in over 500 ms with deceleration,
        // then the balloon appears 300 ms after the slide ends.
        if (charactorView.getVisibility() == View.GONE) {
            charactorView.setVisibility(View.VISIBLE);
            charactorView.bringToFront();
            Animation slideInRight = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_in_right);
            slideInRight.setInterpolator(new DecelerateInterpolator());
            slideInRight.setDuration(500L);
            slideInRight.setAnimationListener(new AnimationAdapter() {

                private TutorialLayout layout = TutorialLayout.this;

                @Override
                public final void onAnimationEnd(Animation animation) {
                    layout.handler.postDelayed(
                            new Runnable() {

                                private TutorialLayout layout = TutorialLayout.this;

                                @Override
                                public void run() {
                                    layout.showBalloon(position, listener);
                                }
                            }, 300L);
                }
            });
            charactorView.startAnimation(slideInRight);
        } else {
            showBalloon(position, listener);
        }
    }//showMessage

    /**
     * The view is set GONE right after the animation starts, so the next showMessage slides the
     * character in again; listener receives the slide-out events.
     */
    public final void hideCharactor(Animation.AnimationListener listener) {
        Animation slideOutLeft = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
        slideOutLeft.setInterpolator(new AccelerateInterpolator());
        slideOutLeft.setAnimationListener(listener);
        charactorView.startAnimation(slideOutLeft);
        charactorView.setVisibility(View.GONE);
    }//hideCharactor

    Handler handler;

    /**
     * When the balloon is visible, it is faded out and this method re-enters. hideBalloon has
     * already set the balloon GONE, so the second call takes the show branch and the recursion
     * stops after one step.
     */
    final void showBalloon(final int textPosition, final Animation.AnimationListener listener) {
        if (balloonView.getVisibility() == View.GONE) {
            balloonView.bringToFront();
            balloonView.setMessage(textPosition);
            balloonView.setVisibility(View.VISIBLE);
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            anim.setAnimationListener(listener);
            balloonView.startAnimation(anim);
        } else {
            hideBalloon(new AnimationAdapter() {

                private TutorialLayout layout = TutorialLayout.this;

                @Override
                public final void onAnimationEnd(Animation animation) {
                    layout.showBalloon(textPosition, listener);
                }
            });
        }
    }//showBalloon

    public final void hideBalloon() {
        hideBalloon(null);
    }

    public final void hideBalloon(Animation.AnimationListener listener) {
        // Does nothing when the balloon is already GONE, so in that case listener is never called.
        if (balloonView.getVisibility() != View.GONE) {
            Animation anim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.fade_out);
            anim.setAnimationListener(listener);
            balloonView.startAnimation(anim);
            // Set GONE immediately rather than at the end of the animation, because showBalloon's
            // visibility check relies on it.
            balloonView.setVisibility(View.GONE);
        }
    }//hideBalloon

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // For example, a target at screen x 300 with width 100, a circle 60 wide, the layout at x
        // 0 and no offset give left 300 + 50 − 30 = 320 and right 380, so both centres sit at 350.
        if (targetView != null && circleView.getVisibility() != View.GONE) {
            int[] layoutLoc = new int[2];
            int[] targetLoc = new int[2];
            getLocationOnScreen(layoutLoc);
            targetView.getLocationOnScreen(targetLoc);
            int circleViewLeft = targetLoc[0] + targetView.getMeasuredWidth() / 2
                    - circleView.getMeasuredWidth() / 2 - layoutLoc[0] + targetOffsetX;
            int circleViewRight = circleViewLeft + circleView.getMeasuredWidth();
            int circleViewTop = targetLoc[1] + targetView.getMeasuredHeight() / 2
                    - circleView.getMeasuredHeight() / 2 - layoutLoc[1] + targetOffsetY;
            int circleViewBottom = circleViewTop + circleView.getMeasuredHeight();
            circleView.layout(circleViewLeft, circleViewTop, circleViewRight,
                    circleViewBottom);
        }

        // Both views exist after initViews, so the balloon is repositioned on every layout pass.
        if (charactorView != null && balloonView != null) {
            int horizontalGravity = balloonView.getArrowGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
            int verticalGravity = balloonView.getArrowGravity() & Gravity.VERTICAL_GRAVITY_MASK;
            int[] layoutLoc = new int[2];
            int[] arrowLoc = new int[2];
            getLocationOnScreen(layoutLoc);
            charactorView.getLocationOnScreen(arrowLoc);
            int balloonLeft, balloonRight, balloonTop, balloonBottom;
            // With a right arrow, the balloon's right edge sits arrowInsetX past the character's
            // left edge, so the balloon lies to the left and overlaps slightly. Otherwise its left
            // edge sits arrowInsetX inside the character's right edge.
            if (horizontalGravity == Gravity.RIGHT) {
                balloonRight = arrowLoc[0] - layoutLoc[0] + arrowInsetX;
                balloonLeft = balloonRight - balloonView.getMeasuredWidth();
            } else {
                balloonLeft = arrowLoc[0] - layoutLoc[0] + charactorView.getMeasuredWidth()
                        - arrowInsetX;
                balloonRight = balloonLeft + balloonView.getMeasuredWidth();
            }
            // With a bottom arrow, the balloon sits above the character. For a character top at
            // 500, an inset of 12 and a balloon 200 high, bottom is 512 and top is 312.
            if (verticalGravity == Gravity.BOTTOM) {
                balloonBottom = arrowLoc[1] - layoutLoc[1] + arrowInsetY;
                balloonTop = balloonBottom - balloonView.getMeasuredHeight();
            } else {
                balloonTop = arrowLoc[1] - layoutLoc[1] + charactorView.getMeasuredHeight()
                        - arrowInsetY;
                balloonBottom = balloonTop + balloonView.getMeasuredHeight();
            }
            balloonView.layout(balloonLeft, balloonTop, balloonRight, balloonBottom);
        }

    }//onLayout

}//class
