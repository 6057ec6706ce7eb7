/*
 * A ViewPager whose swiping can be switched off and which, when given an AT_MOST height, sizes
 * itself to the height of its first child.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class CustomViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {
        this(context, null);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean onTouchEvent(MotionEvent evt) {
        // With paging disabled both touch hooks return false, so the pager neither intercepts nor
        // consumes the touch.
        if (pagingEnabled) {
            return super.onTouchEvent(evt);
        }
        return false;
    }

    public boolean onInterceptTouchEvent(MotionEvent evt) {
        if (pagingEnabled) {
            return super.onInterceptTouchEvent(evt);
        }
        return false;
    }

    public void setPagingEnabled(boolean paging) {
        this.pagingEnabled = paging;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        // Only an AT_MOST height triggers the second pass. Child 0 is measured at the full width
        // with the first pass's height as the upper bound, then the pager is re-measured EXACTLY
        // at that child's height. With no children, the first pass's height is kept.
        boolean wrapHeight = MeasureSpec.getMode(heightSpec) == MeasureSpec.AT_MOST;
        if (wrapHeight) {
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            int wm = MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY);
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                child.measure(wm,
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
                h = child.getMeasuredHeight();
            }
            super.onMeasure(wm,
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }
}
