package com.droid4you.util.cropimage;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the highlight view of the CropImage library (com.droid4you.util.cropimage), which is
 * not served: the crop rectangle over an image, kept in image coordinates and drawn in view
 * coordinates through a matrix. The subclass sets it up and draws it; this base does the geometry
 * (hit test, growing within the image, keeping the aspect ratio).
 */
public abstract class a$1 {

	/** Edge flags of {@link #a(float, float)}; the subclass's onMove reads the same values. */
	public static final int GROW_NONE = 1;
	public static final int GROW_LEFT_EDGE = 2;
	public static final int GROW_RIGHT_EDGE = 4;
	public static final int GROW_TOP_EDGE = 8;
	public static final int GROW_BOTTOM_EDGE = 16;
	public static final int MOVE = 32;

	/** The smallest crop width, in image pixels. */
	private static final float MIN_SIZE = 25F;

	/** Touch slop around an edge, in view pixels. */
	private static final float HYSTERESIS = 20F;

	/** The view the highlight is drawn on. */
	protected View a;
	/** Focused: drawn with its handles. */
	protected boolean b = false;
	/** Hidden. */
	protected boolean c = false;
	protected e d = e.None;
	/** The crop rectangle in view coordinates. */
	protected Rect e_3;
	/** The image rectangle, in image coordinates. */
	protected RectF f;
	/** The crop rectangle, in image coordinates. */
	protected RectF g;
	/** Image to view. */
	protected Matrix h;
	/** Keep the aspect ratio. */
	protected boolean i = false;
	/** Width / height of the crop when the aspect ratio is kept. */
	protected float j;
	/** Circular crop. */
	protected boolean k = false;
	protected Drawable l;
	protected Drawable m;
	protected Drawable n;
	protected final Paint o = new Paint();
	protected final Paint p = new Paint();
	protected final Paint q = new Paint();

	public a$1(View view) {
		this.a = view;
	}

	/** Sets up the highlight on the image. */
	public abstract void a(Matrix matrix, Rect imageRect, RectF cropRect, boolean circular, boolean maintainAspectRatio);

	/** Draws the highlight. */
	protected abstract void a(Canvas canvas);

	public boolean a() {
		return b;
	}

	public void a(boolean focus) {
		b = focus;
	}

	public void a(e mode) {
		if (mode != d) {
			d = mode;
			a.invalidate();
		}
	}

	/** The crop rectangle in view coordinates. */
	protected Rect c() {
		RectF r = new RectF(g);
		h.mapRect(r);
		return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
	}

	/** The crop rectangle in image pixels. */
	public Rect d() {
		return new Rect((int) g.left, (int) g.top, (int) g.right, (int) g.bottom);
	}

	/** Which edges (or the inside, {@link #MOVE}) a touch at view point x, y grabs. */
	public int a(float x, float y) {
		// The circular flag k is not consulted here, so a circular crop is hit-tested as its
		// bounding rectangle; the library's highlight view instead compares the touch's distance
		// from the centre with the radius and picks an edge by the larger offset.
		Rect r = c();
		int hit = GROW_NONE;
		boolean vertical = y >= r.top - HYSTERESIS && y < r.bottom + HYSTERESIS;
		boolean horizontal = x >= r.left - HYSTERESIS && x < r.right + HYSTERESIS;
		if (Math.abs(r.left - x) < HYSTERESIS && vertical) {
			hit |= GROW_LEFT_EDGE;
		}
		if (Math.abs(r.right - x) < HYSTERESIS && vertical) {
			hit |= GROW_RIGHT_EDGE;
		}
		if (Math.abs(r.top - y) < HYSTERESIS && horizontal) {
			hit |= GROW_TOP_EDGE;
		}
		if (Math.abs(r.bottom - y) < HYSTERESIS && horizontal) {
			hit |= GROW_BOTTOM_EDGE;
		}
		if (hit == GROW_NONE && r.contains((int) x, (int) y)) {
			hit = MOVE;
		}
		return hit;
	}

	/**
	 * Grows the crop rectangle by dx on each side horizontally and dy vertically (image pixels),
	 * keeping the aspect ratio when asked, no smaller than the minimum and inside the image.
	 */
	public void c(float dx, float dy) {
		if (i) {
			if (dx != 0) {
				dy = dx / j;
			} else if (dy != 0) {
				dx = dy * j;
			}
		}
		RectF r = new RectF(g);
		if (dx > 0F && r.width() + 2 * dx > f.width()) {
			dx = (f.width() - r.width()) / 2F;
			if (i) {
				dy = dx / j;
			}
		}
		if (dy > 0F && r.height() + 2 * dy > f.height()) {
			dy = (f.height() - r.height()) / 2F;
			if (i) {
				dx = dy * j;
			}
		}
		r.inset(-dx, -dy);

		if (r.width() < MIN_SIZE) {
			r.inset(-(MIN_SIZE - r.width()) / 2F, 0F);
		}
		float minHeight = i ? MIN_SIZE / j : MIN_SIZE;
		if (r.height() < minHeight) {
			r.inset(0F, -(minHeight - r.height()) / 2F);
		}

		if (r.left < f.left) {
			r.offset(f.left - r.left, 0F);
		} else if (r.right > f.right) {
			r.offset(f.right - r.right, 0F);
		}
		if (r.top < f.top) {
			r.offset(0F, f.top - r.top);
		} else if (r.bottom > f.bottom) {
			r.offset(0F, f.bottom - r.bottom);
		}

		g.set(r);
		e_3 = c();
		a.invalidate();
	}
}
