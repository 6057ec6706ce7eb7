/*
 * Horizontal pager that measures positions in page widths, where 1.0 is the client width. Each
 * held page records its adapter position, its adapter object, its width from getPageWidth
 * (offsetX) and its left offset (offsetY). populate creates and destroys adapter pages around
 * currentItem and calls calculatePageOffsets; onMeasure and onLayout size and place the children
 * from those values, and scrolling moves getScrollX across them. Programmatic moves go through
 * setCurrentItemInternal to scrollToItem, either at once or through the Scroller driven by
 * computeScroll. Drags pass through onInterceptTouchEvent, onTouchEvent, performDrag and
 * determineTargetPage. items must stay sorted by position, because every walk below relies on that
 * order.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A horizontal pager of the pages of a PagerAdapter, laid out the way the support library's
 * ViewPager does it, with the hooks FlowViewPager overrides: scrollToItem, calculatePageOffsets,
 * onLayout and onPageScrolled. Scrolling is reported to a PageScrollListener.
 */
public abstract class BaseViewPager extends ViewGroup {

	/** the attributes ItemLayoutParams reads from a layout */
	static final int[] LAYOUT_ATTRS = new int[] { android.R.attr.layout_gravity };

	/**
	 * SETTLING means the Scroller is animating toward a page; it is the only state that makes
	 * completeScroll repopulate on its own.
	 */
	private static final int SCROLL_STATE_IDLE = 0;
	private static final int SCROLL_STATE_DRAGGING = 1;
	private static final int SCROLL_STATE_SETTLING = 2;

	/**
	 * MAX_SETTLE_DURATION is in milliseconds. The fling velocity and distance are in dp and are
	 * scaled by density in init, so at density 2.0 a fling needs more than 800 px/s and more than
	 * 50 px.
	 */
	private static final int MAX_SETTLE_DURATION = 600;
	private static final int MIN_FLING_VELOCITY = 400;
	private static final int MIN_DISTANCE_FOR_FLING = 25;
	private static final int INVALID_POINTER = -1;

	private static final Comparator<ItemState> POSITION_ORDER = new Comparator<ItemState>() {
		@Override
		public int compare(final ItemState lhs, final ItemState rhs) {
			return lhs.position - rhs.position;
		}
	};

	/**
	 * Quintic ease-out, (t − 1)^5 + 1: t = 0 gives 0, t = 0.5 gives 0.96875 and t = 1 gives 1, so
	 * most of the distance is covered early and the end slows down.
	 */
	private static final Interpolator SCROLL_INTERPOLATOR = new Interpolator() {
		@Override
		public float getInterpolation(float t) {
			t -= 1.0f;
			return t * t * t * t * t + 1.0f;
		}
	};

	/** the pages now held, ordered by position */
	private final ArrayList<ItemState> items = new ArrayList<ItemState>();
	/**
	 * Scratch record that infoForCurrentScrollPosition fills in for a position between held pages;
	 * it is never added to items and is overwritten on the next call.
	 */
	private final ItemState tempItem = new ItemState();

	PagerAdapter adapter;
	int currentItem;
	private PagerDataObserver observer;
	private PageScrollListener scrollListener;
	private Scroller scroller;

	/**
	 * Scroll limits in page widths; they stay unbounded until calculatePageOffsets finds page 0 or
	 * the last page among the held pages.
	 */
	protected float firstOffset = -Float.MAX_VALUE;
	protected float lastOffset = Float.MAX_VALUE;
	protected int topPageBounds;
	protected int bottomPageBounds;
	protected int decorChildCount;
	/**
	 * True before the first onLayout and again after attach or setAdapter. While it is true, a new
	 * current item is only stored, and onLayout then jumps to it without animation.
	 */
	protected boolean firstLayout = true;

	/**
	 * Pages within this many positions of currentItem are always kept; with 1 and currentItem 3,
	 * that means positions 2 to 4.
	 */
	private int offscreenPageLimit = 1;
	/**
	 * Adapter count as of setAdapter or dataSetChanged; populate throws when the adapter reports a
	 * different count.
	 */
	private int expectedAdapterCount;
	/**
	 * True only while onMeasure runs populate, so pages the adapter adds or removes at that time
	 * go through the InLayout variants and do not request another layout.
	 */
	private boolean inLayout;
	/**
	 * Set when a drag is released, so populate does nothing while the settle runs and the pages
	 * passed over stay alive. Cleared by completeScroll, setAdapter, setCurrentItem and a new
	 * touch.
	 */
	private boolean populatePending;
	/**
	 * Cleared before each onPageScrolled call and set by the base implementation, to detect
	 * overrides that do not call through.
	 */
	private boolean calledSuper;
	private int scrollState = SCROLL_STATE_IDLE;

	/**
	 * isUnableToDrag marks a gesture judged to be vertical; it stops interception until the next
	 * ACTION_DOWN or the end of the gesture.
	 */
	private boolean isBeingDragged;
	private boolean isUnableToDrag;
	private int touchSlop;
	private float lastMotionX;
	private float lastMotionY;
	private float initialMotionX;
	private float initialMotionY;
	private int activePointerId = INVALID_POINTER;
	private VelocityTracker velocityTracker;
	private int minimumVelocity;
	private int maximumVelocity;
	private int flingDistance;

	/**
	 * Returns to idle and repopulates, which destroys the pages kept alive during the scroll that
	 * are now out of range.
	 */
	private final Runnable endScrollRunnable = new Runnable() {
		@Override
		public void run() {
			scrollState = SCROLL_STATE_IDLE;
			populate();
		}
	};

	public BaseViewPager(final Context context) {
		super(context);
		init();
	}

	public BaseViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setWillNotDraw(false);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);
		final Context context = getContext();
		scroller = new Scroller(context, SCROLL_INTERPOLATOR);
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		final float density = context.getResources().getDisplayMetrics().density;
		touchSlop = configuration.getScaledPagingTouchSlop();
		minimumVelocity = (int) (MIN_FLING_VELOCITY * density);
		maximumVelocity = configuration.getScaledMaximumFlingVelocity();
		flingDistance = (int) (MIN_DISTANCE_FOR_FLING * density);
		ViewCompat.setAccessibilityDelegate(this, new PagerAccessibilityDelegate(this));
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		firstLayout = true;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removing the pending end-of-scroll task and stopping the Scroller keep populate and
		// scroll reports from running after detach.
		removeCallbacks(endScrollRunnable);
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		super.onDetachedFromWindow();
	}

	// ==========================================================================
	// adapter and current item
	// ==========================================================================

	public void setAdapter(final PagerAdapter adapter) {
		// The observer is removed first, so the old adapter's notifications no longer reach
		// dataSetChanged. Every held page is destroyed inside one startUpdate/finishUpdate pair.
		// Children are removed from the end, so the indexes still to visit do not shift, and
		// children whose params have expanded set are kept.
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
			this.adapter.startUpdate(this);
			for (ItemState ii : items) {
				this.adapter.destroyItem(this, ii.position, ii.tag);
			}
			this.adapter.finishUpdate(this);
			items.clear();
			for (int i = getChildCount() - 1; i >= 0; i--) {
				if (!((ItemLayoutParams) getChildAt(i).getLayoutParams()).expanded) {
					removeViewAt(i);
				}
			}
			currentItem = 0;
			scrollTo(0, 0);
		}
		this.adapter = adapter;
		expectedAdapterCount = 0;
		if (adapter != null) {
			if (observer == null) {
				observer = new PagerDataObserver(this);
			}
			adapter.registerDataSetObserver(observer);
			populatePending = false;
			// firstLayout is forced to true so the next onLayout shows the current item without
			// animation. If a layout has already happened, the pages are built now; otherwise the
			// next measure builds them.
			final boolean wasFirstLayout = firstLayout;
			firstLayout = true;
			expectedAdapterCount = adapter.getCount();
			if (!wasFirstLayout) {
				populate();
			} else {
				requestLayout();
			}
		}
	}

	public PagerAdapter getAdapter() {
		return adapter;
	}

	public void setOnPageChangeListener(final PageScrollListener listener) {
		this.scrollListener = listener;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(final int item) {
		populatePending = false;
		setCurrentItemInternal(item, !firstLayout, false, 0);
	}

	public void setCurrentItem(final int item, final boolean smoothScroll) {
		populatePending = false;
		setCurrentItemInternal(item, smoothScroll, false, 0);
	}

	private void setCurrentItemInternal(int item, final boolean smoothScroll, final boolean always,
			final int velocity) {
		if (adapter == null || adapter.getCount() <= 0) {
			return;
		}
		// Asking for the current item again does nothing unless always is set. dataSetChanged and
		// touch release set it, so the pager still scrolls again, for example back to the same
		// page after a short drag.
		if (!always && currentItem == item && items.size() != 0) {
			return;
		}
		// Clamped to the adapter range: with 5 pages, 9 becomes 4 and −2 becomes 0.
		item = Math.max(0, Math.min(item, adapter.getCount() - 1));
		// Example: with currentItem 2 and limit 1, a target of 5 is out of range, so every held
		// page is flagged to survive the populate below until the scroll completes.
		if (item > currentItem + offscreenPageLimit || item < currentItem - offscreenPageLimit) {
			// Every page is kept until the scroll ends, since the pages between are passed over.
			for (ItemState ii : items) {
				ii.selected = true;
			}
		}
		final boolean dispatchSelected = currentItem != item;
		if (firstLayout) {
			currentItem = item;
			requestLayout();
		} else {
			populate(item);
			scrollToItem(item, smoothScroll, velocity, dispatchSelected);
		}
	}

	/**
	 * Scrolls to the page of item, animated or at once.
	 */
	protected void scrollToItem(final int item, final boolean smoothScroll, final int velocity,
			final boolean dispatchSelected) {
		// The target is the page's offset clamped to the scroll limits, times the client width:
		// offset 2.0 at width 1080 gives 2160. A page that is not held gives 0.
		final ItemState curInfo = infoForPosition(item);
		int destX = 0;
		if (curInfo != null) {
			destX = (int) (getClientWidth() * Math.max(firstOffset, Math.min(curInfo.offsetY, lastOffset)));
		}
		if (smoothScroll) {
			smoothScrollTo(destX, 0, velocity);
		} else {
			// completeScroll(false) ends any running settle synchronously before the jump, and
			// pageScrolled reports the new position at once.
			completeScroll(false);
			scrollTo(destX, 0);
			pageScrolled(destX);
		}
	}

	/**
	 * Called by PagerDataObserver when the adapter's data has changed.
	 */
	void dataSetChanged() {
		final int adapterCount = adapter.getCount();
		expectedAdapterCount = adapterCount;
		// Pages may be missing if fewer than 2 × limit + 1 are held and the adapter has more; with
		// 1 page held and a count of 4, this starts out true.
		boolean needPopulate = items.size() < offscreenPageLimit * 2 + 1 && items.size() < adapterCount;
		int newCurrItem = currentItem;
		boolean isUpdating = false;
		for (int i = 0; i < items.size(); i++) {
			final ItemState ii = items.get(i);
			// UNCHANGED pages are left alone. NONE pages are destroyed, all within one
			// startUpdate/finishUpdate pair. Any other value moves the page to its new position.
			final int newPos = adapter.getItemPosition(ii.tag);
			if (newPos == PagerAdapter.POSITION_UNCHANGED) {
				continue;
			}
			if (newPos == PagerAdapter.POSITION_NONE) {
				items.remove(i);
				i--;
				if (!isUpdating) {
					adapter.startUpdate(this);
					isUpdating = true;
				}
				adapter.destroyItem(this, ii.position, ii.tag);
				needPopulate = true;
				if (currentItem == ii.position) {
					// When the current page is removed, the same index is kept, clamped to the new
					// count: current 4 with a new count of 4 becomes 3.
					newCurrItem = Math.max(0, Math.min(currentItem, adapterCount - 1));
				}
				continue;
			}
			if (ii.position != newPos) {
				if (ii.position == currentItem) {
					newCurrItem = newPos;
				}
				ii.position = newPos;
				needPopulate = true;
			}
		}
		if (isUpdating) {
			adapter.finishUpdate(this);
		}
		Collections.sort(items, POSITION_ORDER);
		if (needPopulate) {
			for (int i = 0; i < getChildCount(); i++) {
				final ItemLayoutParams lp = (ItemLayoutParams) getChildAt(i).getLayoutParams();
				if (!lp.expanded) {
					// A weight of 0 makes populate read the page width again for this child, since
					// populate only fills in weights that are 0.
					lp.weight = 0.0f;
				}
			}
			// always is set so the pager repopulates and scrolls again even when the index did not
			// change.
			setCurrentItemInternal(newCurrItem, false, true, 0);
			requestLayout();
		}
	}

	// ==========================================================================
	// pages
	// ==========================================================================

	private ItemState addNewItem(final int position, final int index) {
		final ItemState ii = new ItemState();
		ii.position = position;
		// The adapter creates the page at once, and its width is read once here and kept in
		// offsetX. An index outside the list appends, which callers rely on to keep items sorted.
		ii.tag = adapter.instantiateItem(this, position);
		ii.offsetX = adapter.getPageWidth(position);
		if (index < 0 || index >= items.size()) {
			items.add(ii);
		} else {
			items.add(index, ii);
		}
		return ii;
	}

	void populate() {
		populate(currentItem);
	}

	/**
	 * Makes the pages around newCurrentItem exist (two screens each side, at least the offscreen
	 * limit) and destroys the others.
	 */
	void populate(final int newCurrentItem) {
		ItemState oldCurInfo = null;
		// The old page is captured before currentItem changes, so calculatePageOffsets can carry
		// its offsets forward. currentItem is stored even when the early return below skips the
		// rest.
		if (currentItem != newCurrentItem) {
			oldCurInfo = infoForPosition(currentItem);
			currentItem = newCurrentItem;
		}
		// With no adapter, a pending settle or no window, only the new position is kept; a later
		// populate does the work.
		if (adapter == null || populatePending || getWindowToken() == null) {
			return;
		}
		adapter.startUpdate(this);
		final int count = adapter.getCount();
		// Range of positions that are never destroyed: currentItem 0 with 5 pages and limit 1
		// gives 0 to 1.
		final int startPos = Math.max(0, currentItem - offscreenPageLimit);
		final int endPos = Math.min(count - 1, currentItem + offscreenPageLimit);
		if (count != expectedAdapterCount) {
			throw new IllegalStateException("The adapter's contents changed without notifyDataSetChanged");
		}

		int curIndex;
		ItemState curItem = null;
		// curIndex ends at the first page at or to the right of currentItem, which is where the
		// current page is, or where it must be inserted.
		for (curIndex = 0; curIndex < items.size(); curIndex++) {
			final ItemState ii = items.get(curIndex);
			if (ii.position >= currentItem) {
				if (ii.position == currentItem) {
					curItem = ii;
				}
				break;
			}
		}
		if (curItem == null && count > 0) {
			curItem = addNewItem(currentItem, curIndex);
		}

		if (curItem != null) {
			final int clientWidth = getClientWidth();
			float extraWidthLeft = 0.0f;
			int itemIndex = curIndex - 1;
			ItemState ii = itemIndex >= 0 ? items.get(itemIndex) : null;
			// Width wanted to the left of the current page, in page widths. A full-width current
			// page with no padding needs 1.0 more, which is one page on each side for normal
			// widths.
			final float leftWidthNeeded = clientWidth <= 0 ? 0
					: 2.0f - curItem.offsetX + (float) getPaddingLeft() / (float) clientWidth;
			for (int pos = currentItem - 1; pos >= 0; pos--) {
				// Once the needed width is reached and the position is outside startPos..endPos, a
				// held page is destroyed unless it is flagged selected. Removing an entry to the
				// left of the current page shifts the current page, hence curIndex--.
				if (extraWidthLeft >= leftWidthNeeded && pos < startPos) {
					if (ii == null) {
						break;
					}
					if (pos == ii.position && !ii.selected) {
						items.remove(itemIndex);
						adapter.destroyItem(this, pos, ii.tag);
						itemIndex--;
						curIndex--;
						ii = itemIndex >= 0 ? items.get(itemIndex) : null;
					}
				} else if (ii != null && pos == ii.position) {
					extraWidthLeft += ii.offsetX;
					itemIndex--;
					ii = itemIndex >= 0 ? items.get(itemIndex) : null;
				} else {
					// A missing position is inserted just left of the page found so far; this
					// shifts the current page right, so curIndex grows.
					ii = addNewItem(pos, itemIndex + 1);
					extraWidthLeft += ii.offsetX;
					curIndex++;
					ii = itemIndex >= 0 ? items.get(itemIndex) : null;
				}
			}

			float extraWidthRight = curItem.offsetX;
			itemIndex = curIndex + 1;
			// The right-hand walk counts the current page's own width, so with full-width pages it
			// keeps one page to the right before it starts destroying.
			if (extraWidthRight < 2.0f) {
				ii = itemIndex < items.size() ? items.get(itemIndex) : null;
				final float rightWidthNeeded = clientWidth <= 0 ? 0
						: (float) getPaddingRight() / (float) clientWidth + 2.0f;
				for (int pos = currentItem + 1; pos < count; pos++) {
					if (extraWidthRight >= rightWidthNeeded && pos > endPos) {
						if (ii == null) {
							break;
						}
						if (pos == ii.position && !ii.selected) {
							items.remove(itemIndex);
							adapter.destroyItem(this, pos, ii.tag);
							ii = itemIndex < items.size() ? items.get(itemIndex) : null;
						}
					} else if (ii != null && pos == ii.position) {
						extraWidthRight += ii.offsetX;
						itemIndex++;
						ii = itemIndex < items.size() ? items.get(itemIndex) : null;
					} else {
						// Inserted directly after the previous right-hand page, which keeps the
						// list sorted.
						ii = addNewItem(pos, itemIndex);
						itemIndex++;
						extraWidthRight += ii.offsetX;
						ii = itemIndex < items.size() ? items.get(itemIndex) : null;
					}
				}
			}
			calculatePageOffsets(curItem, curIndex, oldCurInfo);
			adapter.setPrimaryItem(this, currentItem, curItem.tag);
		}
		adapter.finishUpdate(this);

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			final ItemLayoutParams lp = (ItemLayoutParams) child.getLayoutParams();
			// Every child records its child index in columnSpan. Page children whose weight is 0,
			// either new or reset by dataSetChanged, get their page width as weight and their
			// position as rowSpan.
			lp.columnSpan = i;
			if (!lp.expanded && lp.weight == 0.0f) {
				final ItemState info = infoForChild(child);
				if (info != null) {
					lp.weight = info.offsetX;
					lp.rowSpan = info.position;
				}
			}
		}
	}

	/**
	 * Works out each held page's offset (in page widths) from the current one, and the first and
	 * last offsets the pager may scroll to.
	 */
	protected void calculatePageOffsets(final ItemState curItem, final int curIndex, final ItemState oldCurInfo) {
		final int count = adapter.getCount();
		// When the current page has changed, offsets are first carried over from the old current
		// page, so the new one keeps the place it had on screen: old page 2 at offset 2.0 with
		// width 1.0 gives page 3 offset 3.0. Positions that are not held are stepped over by
		// adding their getPageWidth.
		if (oldCurInfo != null) {
			final int oldCurPosition = oldCurInfo.position;
			if (oldCurPosition < curItem.position) {
				int itemIndex = 0;
				float offset = oldCurInfo.offsetY + oldCurInfo.offsetX;
				for (int pos = oldCurPosition + 1; pos <= curItem.position && itemIndex < items.size(); pos++) {
					ItemState ii = items.get(itemIndex);
					while (pos > ii.position && itemIndex < items.size() - 1) {
						itemIndex++;
						ii = items.get(itemIndex);
					}
					while (pos < ii.position) {
						offset += adapter.getPageWidth(pos);
						pos++;
					}
					ii.offsetY = offset;
					offset += ii.offsetX;
				}
			} else if (oldCurPosition > curItem.position) {
				// The same walk backwards: each earlier page sits at the running offset minus its
				// own width.
				int itemIndex = items.size() - 1;
				float offset = oldCurInfo.offsetY;
				for (int pos = oldCurPosition - 1; pos >= curItem.position && itemIndex >= 0; pos--) {
					ItemState ii = items.get(itemIndex);
					while (pos < ii.position && itemIndex > 0) {
						itemIndex--;
						ii = items.get(itemIndex);
					}
					while (pos > ii.position) {
						offset -= adapter.getPageWidth(pos);
						pos--;
					}
					offset -= ii.offsetX;
					ii.offsetY = offset;
				}
			}
		}

		float offset = curItem.offsetY;
		int pos = curItem.position - 1;
		firstOffset = curItem.position == 0 ? curItem.offsetY : -Float.MAX_VALUE;
		// lastOffset puts the last page's right edge at the view's right edge: offset 4.0 with
		// width 1.0 gives 4.0, and width 0.5 gives 3.5.
		lastOffset = curItem.position == count - 1 ? curItem.offsetY + curItem.offsetX - 1 : Float.MAX_VALUE;
		// Pages left of the current one get their offsets by subtracting their widths; a gap in
		// positions subtracts the widths of the pages that are not held.
		for (int i = curIndex - 1; i >= 0; i--, pos--) {
			final ItemState ii = items.get(i);
			while (pos > ii.position) {
				offset -= adapter.getPageWidth(pos--);
			}
			offset -= ii.offsetX;
			ii.offsetY = offset;
			if (ii.position == 0) {
				firstOffset = offset;
			}
		}
		offset = curItem.offsetY + curItem.offsetX;
		pos = curItem.position + 1;
		// Pages to the right are placed after the current page in the same way, adding widths
		// instead.
		for (int i = curIndex + 1; i < items.size(); i++, pos++) {
			final ItemState ii = items.get(i);
			while (pos < ii.position) {
				offset += adapter.getPageWidth(pos++);
			}
			if (ii.position == count - 1) {
				lastOffset = offset + ii.offsetX - 1;
			}
			ii.offsetY = offset;
			offset += ii.offsetX;
		}
	}

	ItemState infoForChild(final View child) {
		for (ItemState ii : items) {
			if (adapter.isViewFromObject(child, ii.tag)) {
				return ii;
			}
		}
		return null;
	}

	ItemState infoForPosition(final int position) {
		for (ItemState ii : items) {
			if (ii.position == position) {
				return ii;
			}
		}
		return null;
	}

	/**
	 * The page under the left edge of the view, filling gaps between held pages with tempItem.
	 */
	private ItemState infoForCurrentScrollPosition() {
		final int width = getClientWidth();
		// scrollOffset is the scroll position in page widths; scrollX 1620 at width 1080 gives
		// 1.5.
		final float scrollOffset = width > 0 ? (float) getScrollX() / width : 0;
		int lastPos = -1;
		float prevOffset = 0.0f;
		float prevWidth = 0.0f;
		boolean first = true;
		ItemState lastItem = null;
		for (int i = 0; i < items.size(); i++) {
			ItemState ii = items.get(i);
			// A gap in positions is filled with tempItem at the position right after the previous
			// page, and i-- makes the real page be visited again on the next turn.
			if (!first && ii.position != lastPos + 1) {
				ii = tempItem;
				ii.offsetY = prevOffset + prevWidth;
				ii.position = lastPos + 1;
				ii.offsetX = adapter.getPageWidth(ii.position);
				i--;
			}
			final float leftBound = ii.offsetY;
			final float rightBound = ii.offsetY + ii.offsetX;
			// The first page is returned even when the scroll is left of it, and the last page
			// when the scroll is beyond all pages. Otherwise the result is the page whose [offset,
			// offset + width) holds scrollOffset, so 1.5 falls in a page at 1.0 with width 1.0.
			if (first || scrollOffset >= leftBound) {
				if (scrollOffset < rightBound || i == items.size() - 1) {
					return ii;
				}
			} else {
				return lastItem;
			}
			first = false;
			lastPos = ii.position;
			prevOffset = ii.offsetY;
			prevWidth = ii.offsetX;
			lastItem = ii;
		}
		return lastItem;
	}

	protected int getClientWidth() {
		return getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
	}

	// ==========================================================================
	// children and layout
	// ==========================================================================

	@Override
	public void addView(final View child, final int index, ViewGroup.LayoutParams params) {
		// Params of another type are replaced by defaults rather than converted. Views added while
		// onMeasure runs populate are added in layout and flagged explicit, so onLayout measures
		// them.
		if (!checkLayoutParams(params)) {
			params = generateLayoutParams(params);
		}
		if (inLayout) {
			((ItemLayoutParams) params).explicit = true;
			addViewInLayout(child, index, params);
		} else {
			super.addView(child, index, params);
		}
	}

	@Override
	public void removeView(final View view) {
		if (inLayout) {
			removeViewInLayout(view);
		} else {
			super.removeView(view);
		}
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ItemLayoutParams();
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
		return generateDefaultLayoutParams();
	}

	@Override
	protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
		return p instanceof ItemLayoutParams && super.checkLayoutParams(p);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
		return new ItemLayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		int childWidthSize = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int childHeightSize = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

		// Decor views take their room from the pages' room first.
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			final ItemLayoutParams lp = (ItemLayoutParams) child.getLayoutParams();
			// Children with expanded set are measured first. TOP or BOTTOM gravity takes the full
			// width and reduces the height left for pages; any other gravity takes the full height
			// and reduces the width. A 120 px top child on a 1920 px pager leaves 1800 px.
			if (lp != null && lp.expanded) {
				final int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
				final boolean consumeVertical = vgrav == Gravity.TOP || vgrav == Gravity.BOTTOM;
				final int widthMode = consumeVertical ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST;
				final int heightMode = consumeVertical ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
				child.measure(MeasureSpec.makeMeasureSpec(childWidthSize, widthMode),
						MeasureSpec.makeMeasureSpec(childHeightSize, heightMode));
				if (consumeVertical) {
					childHeightSize -= child.getMeasuredHeight();
				} else {
					childWidthSize -= child.getMeasuredWidth();
				}
			}
		}

		inLayout = true;
		populate();
		inLayout = false;

		final int childHeightSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				final ItemLayoutParams lp = (ItemLayoutParams) child.getLayoutParams();
				if (lp == null || !lp.expanded) {
					// A page's width is its weight times the width left over: 0.5 of 1080 gives
					// 540.
					final int widthSpec = MeasureSpec.makeMeasureSpec(
							(int) (childWidthSize * (lp != null ? lp.weight : 1.0f)), MeasureSpec.EXACTLY);
					child.measure(widthSpec, childHeightSpec);
				}
			}
		}
	}

	@Override
	protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			// With pages already shown, a running settle has its end moved to currentItem times
			// the new width, and a resting scroll keeps its fraction of a page: 2160 at a client
			// width of 1080 is 2.0, which becomes 3840 at 1920. Otherwise the pager jumps to the
			// current page's offset.
			if (oldw > 0 && !items.isEmpty()) {
				if (!scroller.isFinished()) {
					scroller.setFinalX(getCurrentItem() * getClientWidth());
				} else {
					final float pageOffset = (float) getScrollX() / (oldw - getPaddingLeft() - getPaddingRight());
					scrollTo((int) (pageOffset * (w - getPaddingLeft() - getPaddingRight())), getScrollY());
				}
			} else {
				final ItemState ii = infoForPosition(currentItem);
				final float scrollOffset = ii != null ? Math.min(ii.offsetY, lastOffset) : 0;
				final int scrollPos = (int) (scrollOffset * (w - getPaddingLeft() - getPaddingRight()));
				if (scrollPos != getScrollX()) {
					completeScroll(false);
					scrollTo(scrollPos, getScrollY());
				}
			}
		}
	}

	@Override
	protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
		final int width = r - l;
		final int height = b - t;
		final int paddingLeft = getPaddingLeft();
		final int paddingTop = getPaddingTop();
		final int paddingBottom = getPaddingBottom();
		final int childWidth = width - paddingLeft - getPaddingRight();
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			final ItemLayoutParams lp = (ItemLayoutParams) child.getLayoutParams();
			final ItemState ii;
			if (!lp.expanded && (ii = infoForChild(child)) != null) {
				// Pages are placed side by side by their offsets, before scrolling: offset 2.0 at
				// a client width of 1080 puts the left edge 2160 px to the right of the padding.
				final int childLeft = paddingLeft + (int) (childWidth * ii.offsetY);
				// Children flagged by addView during layout are measured here first, using their
				// weight and the padded height.
				if (lp.explicit) {
					lp.explicit = false;
					child.measure(
							MeasureSpec.makeMeasureSpec((int) (lp.weight * childWidth), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.EXACTLY));
				}
				child.layout(childLeft, paddingTop, childLeft + child.getMeasuredWidth(),
						paddingTop + child.getMeasuredHeight());
			}
		}
		topPageBounds = paddingTop;
		bottomPageBounds = height - paddingBottom;
		decorChildCount = 0;
		// The first layout after attach or setAdapter jumps to currentItem without animation.
		if (firstLayout) {
			scrollToItem(currentItem, false, 0, false);
		}
		firstLayout = false;
	}

	// ==========================================================================
	// scrolling
	// ==========================================================================

	@Override
	public void computeScroll() {
		// While the Scroller runs, each frame scrolls and reports the position. If there are no
		// pages to report, the animation stops and the scroll returns to 0. Once the Scroller has
		// finished, completeScroll(true) posts the end-of-scroll work.
		if (!scroller.isFinished() && scroller.computeScrollOffset()) {
			final int oldX = getScrollX();
			final int x = scroller.getCurrX();
			if (oldX != x) {
				scrollTo(x, scroller.getCurrY());
				if (!pageScrolled(x)) {
					scroller.abortAnimation();
					scrollTo(0, scroller.getCurrY());
				}
			}
			ViewCompat.postInvalidateOnAnimation(this);
			return;
		}
		completeScroll(true);
	}

	/**
	 * Reports the scroll position xpos as a page and an offset into it.
	 * @return false when there is no page to report
	 */
	protected boolean pageScrolled(final int xpos) {
		// With no pages, the listener gets position 0 and offset 0, and false is returned.
		if (items.size() == 0) {
			calledSuper = false;
			onPageScrolled(0, 0, 0);
			return false;
		}
		final ItemState ii = infoForCurrentScrollPosition();
		final int width = getClientWidth();
		// Fraction of the current page scrolled past: width 1080, xpos 1620 and a page at 1.0 with
		// width 1.0 give 0.5, which is 540 pixels.
		final float pageOffset = (((float) xpos / width) - ii.offsetY) / ii.offsetX;
		calledSuper = false;
		onPageScrolled(ii.position, pageOffset, (int) (pageOffset * width));
		if (!calledSuper) {
			throw new IllegalStateException("onPageScrolled did not call the superclass implementation");
		}
		return true;
	}

	/**
	 * Called as the pages scroll; tells the PageScrollListener. Overrides must call through.
	 */
	protected void onPageScrolled(final int position, final float offset, final int offsetPixels) {
		if (scrollListener != null) {
			scrollListener.onPageScrolled(position, offset);
		}
		calledSuper = true;
	}

	void smoothScrollTo(final int x, final int y, int velocity) {
		if (getChildCount() == 0) {
			return;
		}
		final int sx = getScrollX();
		final int sy = getScrollY();
		final int dx = x - sx;
		final int dy = y - sy;
		// Nothing to move, so the scroll is finished and the pages are repopulated at once.
		if (dx == 0 && dy == 0) {
			completeScroll(false);
			populate();
			scrollState = SCROLL_STATE_IDLE;
			return;
		}
		scrollState = SCROLL_STATE_SETTLING;
		final int width = getClientWidth();
		final int halfWidth = width / 2;
		final float distanceRatio = Math.min(1.0f, 1.0f * Math.abs(dx) / width);
		// The distance is damped by a sine, so longer moves do not take proportionally longer:
		// width 1080 and dx 540 give ratio 0.5, sine 0 and distance 540. With a velocity of 2700
		// px/s the duration is 4 × 200 = 800 ms, capped to 600; without a velocity it is (540 /
		// 1080 + 1) × 100 = 150 ms.
		final float distance = halfWidth + halfWidth
				* (float) Math.sin((distanceRatio - 0.5f) * 0.3f * Math.PI / 2.0f);
		int duration;
		velocity = Math.abs(velocity);
		if (velocity > 0) {
			duration = 4 * Math.round(1000 * Math.abs(distance / velocity));
		} else {
			final float pageWidth = width * adapter.getPageWidth(currentItem);
			duration = (int) ((Math.abs(dx) / pageWidth + 1) * 100);
		}
		scroller.startScroll(sx, sy, dx, dy, Math.min(duration, MAX_SETTLE_DURATION));
		ViewCompat.postInvalidateOnAnimation(this);
	}

	void completeScroll(final boolean postEvents) {
		// A running settle is stopped where it is, and that position is reported. Repopulating
		// happens if the pager was settling or any page was flagged selected; it runs now, or is
		// posted to the next animation frame when postEvents is set.
		boolean needPopulate = scrollState == SCROLL_STATE_SETTLING;
		if (needPopulate && !scroller.isFinished()) {
			scroller.abortAnimation();
			final int oldX = getScrollX();
			final int x = scroller.getCurrX();
			if (oldX != x) {
				scrollTo(x, scroller.getCurrY());
				pageScrolled(x);
			}
		}
		populatePending = false;
		for (ItemState ii : items) {
			if (ii.selected) {
				needPopulate = true;
				ii.selected = false;
			}
		}
		if (needPopulate) {
			if (postEvents) {
				ViewCompat.postOnAnimation(this, endScrollRunnable);
			} else {
				endScrollRunnable.run();
			}
		}
	}

	@Override
	public boolean canScrollHorizontally(final int direction) {
		if (adapter == null) {
			return false;
		}
		// Compares the scroll with the limits in pixels. An unbounded limit such as
		// -Float.MAX_VALUE casts to Integer.MIN_VALUE, so scrolling left stays possible until page
		// 0 is held.
		final int width = getClientWidth();
		final int scrollX = getScrollX();
		if (direction < 0) {
			return scrollX > (int) (width * firstOffset);
		} else if (direction > 0) {
			return scrollX < (int) (width * lastOffset);
		}
		return false;
	}

	// ==========================================================================
	// touch
	// ==========================================================================

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent ev) {
		final int action = ev.getActionMasked();
		// Up and cancel end the gesture, and they are never intercepted.
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			resetTouch();
			return false;
		}
		// Once a gesture has been judged, later events keep that verdict: a drag is intercepted,
		// and a vertical move is left to the children.
		if (action != MotionEvent.ACTION_DOWN) {
			if (isBeingDragged) {
				return true;
			}
			if (isUnableToDrag) {
				return false;
			}
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE: {
			final int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				break;
			}
			final float x = ev.getX(index);
			final float dx = x - lastMotionX;
			final float xDiff = Math.abs(dx);
			final float y = ev.getY(index);
			final float yDiff = Math.abs(y - initialMotionY);
			// A drag needs horizontal motion beyond the slop and more than twice the vertical
			// motion: with slop 16, dx 30 and dy 14 start a drag (15 > 14), while dy 20 marks the
			// gesture vertical instead. The start point is moved by the slop so the page does not
			// jump: a move from 100 to 130 shifts the page 14 px.
			if (xDiff > touchSlop && xDiff * 0.5f > yDiff) {
				startDrag(dx > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop, y);
			} else if (yDiff > touchSlop) {
				isUnableToDrag = true;
			}
			if (isBeingDragged) {
				performDrag(x);
			}
			break;
		}
		case MotionEvent.ACTION_DOWN:
			lastMotionX = initialMotionX = ev.getX();
			lastMotionY = initialMotionY = ev.getY();
			activePointerId = ev.getPointerId(0);
			isUnableToDrag = false;
			scroller.computeScrollOffset();
			// Touching a page that is still settling more than the slop from its end catches it in
			// place and starts dragging at once; otherwise the settle is finished and the touch
			// goes to the children.
			if (scrollState == SCROLL_STATE_SETTLING
					&& Math.abs(scroller.getFinalX() - scroller.getCurrX()) > touchSlop) {
				scroller.abortAnimation();
				populatePending = false;
				populate();
				startDrag(lastMotionX, lastMotionY);
			} else {
				completeScroll(false);
				isBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			break;
		default:
			break;
		}
		// Every event is fed to the tracker, including those before the drag starts, so the
		// release velocity covers the whole gesture.
		trackVelocity(ev);
		return isBeingDragged;
	}

	@Override
	public boolean onTouchEvent(final MotionEvent ev) {
		if (adapter == null || adapter.getCount() == 0) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A touch stops any scroll animation and rebuilds the pages for the current position.
			scroller.abortAnimation();
			populatePending = false;
			populate();
			lastMotionX = initialMotionX = ev.getX();
			lastMotionY = initialMotionY = ev.getY();
			activePointerId = ev.getPointerId(0);
			break;
		case MotionEvent.ACTION_MOVE: {
			final int index = ev.findPointerIndex(activePointerId);
			if (index < 0) {
				resetTouch();
				break;
			}
			final float x = ev.getX(index);
			if (!isBeingDragged) {
				final float xDiff = Math.abs(x - lastMotionX);
				final float y = ev.getY(index);
				// Here the horizontal motion only has to exceed the slop and the vertical distance
				// from lastMotionY.
				if (xDiff > touchSlop && xDiff > Math.abs(y - lastMotionY)) {
					startDrag(x - initialMotionX > 0 ? initialMotionX + touchSlop : initialMotionX - touchSlop, y);
				}
			}
			if (isBeingDragged) {
				performDrag(x);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (isBeingDragged) {
				velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
				final int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);
				// populatePending keeps the pages passed over alive until the settle ends, and
				// always is set so that a return to the same page still animates.
				populatePending = true;
				final ItemState ii = infoForCurrentScrollPosition();
				final float pageOffset = (((float) getScrollX() / getClientWidth()) - ii.offsetY) / ii.offsetX;
				final int index = ev.findPointerIndex(activePointerId);
				// Total horizontal travel since the touch began; the last known x is used when the
				// active pointer is missing from this event.
				final int totalDelta = (int) ((index < 0 ? lastMotionX : ev.getX(index)) - initialMotionX);
				final int nextPage = determineTargetPage(ii.position, pageOffset, initialVelocity, totalDelta);
				setCurrentItemInternal(nextPage, true, true, initialVelocity);
				resetTouch();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isBeingDragged) {
				// A cancelled drag animates back to the current page.
				scrollToItem(currentItem, true, 0, false);
				resetTouch();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN: {
			final int index = ev.getActionIndex();
			lastMotionX = ev.getX(index);
			activePointerId = ev.getPointerId(index);
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
			onSecondaryPointerUp(ev);
			lastMotionX = ev.getX(ev.findPointerIndex(activePointerId));
			break;
		default:
			break;
		}
		return true;
	}

	private void startDrag(final float x, final float y) {
		isBeingDragged = true;
		if (getParent() != null) {
			// Parents are asked not to intercept, so a surrounding scroller cannot take over the
			// gesture mid-drag.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scrollState = SCROLL_STATE_DRAGGING;
		lastMotionX = x;
		lastMotionY = y;
	}

	private void performDrag(final float x) {
		// Moving the finger left gives a positive delta, which scrolls toward later pages.
		final float deltaX = lastMotionX - x;
		lastMotionX = x;
		float scrollX = getScrollX() + deltaX;
		final int width = getClientWidth();
		float leftBound = width * firstOffset;
		float rightBound = width * lastOffset;
		final ItemState firstItem = items.get(0);
		final ItemState lastItem = items.get(items.size() - 1);
		// When page 0 or the last page is not held, the limit becomes the offset of the outermost
		// held page, so a drag never scrolls past the pages that exist.
		if (firstItem.position != 0) {
			leftBound = firstItem.offsetY * width;
		}
		if (lastItem.position != adapter.getCount() - 1) {
			rightBound = lastItem.offsetY * width;
		}
		scrollX = Math.max(leftBound, Math.min(scrollX, rightBound));
		// The fraction lost by the int scroll is kept in lastMotionX: scrollX 100.6 scrolls to 100
		// and adds 0.6 to the baseline.
		lastMotionX += scrollX - (int) scrollX;
		scrollTo((int) scrollX, getScrollY());
		pageScrolled((int) scrollX);
	}

	private int determineTargetPage(final int currentPage, final float pageOffset, final int velocity,
			final int deltaX) {
		int targetPage;
		// A fling past both thresholds picks the page at the left edge when the finger moved
		// right, and the next page otherwise.
		if (Math.abs(deltaX) > flingDistance && Math.abs(velocity) > minimumVelocity) {
			targetPage = velocity > 0 ? currentPage : currentPage + 1;
		} else {
			// Without a fling, moving forward needs 0.6 of a page to advance, since 0.6 + 0.4
			// truncates to 1. Moving back goes back only once the offset drops below 0.4: with
			// currentItem 3, page 2 at offset 0.5 gives 2 + (int) 1.1 = 3, while offset 0.3 gives
			// 2.
			final float truncator = currentPage >= currentItem ? 0.4f : 0.6f;
			targetPage = currentPage + (int) (pageOffset + truncator);
		}
		if (items.size() > 0) {
			targetPage = Math.max(items.get(0).position, Math.min(targetPage, items.get(items.size() - 1).position));
		}
		return targetPage;
	}

	private void onSecondaryPointerUp(final MotionEvent ev) {
		final int pointerIndex = ev.getActionIndex();
		if (ev.getPointerId(pointerIndex) == activePointerId) {
			// When the active finger lifts, one of the first two pointers takes over, and the
			// velocity restarts from it.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastMotionX = ev.getX(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	private void trackVelocity(final MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
	}

	private void resetTouch() {
		activePointerId = INVALID_POINTER;
		isBeingDragged = false;
		isUnableToDrag = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
