/*
 * ImageView that tints its image with a color picked from a ColorStateList by the view's current
 * drawable state. The list comes from the first attribute in StyleableAttributes.ATTRS when the
 * view is built from XML, or from setColorFilter and the pressed-tint setters in code. Whenever
 * the drawable state changes and the list is stateful, the tint is picked again.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.StyleableAttributes;

public class TintableImageView extends ImageView {

    private ColorStateList tintColors;

    public TintableImageView(Context context) {
        super(context);
    }

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttributes.ATTRS, defStyle, 0);
        // Null when the attribute is absent; then drawable state changes apply no tint.
        tintColors = a.getColorStateList(0);
        a.recycle();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (tintColors != null && tintColors.isStateful()) {
            updateTint();
        }
    }

    public void setColorFilter(ColorStateList colors) {
        tintColors = colors;
        updateTint();
    }

    public void setPressedTintColor(int color) {
        // The negated attribute matches the not-pressed state, so the view shows the given color
        // while pressed and font_default_transparent_color otherwise.
        setColorFilter(new ColorStateList(
                new int[][] { new int[] { android.R.attr.state_pressed }, new int[] { -android.R.attr.state_pressed } },
                new int[] { color, getResources().getColor(R.color.font_default_transparent_color) }));
    }

    public void setPressedTintColorResource(int res) {
        setPressedTintColor(getResources().getColor(res));
    }

    private void updateTint() {
        // 0 is used when no state in the list matches, and ImageView.setColorFilter(int) applies
        // the color in SRC_ATOP mode.
        setColorFilter(tintColors.getColorForState(getDrawableState(), 0));
    }
}
