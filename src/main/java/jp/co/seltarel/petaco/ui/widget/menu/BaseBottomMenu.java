/*
 * Bottom drawer container. Children without layout_gravity fill the view as content, and the first
 * child with bottom gravity is the drawer. At rest the drawer shows all but the height of its
 * bottom_menu_toggle_button view, and opening slides it up by that height. open and close start a
 * 300 ms scroller; computeScroll turns each scroller position into the drawer's openFraction and
 * requests layout, and onLayout places the drawer from that fraction. The clamped fraction also
 * sets the alpha of a scrim drawn over the content, while subclasses attach item click listeners
 * only after the open scroll ends and remove them as soon as close begins.
 */
package jp.co.seltarel.petaco.ui.widget.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import jp.co.seltarel.petaco.R;

public abstract class BaseBottomMenu extends ViewGroup implements View.OnClickListener {

	/**
	 * ARGB colour drawn over the content view; only its alpha byte is scaled by slideOffset.
	 */
	private int scrimColor = 0;
	/**
	 * Drawer open fraction clamped to 0..1, refreshed in computeScroll and read in drawChild.
	 */
	private float slideOffset = 0;
	/**
	 * The open scroll accelerates and the close scroll decelerates; the Y of both is the drawer's
	 * top edge.
	 */
	private ScrollerCompat openScroller = null;
	private ScrollerCompat closeScroller = null;
	private ImageView toggleButton = null;
	private int blackIconRes = 0;
	private int whiteIconRes = 0;
	/**
	 * Set when open or close starts, not when the slide finishes.
	 */
	private boolean menuOpen = false;
	/**
	 * Starts true, so setContentsBlack(true) before any false call leaves the icon as it is.
	 */
	private boolean contentsBlack = true;
	/**
	 * Blocks opening through toggle only; close and direct open calls ignore it.
	 */
	private boolean disabled = false;
	private SelectListener selectListener = null;
	private DismissListener dismissListener = null;
	
	/**
	 * コンストラクタ
	 */
	public BaseBottomMenu(Context context) {
		this(context, null);
	}

	/**
	 * コンストラクタ
	 */
	public BaseBottomMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * コンストラクタ
	 */	
	public BaseBottomMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		openScroller = ScrollerCompat.create(context, new AccelerateInterpolator());
		closeScroller = ScrollerCompat.create(context, new DecelerateInterpolator());
		scrimColor = getContext().getResources().getColor(R.color.bottom_menu_scrim);
	}

	/**
	 * 開閉ボタンに各リソースを設定
	 */
	public void setToggleButtonResources(final int id, int openIc, int closeIc) {		
		// The id is searched only inside the drawer, so this must run after the drawer child is
		// attached, and before setContentsBlack, which uses toggleButton.
		toggleButton = (ImageView) getMenu().findViewById(id);
		toggleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle();
			}
		});
		// openIc is shown while contents are black, closeIc when they are not.
		this.blackIconRes = openIc;
		this.whiteIconRes = closeIc;
	}
	
	/**
	 * Set the color used to scrim the main content when the drawer is open.
	 *
	 * @param color Color in argb
	 */
	public void setScrimColor(int color) {
		scrimColor = color;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}

			// Content views sit at their top-left margins with the size onMeasure gave them.
			if (isContentView(child)) {
				MenuLayoutParams lp = (MenuLayoutParams) child.getLayoutParams();
				child.layout(lp.leftMargin,
						lp.topMargin,
						lp.leftMargin + child.getMeasuredWidth(),
						lp.topMargin + child.getMeasuredHeight());
			} else { // Drawer

				final View handle = getHandleView(child);
				final int height = bottom - top;
				final int childWidth = child.getMeasuredWidth();
				final int childHeight = child.getMeasuredHeight();
				final int handleHeight = handle.getMeasuredHeight();
				MenuLayoutParams lp = (MenuLayoutParams) child.getLayoutParams();
				// At openFraction 0 all but handleHeight of the drawer is on screen; at 1 the
				// whole drawer is. With height 1000, drawer 300 and handle 100, childTop is 800
				// closed and 700 open.
				int childTop = height - (childHeight - handleHeight) - (int) (handleHeight * lp.openFraction);

				child.layout(lp.leftMargin,
						childTop,
						lp.leftMargin + childWidth,
						childTop + childHeight);

				// Rederives the fraction from the integer top so it matches the pixels actually
				// used; in the example above, childTop 750 gives 0.5.
				final float newOffset = (float) (height - childTop - (childHeight - handleHeight)) / handleHeight;
				setSlideFraction(child, newOffset);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// The size is taken straight from the specs, so both must be exact; only the layout editor
		// gets a fallback of 300 for an unspecified side.
		if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
			if (isInEditMode()) {
				// Don't crash the layout editor. Consume all of the space if specified
				// or pick a magic number from thin air otherwise.
				if (widthMode == MeasureSpec.UNSPECIFIED) {
					widthSize = 300;
				}
				if (heightMode == MeasureSpec.UNSPECIFIED) {
					heightSize = 300;
				}
			} else {
				throw new IllegalArgumentException(
						"BottomMenu must be measured with MeasureSpec.EXACTLY.");
			}
		}

		setMeasuredDimension(widthSize, heightSize);

		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}

			MenuLayoutParams lp = (MenuLayoutParams) child.getLayoutParams();

			if (isContentView(child)) {
				// Content views get measured at exactly the layout's size.
				final int contentWidthSpec = MeasureSpec.makeMeasureSpec(widthSize - lp.leftMargin - lp.rightMargin,
						MeasureSpec.EXACTLY);
				final int contentHeightSpec = MeasureSpec.makeMeasureSpec(heightSize - lp.topMargin - lp.bottomMargin, MeasureSpec.EXACTLY);
				child.measure(contentWidthSpec, contentHeightSpec);
			} else {
				// The drawer sizes itself from its own width and height params within the parent's
				// specs.
				final int drawerWidthSpec = getChildMeasureSpec(widthMeasureSpec, lp.leftMargin
						+ lp.rightMargin, lp.width);
				final int drawerHeightSpec = getChildMeasureSpec(heightMeasureSpec, lp.topMargin
						+ lp.bottomMargin, lp.height);
				child.measure(drawerWidthSpec, drawerHeightSpec);

			}
		}
	}

	/**
	 * Stores the value unclamped; it is clamped only when copied into slideOffset.
	 */
	private static void setSlideFraction(View child, float openFractionCode) {
		final MenuLayoutParams lp = (MenuLayoutParams) child.getLayoutParams();
		if (lp.openFraction != openFractionCode) {
			lp.openFraction = openFractionCode;
		}
	}

	/**
	 * Children with no layout_gravity are content; onMeasure and onLayout treat every other child
	 * as the drawer.
	 */
	private static boolean isContentView(View child) {
		return ((MenuLayoutParams) child.getLayoutParams()).gravity == Gravity.NO_GRAVITY;
	}
	
	/**
	 * Returns the first child whose vertical gravity is BOTTOM, or null when there is none.
	 */
	private ViewGroup getMenu() {
		ViewGroup menu = null;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			final MenuLayoutParams lp = (MenuLayoutParams) child.getLayoutParams();
			if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
				menu = (ViewGroup) child;
				break;
			}
		}
		return menu;
	}

	/**
	 * Looks up the fixed handle id anywhere inside the drawer; its height is the distance the
	 * drawer slides.
	 */
	private static View getHandleView(View drawerView) {
		return ((ViewGroup) drawerView).findViewById(R.id.bottom_menu_toggle_button);
	}

	@Override
	public void computeScroll() {
		// The open scroller is checked first. Once both have finished and the menu is open, item
		// listeners are attached again on each later call.
		if (openScroller.computeScrollOffset()) {
			applyScroll(openScroller);
		} else {
			if (closeScroller.computeScrollOffset()) {
				applyScroll(closeScroller);
			} else {
				if (menuOpen) {
					attachItemListeners();
				}
			}
		}
		// Runs on every call, so the scrim keeps following the fraction after a scroll has ended.
		slideOffset = Math.min(1.0f, Math.max(0f, ((MenuLayoutParams) getMenu().getLayoutParams()).openFraction));
	}

	private void applyScroll(ScrollerCompat scroller) {
		View drawerView = getMenu();
		View handle = getHandleView(drawerView);
		// open runs Y from H - (drawer - handle) down to H - drawer, so slideY goes from 0 to the
		// handle height and the fraction from 0 to 1.
		int offset = scroller.getCurrY();
		int handleVisibleOffset = drawerView.getHeight() - handle.getHeight();
		int slideY = getHeight() - offset - handleVisibleOffset;
		setSlideFraction(drawerView, (float) slideY / handle.getHeight());
		// invalidate keeps computeScroll being called each frame; requestLayout moves the drawer
		// to the new fraction.
		invalidate();
		requestLayout();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		final boolean result = super.drawChild(canvas, child, drawingTime);
		if (isContentView(child)) {
			// The scrim spans the whole view but is painted right after the content child, so
			// children drawn later, such as the drawer, stay above it.
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			final int alpha =
					(int) ((((scrimColor & 0xff000000) >>> 24) * slideOffset)) << 24;
			final int color = scrimColor & 0xffffff | alpha;
			Paint paint = new Paint();
			paint.setColor(color);
			canvas.drawRect(rect, paint);
		}
		return result;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean retValue = false;
		// When the menu is open, a down touch above a bottom strip as tall as the handle closes
		// it. Returning true keeps that gesture from the children.
		if (menuOpen && ev.getActionMasked() == MotionEvent.ACTION_DOWN && ev.getY() < getHeight() - getHandleView(getMenu()).getHeight()) {
			// メニューが開いている状態で画面をタップしたら閉じるように処理を追加
			close();
			retValue = true;
		} else {
			retValue = super.onInterceptTouchEvent(ev);
		}
		return retValue;
	}
	
	/**
	 * メニュー内のコンテンツ背景色が暗色系かどうか。
	 */
	public void setContentsBlack(boolean black) {
		// Only a change swaps the icon, and toggleButton must already be set.
		if (this.contentsBlack != black) {
			this.contentsBlack = black;
			if (black) {
				toggleButton.setImageResource(blackIconRes);
			} else {
				toggleButton.setImageResource(whiteIconRes);
			}
		}
	}
	
	/**
	 * 開閉切替用ボタンを取得
	 */
	public View getToggleButton() {
		return toggleButton;
	}
	
	/**
	 * メニューのアイテム選択イベントを設定
	 */
	public void setOnSelectActionbarMenuItemListener(SelectListener listener) {
		selectListener = listener;
	}
	
	/**
	 * メニューの開閉イベントを設定
	 */
	public void setOnDismissActionbarMenuListener(DismissListener listener) {
		dismissListener = listener;
	}
	
	public final boolean isOpen() {
		return menuOpen;
	}

	/**
	 * アクションバーの開閉トグル用のメソッド
	 */
	public final void toggle() {
		// Closing is never blocked; opening is skipped while disabled.
		if (menuOpen) {
			close();
		} else {
			if (!disabled) {
				open();
			}
		}
	}
	
	public void open() {
		// The dismiss listener is notified as the opening starts.
		if (dismissListener != null) {
			dismissListener.onDismiss();
		}
		View drawerView = getMenu();
		View handle = getHandleView(drawerView);
		// Starts from the closed top and moves up by the handle height; with 1000, 300 and 100, Y
		// runs from 800 to 700.
		int startOffset = getHeight() - (drawerView.getHeight() - handle.getHeight());
		int dy =  -handle.getHeight();
		openScroller.startScroll(0, startOffset, 0, dy, 300);
		// invalidate leads to computeScroll, which drives the slide.
		invalidate();
		menuOpen = true;
	}

	public void close() {
		if (this.dismissListener != null) {
			DismissListener listener = this.dismissListener;
		}
		// Item listeners go before the slide starts, so items cannot be tapped while closing.
		detachItemListeners();
		View drawerView = getMenu();
		View handle = getHandleView(drawerView);
		// Mirrors open: starts from the fully open top and moves down by the handle height.
		final int startOffset = getHeight() - drawerView.getHeight();
		int dy = handle.getHeight();
		closeScroller.startScroll(0, startOffset, 0, dy, 300);
		invalidate();
		menuOpen = false;
	}

	@Override
	public void onClick(View v) {
		// Item clicks reach here through the subclass's attachItemListeners; the listener gets the
		// view id, then the menu closes.
		final int id = v.getId();
		if (selectListener != null) {
			selectListener.onItemSelected(id);
		}
		close();		
	}
	
	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		// Default params carry no gravity, so a child added without params counts as content.
		return new MenuLayoutParams(MenuLayoutParams.MATCH_PARENT, MenuLayoutParams.MATCH_PARENT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Only MenuLayoutParams keep their gravity; any other params become NO_GRAVITY, that is,
		// content.
		return p instanceof MenuLayoutParams
				? new MenuLayoutParams((MenuLayoutParams) p)
				: p instanceof ViewGroup.MarginLayoutParams
				? new MenuLayoutParams((ViewGroup.MarginLayoutParams) p)
				: new MenuLayoutParams(p);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Rejecting other types makes the framework convert them through generateLayoutParams.
		return p instanceof MenuLayoutParams && super.checkLayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MenuLayoutParams(getContext(), attrs);
	}
	
	/**
	 * Called from computeScroll once opening has finished; subclasses set this view as the click
	 * listener of their items.
	 */
	abstract void attachItemListeners();
	/**
	 * Called at the start of close.
	 */
	abstract void detachItemListeners();
	
	/**
	 * 一時的に使えない状態にする
	 */
	public void setDisabled() {
		disabled =true;
	}
	
	/**
	 * 使える状態にする
	 */
	public void setEnabled() {
		// This no-argument overload clears only the disabled flag; the View's own enabled state is
		// unchanged.
		disabled = false;
	}
}
