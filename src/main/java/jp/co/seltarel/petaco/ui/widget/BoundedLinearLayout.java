/*
 * Caps a LinearLayout's measured width and height at optional maxima read from XML attributes; a
 * cap of 0 means no limit.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import jp.co.seltarel.petaco.StyleableAttributes;

public class BoundedLinearLayout extends LinearLayout {
	private int maxWidth;
	private int maxHeight;

	public BoundedLinearLayout(Context context) {
		super(context);
		maxWidth = 0;
		maxHeight = 0;
	}

	public BoundedLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styled = getContext().obtainStyledAttributes(attrs,
				StyleableAttributes.boundedLinearLayout);
		// Indices 0 and 1 are positions in StyleableAttributes.boundedLinearLayout. Absent
		// attributes default to 0, meaning unbounded.
		maxWidth = styled.getDimensionPixelSize(0, 0);
		maxHeight = styled.getDimensionPixelSize(1, 0);
		styled.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int wm = MeasureSpec.getMode(widthMeasureSpec);
		int hm = MeasureSpec.getMode(heightMeasureSpec);
		// A cap replaces only the size and keeps the parent's mode. Example: maxWidth 300 with
		// EXACTLY 480 becomes EXACTLY 300, while an UNSPECIFIED spec of size 0 stays as it is,
		// since 300 < 0 fails.
		int sw = (maxWidth > 0 && maxWidth < w) ? MeasureSpec.makeMeasureSpec(
				maxWidth, wm) : widthMeasureSpec;
		int sh = (maxHeight > 0 && maxHeight < h) ? MeasureSpec
				.makeMeasureSpec(maxHeight, hm) : heightMeasureSpec;
		super.onMeasure(sw, sh);
	}
}
