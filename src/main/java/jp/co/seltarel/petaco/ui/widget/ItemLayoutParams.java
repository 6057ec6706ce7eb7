/*
 * Layout params with gravity, span, weight and expansion fields for items; only gravity is read
 * from XML, through index 0 of BaseViewPager.LAYOUT_ATTRS.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class ItemLayoutParams extends ViewGroup.LayoutParams {
    public boolean expanded;
    public int gravity;
    boolean explicit;
    float weight = 0.0F;
    int columnSpan;
    int rowSpan;

    public ItemLayoutParams() {
        super(-1, -1);
    }

    public ItemLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, BaseViewPager.LAYOUT_ATTRS);
        // Falls back to 48 when the first attribute is absent.
        this.gravity = a.getInteger(0, 48);
        a.recycle();
    }
}
