/*
 * ImageView kept square: it measures as usual and then sets its height to its measured width, so a
 * view 300 px wide measures 300 by 300 whatever height the spec allows.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareResizableImageView extends ImageView {
    public SquareResizableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }
}
