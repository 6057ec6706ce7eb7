/*
 * Floating row of reaction icons shown above an anchor view. initWindow, called from the base
 * constructor, fills the content layout with one clickable icon for each ReactionType except NONE,
 * and tags each icon with its reaction. A tap reports the reaction to the listener, plays a
 * shrink-then-expand pulse on the icon and then dismisses. showAt and dismiss run staggered expand
 * and collapse animations per icon, and the real window close waits for the last icon's collapse
 * to end.
 */
package jp.co.seltarel.petaco.ui.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.constants.ReactionType;

public final class ReactionsPopup extends BasePopup {
    /**
     * unique instance to fire the event.
     */
    ReactionListener listener;
    /**
     * subviews
     */
    private LinearLayout container;

    /**
     * interpolator for AnimationEffect
     */
    private static final Interpolator overshootInterpolator = new OvershootInterpolator();
    /**
     * The overshoot interpolator makes icons pop past full size when shown; the anticipate
     * interpolator pulls them back slightly before they collapse.
     */
    private static final Interpolator anticipateInterpolator = new AnticipateInterpolator();

    public ReactionsPopup(final Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.popup_reactions;
    }

    @Override
    protected int getPopupWidth() {
        return context.getResources().getDimensionPixelSize(R.dimen.popup_reactions_width);
    }

    @Override
    protected int getPopupHeight() {
        // Width and height are both fixed dimensions, and showAt uses them to centre the popup and
        // lift it above the anchor.
        return context.getResources().getDimensionPixelSize(R.dimen.popup_reactions_height);
    }

    @SuppressLint("NewApi")
    @Override
    protected void initWindow() {
        super.initWindow();
        // container is assigned here rather than in a constructor because the base constructor
        // calls initWindow before this class's constructor body runs. The base initWindow has
        // already set the inflated layout as the content view.
        container = (LinearLayout) this.getContentView();
        if (Build.VERSION.SDK_INT == 15) {
            container.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Icons are added in enum declaration order, so the left-to-right order and each child's
        // index used for the stagger delays follow ReactionType.
        for (int i = 0; i < ReactionType.values().length; i++) {

            final ReactionType reaction = ReactionType.values()[i];
            if (reaction != ReactionType.NONE) {

                ImageView iv = new ImageView(context);
                iv.setImageResource(reaction.getIconResId());

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0);
                lp.weight = 1.0f;
                lp.gravity = Gravity.BOTTOM;

                int padding = context.getResources().getDimensionPixelSize(
                        R.dimen.popup_reactions_inner_padding);
                // Vertical padding is twice the horizontal padding: a dimension of 4 px gives 4 px
                // on the left and right and 8 px on the top and bottom.
                iv.setPadding(padding, padding << 1, padding, padding << 1);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // The tag carries the reaction so the single click logic can read it back from
                // whichever view was tapped.
                iv.setTag(reaction);
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(final View v) {
                        // The reaction is reported at once, before any animation. The pulse and
                        // dismiss still run when no listener is set.
                        if (listener != null) {
                            ReactionType reaction = (ReactionType) v.getTag();
                            listener.onReactionSelected(reaction);
                        }

                        // Scale down animation
                        ScaleAnimation shrink = new ScaleAnimation(1f, 0.7f, 1f, 0.7f, v
                                .getWidth() / 2, v.getHeight() / 2);
                        // The pivot passed above is the view's centre, so the icon shrinks to 70%
                        // in place over 70 ms.
                        shrink.setDuration(70); // animation duration

                        // Scale up animation
                        shrink.setAnimationListener(new AnimationAdapter() {

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                v.setAnimation(null);
                                // The expand reverses the shrink, from 70% back to 100% about the
                                // same centre over 100 ms, so dismiss starts about 170 ms after
                                // the tap.
                                ScaleAnimation expand = new ScaleAnimation(.7f, 1.0f, .7f, 1.0f, v
                                        .getWidth() / 2, v.getHeight() / 2);
                                expand.setDuration(100); // animation
                                // duration
                                expand.setAnimationListener(new AnimationAdapter() {

                                    @Override
                                    public void onAnimationEnd(final Animation animation) {
                                        // This calls this class's dismiss, so every icon's
                                        // collapse animation plays before the window really
                                        // closes.
                                        dismiss();
                                    }
                                });
                                v.startAnimation(expand);
                            }
                        });
                        v.startAnimation(shrink);
                    }
                });
                container.addView(iv);
            }
        }
    }

    public void setListener(final ReactionListener listener) {
        this.listener = listener;
    }

    public void showAt(final View v) {

        // Centres the popup over the anchor and lifts it above. An anchor of 100×40 px and a popup
        // of 300×120 px give xOffset (100-300)/2 = -100 and yOffset -(40+120) = -160, so the
        // popup's bottom meets the anchor's top. Measured sizes are used, so the anchor must
        // already have been measured.
        int xOffset = (v.getMeasuredWidth() - this.getPopupWidth()) / 2;
        int yOffset = -(v.getMeasuredHeight() + this.getPopupHeight());

        for (int i = 0; i < container.getChildCount(); i++) {
            final View child = container.getChildAt(i);
            child.setVisibility(View.VISIBLE);

            Animation an = AnimationUtils.loadAnimation(context, R.anim.popup_reactions_expand);
            // Each icon starts 50 ms after the previous one. The duration set next overrides the
            // resource's duration, so the fourth icon (i = 3) runs from 150 ms to 350 ms.
            an.setStartOffset(i * 50);
            an.setDuration(200);
            an.setInterpolator(overshootInterpolator);
            child.startAnimation(an);
        }

        // The window animation is turned off so that only the per-icon animations are seen.
        this.setAnimationStyle(0); // no window animation
        showAsDropDown(v, xOffset, yOffset);
    }

    @Override
    public void dismiss() {

        // The last child has the largest start offset, so its collapse ends the whole sequence.
        // With 5 icons it ends at 4*50+200 = 400 ms, and only then is the window closed.
        int count = container.getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = container.getChildAt(i);

            Animation an = AnimationUtils.loadAnimation(context, R.anim.popup_reactions_collapse);
            an.setStartOffset(i * 50);
            an.setDuration(200);
            an.setInterpolator(anticipateInterpolator);
            final boolean isTheLastChild = i == (count - 1);

            if (isTheLastChild) {

                an.setAnimationListener(new AnimationAdapter() {

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        // On API 16 the base dismiss is posted to a handler instead of running
                        // inside the animation callback.
                        if (Build.VERSION.SDK_INT == 16) {
                            new Handler().post(new Runnable() {

                                @Override
                                public void run() {
                                    ReactionsPopup.super.dismiss();
                                }
                            });
                        } else {
                            // This goes to BasePopup.dismiss, which may delay the close further on
                            // versions below Honeycomb.
                            ReactionsPopup.super.dismiss();
                        }
                    }
                });
            }
            child.startAnimation(an);
        }
    }
}
