/*
 * Horizontal pager built on BaseViewPager that centers each page in its slot and draws every page
 * except the current one at 0.85 scale. While a scroll runs, onPageScrolled shrinks the current
 * page and grows the next one linearly with the offset, and it resets its direction state once the
 * offset settles at zero. Pages are found by position through objectsByPosition, which callers
 * fill with adapter objects through setObjectForPosition and clear through
 * removeObjectForPosition; findViewForPosition matches children against those objects. Scaling
 * uses hardware layers, which are dropped again when a scroll settles.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * scrollDirection starts null rather than IDLE, so until the first scroll settles at offset 0,
 * startItem is not captured and pages are scaled on every scroll callback.
 */
public class FlowViewPager extends BaseViewPager {

    /*
     * スクロール方向
     */
    private SlideDirection scrollDirection;

    /*
     * スクロール開始時のカーソル
     */
    private int startItem;

    /*
     * 現在表示されているPage成分のscale成分
     */
    private float pageScale;

    /*
     * ポジションごとのページオブジェクト保持用HashMap
     */
    private HashMap<Integer, Object> objectsByPosition = new LinkedHashMap<Integer, Object>();

    /**
     * コンストラクタ
     * 
     * @param context
     */
    public FlowViewPager(Context context) {
        super(context);
    }

    /**
     * コンストラクタ
     * 
     * @param context
     * @param attrs
     */
    public FlowViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scrolls so the page's offset sits at the left edge: destX is the client width times the
     * larger of firstOffset and the page's offset, e.g. 1000 px × 2.0 = 2000. An item with no info
     * scrolls to 0.
     */
    @Override
    protected final void scrollToItem(int item, boolean smoothScroll, int velocity, boolean dispatchSelected) {
        ItemState curInfo = infoForPosition(item);
        int destX = 0;
        if (curInfo != null) {
            final int width = getClientWidth();
            destX = (int) (width * Math.max(firstOffset, curInfo.offsetY));
        }
        if (smoothScroll) {
            smoothScrollTo(destX, 0, velocity);
        } else {
            // The non-animated path first ends any running scroll, then jumps with scrollTo and
            // hands destX to pageScrolled, in that order.
            completeScroll(false);
            scrollTo(destX, 0);
            pageScrolled(destX);
        }
    }

    /**
     * カード分幅が狭くなる分、ページ幅を調整
     * FlowViewPagerオーバーライド
     */
    @Override
    protected final void calculatePageOffsets(ItemState newState, int typePosition, ItemState prevState) {
        super.calculatePageOffsets(newState, typePosition, prevState);

        // A lastOffset of Float.MAX_VALUE is left as is. Otherwise it is moved right by the share
        // of a full page that the last page does not fill, so a last page of width 0.8 and
        // lastOffset 5.0 give 5.2.
        if (lastOffset != Float.MAX_VALUE) {
            lastOffset = 1.0f - adapter.getPageWidth(adapter.getCount() - 1) + lastOffset;
        }
    }

    /**
     * 独自レイアウト
     * FlowViewPagerオーバーライド
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        final int width = r - l;
        final int height = b - t;
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        final int scrollX = getScrollX();

        int decorCount = 0;

        // First pass - decor views. We need to do this in two passes so that
        // we have the proper offsets for non-decor views later.
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ItemLayoutParams lp = (ItemLayoutParams) child.getLayoutParams();
                int childLeft = paddingLeft;
                int childTop = paddingTop;
                // Children with lp.expanded are decor views, laid out by gravity. Each one docked
                // to an edge adds its size to that side's padding, so later decor views and the
                // pages sit inside it; centered ones use no padding.
                if (lp.expanded) {
                    decorCount++;
                    final int hgrav = lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
                    final int vgrav = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
                    switch (hgrav) {
                        case Gravity.LEFT:
                            childLeft = paddingLeft;
                            paddingLeft += child.getMeasuredWidth();
                            break;
                        case Gravity.CENTER_HORIZONTAL:
                            childLeft = Math.max((width - child.getMeasuredWidth()) / 2, paddingLeft);
                            break;
                        case Gravity.RIGHT:
                            childLeft = width - paddingRight - child.getMeasuredWidth();
                            paddingRight += child.getMeasuredWidth();
                            break;
                    }
                    switch (vgrav) {
                        case Gravity.TOP:
                            childTop = paddingTop;
                            paddingTop += child.getMeasuredHeight();
                            break;
                        case Gravity.CENTER_VERTICAL:
                            childTop = Math.max((height - child.getMeasuredHeight()) / 2, paddingTop);
                            break;
                        case Gravity.BOTTOM:
                            childTop = height - paddingBottom - child.getMeasuredHeight();
                            paddingBottom += child.getMeasuredHeight();
                            break;
                    }
                    // Shifting by scrollX keeps decor views fixed on screen while the pages scroll
                    // beneath them.
                    childLeft += scrollX;
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                }
            }
        }

        // This is the page width left after the decor views have taken their padding; page offsets
        // are multiples of it.
        final int childWidth = width - paddingLeft - paddingRight;
        // Page views. Do this once we have the right padding offsets from above.
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final ItemLayoutParams lp = (ItemLayoutParams) child.getLayoutParams();
                ItemState ii;
                if (!lp.expanded && (ii = infoForChild(child)) != null) {
                    // For example, childWidth 1000 and offsetY 2.0 put the page's slot 2000 px
                    // past paddingLeft.
                    int loff = (int) (childWidth * ii.offsetY);
                    final int childLeft = paddingLeft + loff;
                    final int childTop = paddingTop;

                    // A child flagged explicit is measured again at weight times childWidth and
                    // the full inner height. This happens only once, because the flag is cleared.
                    if (lp.explicit) {
                        lp.explicit = false;
                        child.measure(
                                MeasureSpec.makeMeasureSpec((int) (lp.weight * childWidth), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(height - paddingTop - paddingBottom, MeasureSpec.EXACTLY));
                    }

                    // 子ビューを中央寄せで配置
                    final int x = childLeft + (getMeasuredWidth() - child.getMeasuredWidth()) / 2;
                    // x adds half the gap between the pager's measured width and the child's, e.g.
                    // (1080 - 900) / 2 = 90 px, so a narrower page is centered in its slot.
                    child.layout(x, childTop, x + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                }
            }
        }

        // Page bounds and the decor count are stored only after both passes have settled the
        // padding.
        topPageBounds = paddingTop;
        bottomPageBounds = height - paddingBottom;
        decorChildCount = decorCount;

        // The first layout jumps straight to currentItem without animation; later layouts keep the
        // scroll position.
        if (firstLayout) {
            scrollToItem(currentItem, false, 0, false);
        }
        firstLayout = false;
    }

    /**
     * FlowViewPagerオーバーライド
     * ページのscroll制御
     * 
     * @param currentPagePosition
     * @param pageOffset
     * @param offsetPixels
     */
    @Override
    public final void onPageScrolled(int currentPagePosition, float pageOffset, int offsetPixels) {
        // スクロール開始
        if (scrollDirection == SlideDirection.IDLE && pageOffset > 0) {

            // A scroll starts when the direction is IDLE and the offset turns positive. startItem
            // records the page the scroll began on: a reported position equal to it means
            // GOING_RIGHT, any other means GOING_LEFT.
            startItem = getCurrentItem();
            scrollDirection = (currentPagePosition == startItem) ? SlideDirection.GOING_RIGHT : SlideDirection.GOING_LEFT;
        }

        // The direction is checked again on every callback, so a drag that crosses back over the
        // start page flips it.
        boolean startOn = (currentPagePosition == startItem);
        if (scrollDirection == SlideDirection.GOING_RIGHT && !startOn) {
            scrollDirection = SlideDirection.GOING_LEFT;
        } else if (scrollDirection == SlideDirection.GOING_LEFT && startOn) {
            scrollDirection = SlideDirection.GOING_RIGHT;
        }

        float offset = pageOffset;
        // Offsets below 0.0001 are snapped to 0, so float noise still counts as settled and ends
        // the scroll below.
        if (Math.abs(pageOffset) < 0.0001) {
            offset = 0;
        }

        View current = findViewForPosition(currentPagePosition);
        View next = findViewForPosition(currentPagePosition + 1);

        if (scrollDirection != SlideDirection.IDLE) {
            if (current != null) {
                // At offset 0.4 the current page gets 0.85 + 0.15 × 0.6 = 0.94 and the next page
                // 0.85 + 0.15 × 0.4 = 0.91.
                float scale = 0.85f + (1f - 0.85f) * (1f - offset);
                pageScale = scale;
                setPageScale(current, pageScale);
            }
            if (next != null) {
                float scale = 0.85f + (1f - 0.85f) * offset;
                // When both pages exist, pageScale ends up holding the next page's scale.
                pageScale = scale;
                setPageScale(next, pageScale);
            }
        }
        super.onPageScrolled(currentPagePosition, pageOffset, offsetPixels);

        // Once settled, every child's layer type is reset to none and the direction returns to
        // IDLE for the next scroll.
        if (offset == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (child.getLayerType() != View.LAYER_TYPE_NONE) {
                        child.setLayerType(View.LAYER_TYPE_NONE, null);
                    }
                }
            }
            scrollDirection = SlideDirection.IDLE;
        }
    }

    /**
     * 指定したポジションのビューを返す
     * ポジションにはビューが登録されているので
     * それを物理ページ（getChildAt）で検索する
     * 
     * @param position
     * @return
     */
    public final View findViewForPosition(int position) {
        // Returns null when no object is registered for the position or when no current child
        // belongs to it. Otherwise it scans the children linearly using the adapter's
        // isViewFromObject.
        Object object = objectsByPosition.get(position);
        if (object == null) {
            return null;
        }

        final PagerAdapter adapter = getAdapter();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (adapter.isViewFromObject(child, object)) {
                return child;
            }
        }
        return null;
    }

    /**
     * 現在のページ以外を縮小表示する
     * FlowViewPagerオーバーライド
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // After the base measure, every child except the current page is set back to 0.85 scale.
        // If the current page's view cannot be found, all children are shrunk.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int childCount = getChildCount();

        View current = findViewForPosition(getCurrentItem());
        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            if (child != current) {
                setPageScale(child, 0.85f);
            }
        }
    }

    /**
     * 子のscaleを変更する
     * 
     * @param child
     * @param scale
     */
    private void setPageScale(View child, float scale) {
        // On Honeycomb and later, the child is moved to a hardware layer before scaling unless its
        // layer type already equals 2.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && 2 != child.getLayerType()) {
            child.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        // Pivoting at the center of the measured size makes the page shrink toward its middle, so
        // it stays centered in its slot.
        ViewHelper.setPivotX(child, child.getMeasuredWidth() * 0.5f);
        ViewHelper.setPivotY(child, child.getMeasuredHeight() * 0.5f);
        ViewHelper.setScaleX(child, scale);
        ViewHelper.setScaleY(child, scale);
    }

    public void setObjectForPosition(Object object, int position) {
        // Replaces any object already stored for the position.
        objectsByPosition.put(position, object);
    }

    public final void removeObjectForPosition(int position) {
        objectsByPosition.remove(Integer.valueOf(position));
    }

}
