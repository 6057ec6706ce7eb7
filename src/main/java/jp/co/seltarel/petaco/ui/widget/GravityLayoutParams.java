/*
 * Margin layout params that also carry a gravity, read from the android:layout_gravity XML
 * attribute, plus a package-visible weight. The copy constructor that takes another
 * GravityLayoutParams keeps its gravity; the other constructors leave gravity at NO_GRAVITY.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * 重力による配置管理をするレイアウトパラメータ
 */
public final class GravityLayoutParams extends ViewGroup.MarginLayoutParams {

	/** 配置を指定するグラビティ属性 */
	private static final int[] ATTRS = new int[]{
		android.R.attr.layout_gravity
	};

	public int gravity = Gravity.NO_GRAVITY;
	float weight;

	public GravityLayoutParams(final Context c, final AttributeSet attrs) {
		super(c, attrs);

		// ATTRS has one entry, so index 0 is layout_gravity; recycle returns the TypedArray once
		// its value is read.
		final TypedArray a = c.obtainStyledAttributes(attrs, ATTRS);
		this.gravity = a.getInt(0, Gravity.NO_GRAVITY);
		a.recycle();

	}

	public GravityLayoutParams(final int width, final int height) {
		// The width and height arguments are passed through as the requested size.
		super(width, height);
	}

	public GravityLayoutParams(final ViewGroup.LayoutParams source) {
		super(source);
	}

	public GravityLayoutParams(final GravityLayoutParams source) {
		super(source);
		this.gravity = source.gravity;
	}

  public GravityLayoutParams(final ViewGroup.MarginLayoutParams marginLayoutParams) {
    super(marginLayoutParams);
  }
}
