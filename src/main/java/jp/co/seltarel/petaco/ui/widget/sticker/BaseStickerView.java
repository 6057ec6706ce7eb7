/*
 * Displays a Sticker model as a widget that can be rotated, scaled and dragged. A subclass hands
 * its content frame to setContentView. That wraps the content with a border and a corner handle
 * inside an inner frame. The outer view then measures itself as a square whose side is that
 * frame's diagonal, so every rotation fits. dispatchDraw rotates the canvas by the stored rotation
 * plus a live delta and keeps the inverse matrix, which dispatchTouchEvent uses to map touches
 * back into unrotated coordinates and route them by TouchMode. Gesture, drag and rotate/scale
 * callbacks are forwarded to a StickerActionListener, and commitRotation and syncStickerPosition
 * write rotation, scale and normalized position back into the Sticker.
 */
package jp.co.seltarel.petaco.ui.widget.sticker;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.aviary.android.feather.async_tasks.AsyncImageManager;

import java.util.concurrent.atomic.AtomicInteger;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.animation.AnimationAdapter;
import jp.co.seltarel.petaco.application.DragViewListener;
import jp.co.seltarel.petaco.application.RotateScaleTouchListener;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.Condition;

public abstract class BaseStickerView extends FrameLayout implements
		View.OnTouchListener, StickerLayerListener, StickerScaleListener {

	/**
	 * Extra space the border extends beyond the content on each horizontal side; it is added twice
	 * to the border width.
	 */
	private int handleInsetX = getResources().getDimensionPixelSize(
			R.dimen.sticker_handle_inset_x);
	private int handleInsetY = getResources().getDimensionPixelSize(
			R.dimen.sticker_handle_inset_y);
	/**
	 * Lower bounds for the content frame's margins; wrapContent raises any smaller margin to these
	 * values.
	 */
	private int marginMinX = getResources().getDimensionPixelSize(
			R.dimen.sticker_margin_min_x);
	private int marginMinY = getResources().getDimensionPixelSize(
			R.dimen.sticker_margin_min_y);

	/**
	 * Status icon in the top-right corner, created lazily by applyStatus through addStickerImage.
	 */
	protected ImageView stickerImage = null;

	protected Sticker sticker = null;
	protected Context context = null;
	protected StickerActionListener listener = null;

	private GestureDetector gestureDetector = null;
	private float touchedX = 0;
	private float touchedY = 0;

	/**
	 * When true, applyStatus shows the retry image instead of an arrival mark.
	 */
	protected boolean statusFailed = false;

	/**
	 * Selects the routing branch in dispatchTouchEvent and the icon choice in applyStatus.
	 */
	private TouchMode mode = TouchMode.NONE;

	/**
	 * Once set, endDrag no longer reinstalls this view as the content's touch listener, so the
	 * swallowing listener from setRemoved stays.
	 */
	private boolean removed = false;

	protected ProgressBar progressBar = null;

	/**
	 * In MOVE mode, touches that miss the handle reach the content only while this is true.
	 */
	private boolean moveEnabled = true;

	/**
	 * Both frames are null until setContentView runs; onMeasure, the margin getters and the scale
	 * code dereference them.
	 */
	private FrameLayout contentLayout = null;
	protected FrameLayout frameLayout = null;
	private ImageView borderView = null;
	private ImageView handleView = null;

	/**
	 * Rebuilt on every draw from the rotation around the view center; inverseMatrix is its inverse
	 * and maps view coordinates to unrotated ones.
	 */
	private Matrix rotationMatrix = new Matrix();

	private Matrix inverseMatrix = new Matrix();

	/**
	 * Side of the square this view measures to, the diagonal of frameLayout; onScaleChanged
	 * compares old and new values to recenter.
	 */
	private int size = 0;

	private Point containerSize = null;
	/**
	 * Reference size passed to the Sticker display-size methods; syncStickerPosition also divides
	 * by it to normalize the position.
	 */
	protected Point pivot = null;
	/**
	 * Rotation applied while a scale gesture runs but not yet stored in the sticker; drawn on top
	 * of the stored rotation until commitRotation folds it in.
	 */
	private int deltaDegrees = 0;
	/**
	 * Counts completed onClose and onScaleEnd callbacks and is reset by hideHandles; in MOVE mode
	 * a down event reaches the handle only when it is above zero.
	 */
	private int dragCount = 0;

	/**
	 * isResourceLoading returns the negation of this flag.
	 */
	private boolean resourceLoading = true;

	/**
	 * While true, dispatchTouchEvent returns false without forwarding anything.
	 */
	private boolean dispatchBlocked = false;

	/**
	 * When check() returns true, a down event on the content is recorded as a drag start instead
	 * of reaching the gesture detector.
	 */
	private Condition settings;

	private BaseStickerView(Context context, AttributeSet attrs,
			Condition settings, Sticker sticker,
			StickerActionListener listener, Point containerSize, Point pivot) {
		// The attribute set is not forwarded; the view is built entirely in code.
		super(context, null);
		this.context = context;
		gestureDetector = new GestureDetector(context, new StickerGestureListener(
				this, this));
		this.listener = listener;
		this.containerSize = containerSize;
		this.pivot = pivot;
		this.settings = settings;
		// No refresh here, because the content frame does not exist until a subclass calls
		// setContentView.
		applySticker(sticker, false);
	}

	public BaseStickerView(Context context, Condition settings,
			Sticker sticker, StickerActionListener listener,
			Point containerSize, Point pivot) {
		this(context, null, settings, sticker, listener, containerSize, pivot);
	}

	/**
	 * With refresh, the layout is resized to the new sticker only after setContentView has built
	 * frameLayout; otherwise only the reference changes.
	 */
	protected void applySticker(Sticker sticker, boolean refresh) {
		this.sticker = sticker;
		if (refresh) {
			if (frameLayout != null) {
				updateLayout();
				invalidate();
			}
		}
	}

	public void setSticker(Sticker sticker) {
		applySticker(sticker, true);
	}

	protected void setContentView(FrameLayout layout) {
		// The layout must already carry FrameLayout.LayoutParams, or this cast fails. Example:
		// display width 200 with 10px left and right padding gives a width of 220.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
		int width = getStickerWidth() + layout.getPaddingLeft()
				+ layout.getPaddingRight();
		int height = getStickerHeight() + layout.getPaddingTop()
				+ layout.getPaddingBottom();
		params.width = width;
		params.height = height;
		params.gravity = Gravity.TOP | Gravity.LEFT;
		wrapContent(layout, params);
	}

	/**
	 * Builds the inner frame (content, border, handle), widens the content margins to make room
	 * for the handle, and attaches everything to this view. A null params falls back to the
	 * container's own layout params.
	 */
	protected final void wrapContent(FrameLayout container,
			FrameLayout.LayoutParams params) {

		FrameLayout.LayoutParams content = null;
		if (params == null) {
			content = (FrameLayout.LayoutParams) container.getLayoutParams();
		} else {
			content = params;
		}

		// start to custom StickerFrameLayout

		FrameLayout sticker = new FrameLayout(context);

		sticker.addView(container, content);

		// Each margin is grown by the inset. Example: an original leftMargin of 0 with a 12px
		// inset gives marginLeft 12.
		int marginLeft = content.leftMargin + handleInsetX;
		int marginTop = content.topMargin + handleInsetY;
		int marginRight = content.rightMargin + handleInsetX;
		int marginBottom = content.bottomMargin + handleInsetY;

		// border
		borderView = new ImageView(context);
		borderView.setVisibility(View.INVISIBLE);
		borderView.setBackgroundResource(R.drawable.border_rotation_scale);
		params = new FrameLayout.LayoutParams(getStickerWidth()
				+ (handleInsetX << 1), getStickerHeight()
				+ (handleInsetY << 1), Gravity.TOP | Gravity.LEFT);
		// If the original margin was positive, the border starts at that margin; otherwise it
		// starts one inset before the minimum margin. Example: original 0, inset 12, minimum 16
		// gives the border at 4 and the content at 16, so the border sticks out by the inset.
		params.leftMargin = marginLeft > handleInsetX ? marginLeft
				- handleInsetX : marginMinX - handleInsetX;
		params.topMargin = marginTop > handleInsetY ? marginTop - handleInsetY
				: marginMinY - handleInsetX;
		sticker.addView(borderView, params);

		// handle (Touch)
		handleView = new ImageView(context);
		handleView.setVisibility(View.INVISIBLE);
		handleView.setImageResource(R.drawable.ic_handle);
		sticker.addView(handleView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT
						| Gravity.BOTTOM));
		// Placeholder that ignores handle touches until showHandles installs a
		// RotateScaleTouchListener.
		handleView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});

		// end to custom StickerFrameLayout

		// reset
		content.leftMargin = marginLeft > marginMinX ? marginLeft : marginMinX;
		content.topMargin = marginTop > marginMinY ? marginTop : marginMinY;
		content.rightMargin = marginRight > marginMinX ? marginRight
				: marginMinX;
		content.bottomMargin = marginBottom > marginMinY ? marginBottom
				: marginMinY;
		// The content margins now include the handle inset on every side, raised to the minimums,
		// so the border and the bottom-right handle have room around the content.
		container.setLayoutParams(content);

		// add sticker
		addView(sticker, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		// Both frames must be assigned before the setOnTouchListener call below, because the
		// override forwards only to a non-null contentLayout.
		frameLayout = sticker;
		this.contentLayout = container;

		// add touch event listener
		setOnTouchListener(this);

		// A measure spec of 0 is UNSPECIFIED, so the children take their natural sizes and
		// onMeasure computes size from them.
		measure(0, 0);
	}

	public void refresh() {
		refreshStatus();
	}

	/**
	 * Touch listeners go to the content frame rather than this view, and calls are dropped before
	 * the content exists. startDrag, endDrag and setRemoved all go through this method.
	 */
	@Override
	public void setOnTouchListener(OnTouchListener listener) {
		if (contentLayout != null) {
			contentLayout.setOnTouchListener(listener);
		}
	}

	@Override
	public void addView(View child) {
		super.addView(child);
	}

	/**
	 * Rotates around the view center by the stored rotation plus deltaDegrees; for example 30 plus
	 * 15 draws at 45 degrees. The inverse matrix is refreshed here, so touch mapping follows the
	 * last drawn frame.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(this.getSticker().getRotation() + deltaDegrees,
				getWidth() >> 1, getHeight() >> 1);
		rotationMatrix.reset();
		rotationMatrix.postRotate(this.getSticker().getRotation()
				+ deltaDegrees, getWidth() >> 1, getHeight() >> 1);
		rotationMatrix.invert(inverseMatrix);
		super.dispatchDraw(canvas);
		canvas.restore();
	}

	/**
	 * Children are measured first, then the view is forced to a square whose side is the frame's
	 * diagonal. Example: a 300x400 frame gives 500x500, enough for any rotation.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int w = frameLayout.getMeasuredWidth();
		final int h = frameLayout.getMeasuredHeight();
		this.size = (int) Math.hypot(w, h);
		double sinRadius = Math.atan2(h, w);
		this.setMeasuredDimension(size, size);
	}

	/**
	 * Pins the icon to the frame's top-right corner, pulled in from the minimum margins by the
	 * balloon adjustment on the top and right sides.
	 */
	protected void addStickerImage() {
		Resources resources = getResources();
		int marginRight = resources.getDimensionPixelSize(R.dimen.sticker_margin_min_x);
		int marginTop = resources.getDimensionPixelSize(R.dimen.sticker_margin_min_y);
		int delta = resources.getDimensionPixelSize(R.dimen.sticker_balloon_adoption);
		stickerImage = new ImageView(context);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP | Gravity.RIGHT;
		params.setMargins(0, marginTop - delta, marginRight - delta, 0);
		this.frameLayout.addView(stickerImage, params);
	}

	public Sticker getSticker() {
		return this.sticker;
	}

	public long getStickerId() {
		return this.getSticker().getId();
	}

	public int getDeltaDegrees() {
		return this.deltaDegrees;
	}

	public void setStatusFailed() {
		this.statusFailed = true;
		refreshStatus();
	}

	public void setStatusSucceed() {
		this.statusFailed = false;
		refreshStatus();
	}

	/**
	 * Reapplies the sticker's current arrival status so the icon reflects changes to mode or
	 * statusFailed.
	 */
	public final void refreshStatus() {
		applyStatus(this.sticker.getArrivalStatus());
	}

	/**
	 * From now on the content consumes every touch without acting on it.
	 */
	public void setRemoved() {
		this.removed = true;
		this.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}

		});
	}

	/**
	 * Creates the icon if needed, stores the status on the sticker and raises the icon above its
	 * siblings. In an active mode, a sticker for which isSpecialSticker is false shows the
	 * candidate stroke. Otherwise the icon is hidden in an active mode, or shown and blinking in
	 * NONE, and gets the retry image or an arrival mark.
	 */
	public final void applyStatus(PostStatus status) {
		int resourceId = 0;
		if (stickerImage == null) {
			addStickerImage();
		}
		sticker.setArrivalStatus(status);

		stickerImage.bringToFront();

		if (mode != TouchMode.NONE && !this.isSpecialSticker()) {
			stickerImage
					.setImageResource(R.drawable.ic_stroke_sticker_candidate);

		} else {
			if (mode != TouchMode.NONE) {
				stickerImage.setAnimation(null);
				stickerImage.setVisibility(View.INVISIBLE);
			} else {
				stickerImage.setVisibility(View.VISIBLE);
				startBlinkAnimation();
			}
			if (statusFailed) {
				stickerImage.setImageResource(R.drawable.retry);
			} else {
				// resourceId stays 0 when the sticker has no arrival mark; COMMENT_UPDATED selects
				// the notice image and any other marked status selects notice_new.
				if (AsyncImageManager.hasArrivalMark(sticker)) {
					resourceId = sticker.getArrivalStatus() == PostStatus.COMMENT_UPDATED ? R.drawable.notice
							: R.drawable.notice_new;
				}
				stickerImage.setImageResource(resourceId);
			}
		}
	}

	/**
	 * Blinks only for COMMENT_UPDATED and only when no animation is running, so repeated calls do
	 * not stack.
	 */
	public final void startBlinkAnimation() {
		if ((stickerImage != null)
				&& (sticker.getArrivalStatus() == PostStatus.COMMENT_UPDATED)
				&& (stickerImage.getAnimation() == null || stickerImage
						.getAnimation().hasEnded())) {
			final Animation animation = AnimationUtils.loadAnimation(
					getContext(), R.anim.blink);
			final AtomicInteger counter = new AtomicInteger(0);
			animation.setAnimationListener(new AnimationAdapter() {

				@Override
				public final void onAnimationEnd(Animation animation) {
					// The counter reaches 1 after the first run ends and restarts the animation
					// until it hits 5, giving five runs in total.
					if (counter.addAndGet(1) < 5) {
						stickerImage.startAnimation(animation);
					}
				}
			});
			stickerImage.startAnimation(animation);
		}
	}

	/**
	 * The progress bar is added directly to this view, outside the rotated inner frame.
	 */
	public void setStatusSending() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.progressBar = (ProgressBar) inflater.inflate(
				R.layout.progress_view, this, false);
		this.addView(this.progressBar);
	}

	public void setStatusCompleted() {
		if (progressBar != null) {
			this.removeView(progressBar);
			progressBar = null;
		}
	}

	/**
	 * Clearing the animation before hiding keeps a running blink from showing the icon again.
	 */
	public void setStatusHide() {
		if (stickerImage != null) {
			if (stickerImage.getAnimation() != null) {
				stickerImage.setAnimation(null);
			}
			stickerImage.setVisibility(View.INVISIBLE);
		}
	}

	public void setStatusShow() {
		if (stickerImage != null) {
			startBlinkAnimation();
			stickerImage.setVisibility(View.VISIBLE);
		}
	}

	public float getTouchedX() {
		return this.touchedX;
	}

	public float getTouchedY() {
		return this.touchedY;
	}

	/**
	 * RotateScaleTouchListener gets this view in two roles. refreshStatus follows so the icon
	 * matches the current mode.
	 */
	public final void showHandles() {
		borderView.setVisibility(View.VISIBLE);
		handleView.setVisibility(View.VISIBLE);
		handleView.setOnTouchListener(new RotateScaleTouchListener(this, this));
		refreshStatus();
	}

	/**
	 * An active drag is ended with its final position written to the sticker before the mode
	 * resets. Resetting dragCount means the next drag must complete once before a down event can
	 * reach the handle.
	 */
	public final void hideHandles() {
		if (mode == TouchMode.MOVE)
			endDrag(true);
		mode = TouchMode.NONE;
		borderView.setVisibility(View.INVISIBLE);
		handleView.setVisibility(View.INVISIBLE);
		handleView.setOnTouchListener(null);
		dragCount = 0;
		refreshStatus();
	}

	/**
	 * DragViewListener replaces this view as the content's touch listener and reports back through
	 * the drag callback; targetRect is set only when given.
	 */
	public final void startDrag(Point point, Point canvasSize, Rect targetRect) {
		DragViewListener dragViewListener = new DragViewListener(this, point,
				canvasSize);
		dragViewListener.setDragCallback(this);
		if (null != targetRect) {
			dragViewListener.setTargetRect(targetRect);
		}
		mode = TouchMode.MOVE;
		showHandles();
		setOnTouchListener(dragViewListener);
	}

	public final void startDrag(Point canvasOffset, Point canvasSize) {
		startDrag(canvasOffset, canvasSize, null);
	}

	/**
	 * The listener is restored unless setRemoved was called.
	 */
	public final void endDrag(boolean syncStickerPosition) {
		if (syncStickerPosition)
			syncStickerPosition();
		if (!removed)
			setOnTouchListener(this);
	}

	public final void setScaleEditMode() {
		mode = TouchMode.SCALE_EDIT;
		showHandles();
	}

	/**
	 * With positive, the live rotation is stored, the view is remeasured, and the scale is derived
	 * from the content frame's current width. Example: width 300 over a scaled width of 200 at opt
	 * scale 1 gives scale 1.5. The delta is cleared in both cases.
	 */
	public final void commitRotation(boolean positive) {
		if (positive) {
			this.getSticker().setRotation(
					this.getSticker().getRotation() + deltaDegrees);
			measure(0, 0);
			float scale = (float) (((FrameLayout.LayoutParams) contentLayout.getLayoutParams()).width / (this.getSticker().getScaledWidth(
					pivot.x) * this.getOptScale()));
			this.getSticker().setScaleX(scale);
			this.getSticker().setScaleY(scale);
			syncStickerPosition();
		}
		deltaDegrees = 0;
	}

	/**
	 * Converts the view center to a fraction of a pivot-sized area centered in the container.
	 * Example: container 1000, pivot 800 and center 500 give (500 - 100) / 800 = 0.5.
	 */
	private void syncStickerPosition() {
		int centerPointX = getLeft() + (getWidth() >> 1);
		int centerPointY = getTop() + (getHeight() >> 1);
		float posX = ((float) centerPointX - ((containerSize.x - pivot.x) >> 1))
				/ pivot.x;
		float posY = ((float) centerPointY - ((containerSize.y - pivot.y) >> 1))
				/ pivot.y;
		this.getSticker().setX(posX);
		this.getSticker().setY(posY);
	}

	public final boolean isSpecialSticker() {
		return Sticker.isAvailable();
	}

	/**
	 * Width of the box bounding the rotated display rectangle; each term is truncated and taken as
	 * absolute. Example: at 90 degrees the cosine term truncates to 0, so the result equals the
	 * display height.
	 */
	public int getContentWidth() {
		return Math.abs((int) (Math.cos(sticker.getRotationRadians()) * sticker.getDisplayWidth(pivot.x)))
				+ Math.abs((int) (Math.sin(sticker.getRotationRadians()) * sticker.getDisplayHeight(pivot.y)));
	}

	public int getContentHeight() {
		return Math.abs((int) (Math.sin(sticker.getRotationRadians()) * sticker.getDisplayWidth(pivot.x)))
				+ Math.abs((int) (Math.cos(sticker.getRotationRadians()) * sticker.getDisplayHeight(pivot.y)));
	}

	/**
	 * Returns 0 when no sticker is set, so the content frame collapses rather than failing.
	 */
	public int getStickerWidth() {
		return (this.getSticker() != null) ? (int) (this.getSticker().getDisplayWidth(
				pivot.x) * getOptScale()) : 0;
	}

	public int getStickerHeight() {
		return (this.getSticker() != null) ? (int) (this.getSticker().getDisplayHeight(
				pivot.y) * getOptScale()) : 0;
	}

	/**
	 * Multiplies every display size and is divided out in commitRotation; subclasses can override
	 * it.
	 */
	public float getOptScale() {
		return 1.0f;
	}

	/**
	 * Each 90-degree quadrant of the stored rotation uses a different pair of margins, then adds
	 * half the gap between the square size and the rotated content box. Rotations below 90,
	 * including negative values, use the first branch. Example: at 0 degrees the result is
	 * leftMargin + (size - contentWidth) / 2.
	 */
	public int getContentMarginLeft() {
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		final double radian = this.sticker.getRotationRadians();
		if (this.sticker.getRotation() < 90) {
			return (int) (Math.abs((Math.cos(radian) * params.leftMargin))
					+ Math.abs((Math.sin(radian) * params.topMargin))) + (size - this.getContentWidth()) / 2;
		} else if (this.sticker.getRotation() < 180) {
			return (int) (Math.abs((Math.cos(radian) * params.topMargin))
					+ Math.abs((Math.sin(radian) * params.rightMargin))) + (size - this.getContentWidth()) / 2;
		} else if (this.sticker.getRotation() < 270) {
			return (int) (Math.abs((Math.cos(radian) * params.rightMargin))
					+ Math.abs((Math.sin(radian) * params.bottomMargin))) + (size - this.getContentWidth()) / 2;
		} else {
			return (int) (Math.abs((Math.cos(radian) * params.bottomMargin))
					+ Math.abs((Math.sin(radian) * params.leftMargin))) + (size - this.getContentWidth()) / 2;
		}
	}

	/**
	 * Same quadrant scheme as the left margin, starting from the right and bottom margins.
	 */
	public int getContentMarginRight() {
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		final double radian = this.sticker.getRotationRadians();
		if (this.sticker.getRotation() < 90) {
			return (int) (Math.abs((Math.cos(radian) * params.rightMargin))
					+ Math.abs((Math.sin(radian) * params.bottomMargin))) + (size - this.getContentWidth()) / 2;
		} else if (this.sticker.getRotation() < 180) {
			return (int) (Math.abs((Math.cos(radian) * params.bottomMargin))
					+ Math.abs((Math.sin(radian) * params.leftMargin))) + (size - this.getContentWidth()) / 2;
		} else if (this.sticker.getRotation() < 270) {
			return (int) (Math.abs((Math.cos(radian) * params.leftMargin))
					+ Math.abs((Math.sin(radian) * params.topMargin))) + (size - this.getContentWidth()) / 2;
		} else {
			return (int) (Math.abs((Math.cos(radian) * params.topMargin))
					+ Math.abs((Math.sin(radian) * params.rightMargin))) + (size - this.getContentWidth()) / 2;
		}
	}

	/**
	 * Vertical counterpart, using half the gap between size and the rotated content height.
	 */
	public int getContentMarginTop() {
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		final double radian = this.sticker.getRotationRadians();
		if (this.sticker.getRotation() < 90) {
			return (int) (Math.abs((Math.sin(radian) * params.topMargin))
					+ Math.abs((Math.cos(radian) * params.rightMargin))) + (size - this.getContentHeight()) / 2;
		} else if (this.sticker.getRotation() < 180) {
			return (int) (Math.abs((Math.sin(radian) * params.rightMargin))
					+ Math.abs((Math.cos(radian) * params.bottomMargin))) + (size - this.getContentHeight()) / 2;
		} else if (this.sticker.getRotation() < 270) {
			return (int) (Math.abs((Math.sin(radian) * params.bottomMargin))
					+ Math.abs((Math.cos(radian) * params.leftMargin))) + (size - this.getContentHeight()) / 2;
		} else {
			return (int) (Math.abs((Math.sin(radian) * params.leftMargin))
					+ Math.abs((Math.cos(radian) * params.topMargin))) + (size - this.getContentHeight()) / 2;
		}
	}

	/**
	 * Starts from the bottom and left margins and rotates through the pairs by quadrant like the
	 * other three.
	 */
	public int getContentMarginBottom() {
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		final double radian = this.sticker.getRotationRadians();
		if (this.sticker.getRotation() < 90) {
			return (int) (Math.abs((Math.sin(radian) * params.bottomMargin))
					+ Math.abs((Math.cos(radian) * params.leftMargin))) + (size - this.getContentHeight()) / 2;
		} else if (this.sticker.getRotation() < 180) {
			return (int) (Math.abs((Math.sin(radian) * params.leftMargin))
					+ Math.abs((Math.cos(radian) * params.topMargin))) + (size - this.getContentHeight()) / 2;
		} else if (this.sticker.getRotation() < 270) {
			return (int) (Math.abs((Math.sin(radian) * params.topMargin))
					+ Math.abs((Math.cos(radian) * params.rightMargin))) + (size - this.getContentHeight()) / 2;
		} else {
			return (int) (Math.abs((Math.sin(radian) * params.rightMargin))
					+ Math.abs((Math.cos(radian) * params.bottomMargin))) + (size - this.getContentHeight()) / 2;
		}
	}

	/**
	 * Raw coordinates are screen-based, so they stay valid whatever the rotation. The listener is
	 * told a drag is starting.
	 */
	void recordTouch(MotionEvent event) {
		touchedX = event.getRawX();
		touchedY = event.getRawY();
		listener.onStickerDragStart(this);
	}

	/**
	 * Every event is consumed, so touches on the content never pass to views underneath.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		if (settings.check() && (event.getActionMasked() == MotionEvent.ACTION_DOWN)) {
			recordTouch(event);
		} else {
			gestureDetector.onTouchEvent(event);
		}

		return true;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {

		boolean result = false;

		if (!dispatchBlocked) {

			// Coordinates are in this view's space; the MOVE and NONE branches map them through
			// the inverse rotation, while SCALE_EDIT forwards the event unchanged.
			final float[] points = new float[] { event.getX(), event.getY() };
			if (mode == TouchMode.MOVE && frameLayout != null) {
				// MOVE
				inverseMatrix.mapPoints(points);
				// The hit test against the handle is strict on all sides and runs only for down
				// events after dragCount became positive.
				if ((event.getActionMasked() == MotionEvent.ACTION_DOWN)
						&& (dragCount > 0)
						&& (points[0] > (float) (frameLayout.getLeft() + handleView.getLeft()))
						&& (points[0] < (float) (frameLayout.getLeft() + handleView.getRight()))
						&& (points[1] > (float) (frameLayout.getTop() + handleView.getTop()))
						&& (points[1] < (float) (frameLayout.getTop() + handleView.getBottom()))) {
					// EVENT : ACTION_DOWN on the handle
					points[0] -= (float) (frameLayout.getLeft() + handleView.getLeft());
					points[1] -= (float) (frameLayout.getTop() + handleView.getTop());
					// The copy is moved into handle coordinates so the original event is not
					// altered for other handlers, and it is recycled after dispatch.
					MotionEvent disposable = MotionEvent.obtain(event);
					disposable.setLocation(points[0], points[1]);
					result = handleView.dispatchTouchEvent(disposable);
					disposable.recycle();
				} else if (moveEnabled) {
					// forward to the content unless a down event lies outside it
					int x1 = frameLayout.getLeft() + contentLayout.getLeft();
					int x2 = frameLayout.getLeft() + contentLayout.getRight();
					int y1 = frameLayout.getTop() + contentLayout.getTop();
					int y2 = frameLayout.getTop() + contentLayout.getBottom();
					// Non-down events always go to the content, so a gesture that started inside
					// keeps streaming after it leaves the bounds. Down events must land inside the
					// inclusive bounds, or result stays false.
					if ((event.getActionMasked() != MotionEvent.ACTION_DOWN)
							|| ((points[0] >= (float) (x1))
									&& (points[0] <= (float) (x2))
									&& (points[1] >= (float) (y1))
									&& (points[1] <= (float) (y2)))) {
						points[0] -= (float) (x1);
						points[1] -= (float) (y1);
						MotionEvent disposable = MotionEvent.obtain(event);
						disposable.setLocation(points[0], points[1]);
						result = contentLayout.dispatchTouchEvent(disposable);
						disposable.recycle();
					}
				}
			} else if (mode == TouchMode.SCALE_EDIT) {
				// SCALE_EDIT
				result = handleView.dispatchTouchEvent(event);
			} else {
				// NO_MOVE
				inverseMatrix.mapPoints(points);
				MotionEvent disposable = MotionEvent.obtain(event);
				disposable.setLocation(points[0], points[1]);
				// The default dispatch receives unrotated coordinates, so child hit testing
				// matches what is drawn.
				result = super.dispatchTouchEvent(disposable);
				disposable.recycle();
			}
		}

		return result;
	}

	/**
	 * Inverse of syncStickerPosition. Example: x 0.5, content 800, measured width 200 and
	 * container 1000 give 400 - 100 + 100 = 400, a left edge whose center is 500.
	 */
	public final int centerOffsetX(int containerWidth, int contentWidth) {
		return (int) (this.sticker.getX() * contentWidth) - (getMeasuredWidth() >> 1)
				+ ((containerWidth - contentWidth) >> 1);
	}

	public final int centerOffsetY(int containerHeight, int contentHeight) {
		return (int) (this.sticker.getY() * contentHeight) - (getMeasuredHeight() >> 1)
				+ ((containerHeight - contentHeight) >> 1);
	}

	/**
	 * Each completed close makes handle hits possible in the MOVE branch of dispatchTouchEvent.
	 */
	@Override
	public final void onClose() {
		listener.onStickerDragEnd(this);
		dragCount++;
	}

	@Override
	public final void onCopy() {
		listener.onStickerDeleted(this);
	}

	@Override
	public final void onEdit() {
		listener.onStickerEdited(this);
	}

	@Override
	public final void onItemSelected(int position) {
		listener.onStickerTappedAt(this, position);
	}

	@Override
	public final void onItemDeleted(int position) {
		listener.onStickerDragStartAt(this, position);
	}

	@Override
	public final void onBringToFront() {
		listener.onStickerCopied(this);
	}

	@Override
	public final void onItemMoved(int position) {
		listener.onStickerDragEndAt(this, position);
	}

	@Override
	public final void onItemResized(int position) {
		listener.onStickerScaledAt(this, position);
	}

	@Override
	public final void onScaleStart() {
		// Switching to SCALE_EDIT makes dispatchTouchEvent send every event straight to the handle
		// while the gesture runs.
		this.mode = TouchMode.SCALE_EDIT;
		listener.onStickerScaled(this);
	}

	/**
	 * scaleRate is relative to the sticker's stored size, not to the current frame. It is clamped
	 * so content width over scaled width stays within the bounds. Example: width 200, scaled width
	 * 200 and rate 3 give content scale 3, above the maximum 2, so the rate becomes 2 and the
	 * width 400.
	 */
	@Override
	public final void onScaleChanged(double scaleRate, int deltaDegrees) {
		this.deltaDegrees = deltaDegrees;
		final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		final int oldSize = size;
		double contentScale = (float) (((int) (scaleRate * (float) this.getStickerWidth())) / this.getSticker().getScaledWidth(
				pivot.x));
		if (contentScale < this.getScaleMin()) {
			scaleRate *= this.getScaleMin() / contentScale;
		} else if (contentScale > this.getScaleMax()) {
			scaleRate *= this.getScaleMax() / contentScale;
		}
		params.width = (int) ((float) this.getStickerWidth() * scaleRate);
		params.height = (int) ((float) this.getStickerHeight() * scaleRate);
		contentLayout.setLayoutParams(params);
		final FrameLayout.LayoutParams borderParams = (FrameLayout.LayoutParams) borderView.getLayoutParams();
		borderParams.width = (int) ((float) this.getStickerWidth() * scaleRate)
				+ (handleInsetX << 1);
		borderParams.height = (int) ((float) this.getStickerHeight() * scaleRate)
				+ (handleInsetY << 1);
		// After remeasuring, the outer margins shift by half the size change so the center stays
		// put. Example: size 500 to 600 moves left and top by -50.
		measure(0, 0);
		int deltaSize = size - oldSize;
		FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) getLayoutParams();
		frameParams.leftMargin -= deltaSize >> 1;
		frameParams.topMargin -= deltaSize >> 1;
		setLayoutParams(frameParams);
		invalidate();
	}

	/**
	 * Scale bounds checked by onScaleChanged; subclasses can override them.
	 */
	protected double getScaleMin() {
		return 0.3f;
	}

	protected double getScaleMax() {
		return 2.0d;
	}

	/**
	 * Returns to MOVE and counts the gesture, which makes the handle reachable on the next down
	 * event.
	 */
	@Override
	public void onScaleEnd() {
		mode = TouchMode.MOVE;
		listener.onStickerRotated(this);
		dragCount++;
	}

	protected void setResourceLoadStatus(boolean loaded) {
		resourceLoading = loaded;
	}

	public final boolean isResourceLoading() {
		return !resourceLoading;
	}

	/**
	 * Resets the content and border to the stored sticker size; used by applySticker with refresh.
	 */
	public final void updateLayout() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) contentLayout.getLayoutParams();
		params.width = getStickerWidth();
		params.height = getStickerHeight();
		FrameLayout.LayoutParams borderParams = (FrameLayout.LayoutParams) borderView.getLayoutParams();
		borderParams.width = getStickerWidth() + (handleInsetX << 1);
		borderParams.height = getStickerHeight() + (handleInsetY << 1);
		borderView.setLayoutParams(borderParams);
		measure(0, 0);
	}

	public final void disableTouch() {
		dispatchBlocked = true;
	}

	public final void enableTouch() {
		dispatchBlocked = false;
	}

	/**
	 * Sets the listener of the running animation, if any.
	 */
	public void setAnimationListener(Animation.AnimationListener animationListener) {
		if (getAnimation() != null) {
			getAnimation().setAnimationListener(animationListener);
		}
	}

	/**
	 * Only consulted in MOVE mode, for touches that miss the handle.
	 */
	public void setEnabledMoveSticker(boolean enabled) {
		this.moveEnabled = enabled;
	}

	public View getContentHandleView() {
		return handleView;
	}
}
