/*
 * Per-child layout parameters for BaseBottomMenu. layout_gravity decides each child's role:
 * NO_GRAVITY for content, bottom gravity for the drawer. openFraction holds the drawer position
 * shared between scrolling and layout.
 */
package jp.co.seltarel.petaco.ui.widget.menu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * LayoutParams for {@link BaseBottomMenu}.
 */
public final class MenuLayoutParams extends ViewGroup.MarginLayoutParams {

	private static final int[] ATTRIBUTES = new int[] {
		android.R.attr.layout_gravity
	};

	public int gravity = Gravity.NO_GRAVITY;
	/**
	 * Drawer open amount, 0 when closed and 1 when open, written by BaseBottomMenu during scroll
	 * and layout.
	 */
	float openFraction;

	public MenuLayoutParams(int width, int height) {
		super(MATCH_PARENT, MATCH_PARENT);
	}

	public MenuLayoutParams(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray array = context.obtainStyledAttributes(attrs, ATTRIBUTES);
		// Index 0 is the single entry of ATTRIBUTES; without the attribute the child counts as
		// content.
		this.gravity = array.getInt(0, Gravity.NO_GRAVITY);
		array.recycle();
	}

	public MenuLayoutParams(ViewGroup.LayoutParams source) {
		super(source);
	}

	public MenuLayoutParams(ViewGroup.MarginLayoutParams source) {
		super(source);
	}

	public MenuLayoutParams(MenuLayoutParams source) {
		super(source);
		// Only this constructor carries gravity over; the others start at NO_GRAVITY.
		this.gravity = source.gravity;
	}

}
