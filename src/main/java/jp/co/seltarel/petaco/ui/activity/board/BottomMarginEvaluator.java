/*
 * Animates a view's bottom margin. For each frame it takes the integer IntEvaluator interpolates,
 * writes it into the view's FrameLayout.LayoutParams, applies them and returns the same value to
 * the animator.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.animation.IntEvaluator;
import android.annotation.SuppressLint;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("NewApi")
final class BottomMarginEvaluator extends IntEvaluator {
    /**
     * The view whose margin is changed; only this argument is kept, and the activity argument is
     * not stored.
     */
    private View mView;
    public BottomMarginEvaluator(StickerDetailActivity stickerdetailactivity, View view) {        
        mView = view;
    }

    @Override
    public final Integer evaluate(float f, Integer integer, Integer integer1) {
        // Plain linear interpolation: fraction 0.5 between 0 and 200 gives 100.
        int i = super.evaluate(f, integer, integer1);
        // The cast requires the view's layout params to be FrameLayout.LayoutParams; any other
        // type throws ClassCastException on the first frame.
        android.widget.FrameLayout.LayoutParams layoutparams = (android.widget.FrameLayout.LayoutParams)mView.getLayoutParams();
        layoutparams.bottomMargin = i;
        mView.setLayoutParams(layoutparams);
        return i;
    }
}
