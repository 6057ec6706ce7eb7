/*
 * Animates a view's height. For each frame it stores the integer IntEvaluator interpolates as the
 * layout height, applies the params so the view is laid out at that size, and returns the value.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.animation.IntEvaluator;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("NewApi")
final class HeightEvaluator extends IntEvaluator {
    private View mView;
    /**
     * Only the view is kept; the activity argument is not stored.
     */
    public HeightEvaluator(StickerDetailActivity stickerdetailactivity, View view) {        
        mView = view;
    }

    @Override
    public final Integer evaluate(float f, Integer integer, Integer integer1) {
        int i = super.evaluate(f, integer, integer1);
        ViewGroup.LayoutParams layoutparams = mView.getLayoutParams();
        layoutparams.height = i;
        mView.setLayoutParams(layoutparams);
        return i;
    }
}
