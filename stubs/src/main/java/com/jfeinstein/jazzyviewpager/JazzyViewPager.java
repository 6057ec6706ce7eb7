package com.jfeinstein.jazzyviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for JazzyViewPager (com.jfeinstein.jazzyviewpager), which is not served. A support
 * ViewPager with only the members the app calls: the Stack transition (the page coming in from
 * the right grows from half size behind the current one), optional fading, and the page views
 * registered per position that the transition animates.
 */
public class JazzyViewPager extends ViewPager {

	private static final float SCALE_MAX = 0.5f;

	/**
	 * Only Standard and Stack exist here; the JazzyViewPager library's enum also has effects such
	 * as Tablet, CubeIn, ZoomIn and Accordion.
	 */
	public enum TransitionEffect {
		Standard,
		Stack
	}

	private TransitionEffect effect = TransitionEffect.Standard;
	private boolean fadeEnabled = false;
	private final Map<Integer, Object> objects = new HashMap<Integer, Object>();

	public JazzyViewPager(Context context) {
		super(context);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		// The effect and fading XML attributes are not read here, unlike the library, which sets
		// them from attrs.
		super(context, attrs);
	}

	public void setTransitionEffect(TransitionEffect effect) {
		this.effect = effect;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public boolean getFadeEnabled() {
		return fadeEnabled;
	}

	public void setObjectForPosition(Object obj, int position) {
		objects.put(Integer.valueOf(position), obj);
	}

	public void removeObjectForPosition(int position) {
		objects.remove(Integer.valueOf(position));
	}

	public View findViewFromObject(int position) {
		Object o = objects.get(Integer.valueOf(position));
		if (o == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			if (getAdapter() != null && getAdapter().isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		View left = findViewFromObject(position);
		View right = findViewFromObject(position + 1);
		boolean moving = offset > 0.0001f;
		if (effect == TransitionEffect.Stack) {
			if (right != null) {
				float scale = moving ? (1 - SCALE_MAX) * offset + SCALE_MAX : 1f;
				right.setScaleX(scale);
				right.setScaleY(scale);
				right.setTranslationX(moving ? -getWidth() - getPageMargin() + offsetPixels : 0f);
			}
			if (left != null && moving) {
				left.bringToFront();
			}
		}
		if (fadeEnabled) {
			if (left != null) {
				left.setAlpha(moving ? 1 - offset : 1f);
			}
			if (right != null) {
				right.setAlpha(moving ? offset : 1f);
			}
		}
		super.onPageScrolled(position, offset, offsetPixels);
	}
}
