/*
 * A JazzyViewPager that announces each selected page on NotificationCenter as boardPageChanged
 * with its position, forwards size changes to one RangeSelectListener, and gates both touch paths
 * on one swipe flag. getSizeCompatibleWithDAR fits the display's aspect ratio inside the current
 * size.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.jfeinstein.jazzyviewpager.JazzyViewPager;

import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/**
 * Pager of the board pages. Swiping can be switched off while a sticker is edited, and the size
 * listener hears of every change of the pager's size.
 */
public class BoardViewPager extends JazzyViewPager {

    private boolean swipeEnabled = true;

    private RangeSelectListener sizeListener = null;

    /**
     * This constructor sets no page change listener, so only a pager built with attributes, as
     * from a layout, posts page changes.
     */
    public BoardViewPager(Context context) {
        super(context);
    }

    public BoardViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // the page swiped to becomes the board's current page (BoardActivity$20 loads it)
        setOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                NotificationCenter.getInstance().postEventWithData(NotificationEvents.boardPageChanged, position);
            }
        });
    }

    public void setOnSizeChangedListener(RangeSelectListener listener) {
        // Only one listener is kept: a second call replaces the first, and null stops the
        // forwarding.
        this.sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null) {
            // Reuses onRangeSelected to pass the new width and height, then the old width and
            // height, in that order.
            sizeListener.onRangeSelected(w, h, oldw, oldh);
        }
    }

    public void enableSwipe() {
        swipeEnabled = true;
    }

    public void disableSwipe() {
        swipeEnabled = false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With swipe off, neither interception nor the pager's own touch handling runs, so drags
        // reach the sticker being edited and a touch on bare page area cannot scroll either.
        return swipeEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return swipeEnabled && super.onTouchEvent(ev);
    }

    /**
     * Moves by the given number of pages (negative goes left).
     */
    public void movePage(int delta) {
        // No bounds check here: ViewPager clamps the target, so moving past the first or last page
        // stays on it.
        setCurrentItem(getCurrentItem() + delta, true);
    }

    public Point getSize() {
        return new Point(getWidth(), getHeight());
    }

    /**
     * The largest area centred in the pager that has the display's aspect ratio; sticker
     * positions are fractions of it, so they land alike on every screen.
     */
    public Point getSizeCompatibleWithDAR() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = getWidth();
        int height = getHeight();
        // Before layout the height is 0, and bad metrics are possible too; both return the plain
        // size and avoid a division by zero.
        if (metrics.widthPixels <= 0 || metrics.heightPixels <= 0 || height == 0) {
            return new Point(width, height);
        }
        // Compares the pager's width to height ratio with the display's by cross-multiplying in
        // long, so no fractions and no int overflow.
        if ((long) width * metrics.heightPixels > (long) height * metrics.widthPixels) {
            // Pager wider than the display ratio: keep the height and narrow the width. Example:
            // display 1080x1920, pager 1200x1600; 1200*1920 > 1600*1080, so width becomes
            // 1600*1080/1920 = 900, giving 900x1600.
            return new Point((int) ((long) height * metrics.widthPixels / metrics.heightPixels), height);
        }
        // Otherwise keep the width and cut the height: display 1080x1920, pager 1080x2000 gives
        // 1080*1920/1080 = 1920, so 1080x1920.
        return new Point(width, (int) ((long) width * metrics.heightPixels / metrics.widthPixels));
    }
}
