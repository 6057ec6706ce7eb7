/*
 * Container with one content child that fills it and header children placed above its top edge. A
 * mostly vertical drag pulls the top-gravity header down into view. onInterceptTouchEvent claims
 * such a drag and moves IDLE to PULL. onTouchEvent then maps the drag distance to a header offset
 * and, on release, either scrolls the header to the refresh position (REFRESHING) or animates it
 * shut (CLOSING). The offset is kept in the header's layout-params weight: onLayout reads it,
 * computeScroll writes it on each animation frame, and setHeaderOffset reports the header's bottom
 * to the header listener. computeScroll returns the state to IDLE once a close finishes.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v4.widget.ScrollerCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;

/**
 * 上にスワイプすると消えるローダー付きのビュー。
 *
 */
public class OverlayPullToRefreshView extends ViewGroup {
    /**
     * Receives every event while the state is PULL.
     */
    private GestureDetector gestureDetector;
    private ScrollerCompat scroller = null;

    /**
     * Drag distances in pixels that decide whether a move is sideways or starts a pull. The
     * defaults are 20dp and 10dp, but the setters store their values as raw pixels.
     */
    private float thresholdX = 0;
    private float thresholdY = 0;
    /**
     * Down position recorded in onInterceptTouchEvent. Pull distance in onTouchEvent is measured
     * from it.
     */
    private PointF touchStart = null;
    /**
     * While true, moves never start a pull and onTouchEvent ignores every event.
     */
    private boolean locked = false;
    /**
     * Set once a gesture travels past thresholdX sideways. It blocks a pull for the rest of that
     * gesture until the next ACTION_DOWN clears it.
     */
    private boolean horizontalSwipe = false;

    public OverlayPullToRefreshView(final Context context) {
        this(context, null);
    }

    public OverlayPullToRefreshView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayPullToRefreshView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        final float density = context.getResources().getDisplayMetrics().density;

        touchStart = new PointF();
        // For example, at density 2 the defaults become 40 pixels sideways and 20 pixels vertical.
        thresholdX = 20 * density;
        thresholdY = 10 * density;

        gestureDetector = new GestureDetector(context, new OverlayFlingListener(this, (byte) 0));
        scroller = ScrollerCompat.create(context, new AccelerateDecelerateInterpolator());
    }

    public void setOnRefreshListener(final Dismissible refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setOnRefreshHeaderListener(final PagerCallback headerListener) {
        this.headerListener = headerListener;
    }

    public void setOnSwipeListener(final BackgroundStyle swipeListener) {
        this.swipeListener = swipeListener;
    }

    /**
     * This is the header bottom, in pixels from this view's top, past which a release refreshes.
     * Any value not above zero, including the default -1, makes every release close the header
     * instead.
     */
    public void setRefreshPosition(final int offset) {
        refreshPosition = offset;
    }

    public void setThreasholdY(final int value) {
        thresholdY = value;
    }

    public void setThreasholdX(final int value) {
        thresholdX = value;
    }

    /**
     * プルを無効にしてヘッダーを閉じる。
     */
    public final void lockPull() {
        locked = true;
        // Closing starts even if no pull is in progress, and it switches the state to CLOSING.
        animateClose();
    }

    /**
     * プルを有効に戻す。
     */
    public final void unlockPull() {
        locked = false;
    }

    // ======================================================
    // Layout/Measure
    // ======================================================

    @Override
    protected void onMeasure(final int widthSpec, final int heightSpec) {
        final int widthMode = MeasureSpec.getMode(widthSpec);
        final int heightMode = MeasureSpec.getMode(heightSpec);

        int widthSize = MeasureSpec.getSize(widthSpec);
        int heightSize = MeasureSpec.getSize(heightSpec);

        // Outside the layout editor, anything but exact sizes throws. In the editor, AT_MOST keeps
        // the given size and UNSPECIFIED falls back to 300 pixels.
        if (widthMode != MeasureSpec.EXACTLY || heightMode != MeasureSpec.EXACTLY) {
            if (isInEditMode()) {
                if (widthMode == MeasureSpec.AT_MOST) {
                } else if (widthMode == MeasureSpec.UNSPECIFIED) {
                    widthSize = 300;
                }

                if (heightMode == MeasureSpec.AT_MOST) {
                } else if (heightMode == MeasureSpec.UNSPECIFIED) {
                    heightSize = 300;
                }
            } else {
                throw new IllegalArgumentException("OverlayPullToRefresh must be measured with MeasureSpec.EXACTLY.");
            }
        }

        setMeasuredDimension(widthSize, heightSize);

        for (int i = 0, size = getChildCount(); i < size; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) { continue; }

            final GravityLayoutParams lp = (GravityLayoutParams) child.getLayoutParams();

            // The content child is measured to fill this view minus its margins. Header children
            // get ordinary child specs from their own width and height.
            if (isContentView(child)) {
                int w = widthSize - lp.leftMargin - lp.rightMargin;
                int h = heightSize - lp.topMargin - lp.bottomMargin;

                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            } else {
                int w = getChildMeasureSpec(widthSpec, lp.leftMargin + lp.rightMargin, lp.width);
                int h = getChildMeasureSpec(heightSpec, lp.topMargin + lp.bottomMargin, lp.height);

                child.measure(w, h);
            }
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        for (int i = 0, size = getChildCount(); i < size; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() == GONE) { continue; }

            if (isContentView(child)) {
                final GravityLayoutParams lp = (GravityLayoutParams) child.getLayoutParams();

                int l1 = lp.leftMargin;
                int t1 = lp.topMargin;

                int r1 = l1 + child.getMeasuredWidth();
                int b1 = t1 + child.getMeasuredHeight();

                child.layout(l1, t1, r1, b1);
            } else {
                final int w = child.getMeasuredWidth();
                final int h = child.getMeasuredHeight();

                final GravityLayoutParams lp = (GravityLayoutParams) child.getLayoutParams();

                final int l1 = lp.leftMargin;
                // weight is the visible fraction of the header. For example, h=200 with weight
                // 0.25 gives top -150 and bottom 50, so 50 pixels show; weight 0 hides the header
                // fully above the top edge.
                final int t1 = -h + (int) (h * lp.weight);
                final int r1 = lp.leftMargin + w;
                final int b1 = t1 + h;

                child.layout(l1, t1, r1, b1);

                // (t1 + h) / h recomputes the weight from the integer top. It usually matches, so
                // no callback fires, but truncation in the int cast can shift it slightly, which
                // stores the rounded value and notifies the listener.
                setHeaderOffset(child, (float) (t1 + h) / (float) h);
            }
        }
    }

    /**
     * Stores the offset as the header's weight for the next layout. Only when the value changes
     * does it notify headerListener with refreshPosition and the header's bottom, choosing the
     * callback by state; IDLE sends nothing. The bottom comes from the last layout, so it trails
     * the new offset until the requested relayout runs.
     */
    private void setHeaderOffset(final View header, final float offset) {
        final GravityLayoutParams params = (GravityLayoutParams) header.getLayoutParams();

        if (params.weight != offset) {
            params.weight = offset;

            switch (state) {
            case PULL:
                final View pullHeader = getHeader();
                if (headerListener != null) {
                    headerListener.onScrolled(refreshPosition, pullHeader.getHeight() + pullHeader.getTop());
                }
                break;

            case REFRESHING:
                final View refreshingHeader = getHeader();
                if (headerListener != null) {
                    headerListener.onDragged(refreshPosition, refreshingHeader.getHeight() + refreshingHeader.getTop());
                }
                break;

            case CLOSING:
                final View closingHeader = getHeader();
                if (headerListener != null) {
                    headerListener.onResized(refreshPosition, closingHeader.getHeight() + closingHeader.getTop());
                }
                break;
            }
        }
    }

    // ======================================================
    // Scroll/Swipe
    // ======================================================

    /** ヘッダー下端がこの位置を超えて離されるとリフレッシュする */
    private int refreshPosition = -1;

    /** プルダウン更新状態 */
    PullRefreshState state = PullRefreshState.IDLE;

    private Dismissible refreshListener = null;
    private PagerCallback headerListener = null;
    BackgroundStyle swipeListener = null;

    /**
     * Returns the first child, in child order, whose vertical gravity is TOP, or null if there is
     * none. Pulling, closing and scrolling use the result directly, so such a child must be
     * present.
     */
    final View getHeader() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            final GravityLayoutParams lp = (GravityLayoutParams) child.getLayoutParams();
            if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) {
                return child;
            }
        }

        return null;
    }

    final void animateClose() {
        final View header = getHeader();

        // Scrolls the header top by -(top + height), ending at -height where it is fully hidden,
        // over 300 ms. For example, top -50 with height 200 scrolls by -150 to -200.
        scroller.startScroll(0, header.getTop(), 0, -(header.getTop() + header.getHeight()), 300);

        state = PullRefreshState.CLOSING;
        invalidate();
    }

    @Override
    public void computeScroll() {
        // On each frame the scroller's Y is the header top. It is turned into the weight (height +
        // top) / height, so top -200 with height 200 gives 0, and a relayout then moves the
        // header.
        if (scroller.computeScrollOffset()) {
            final View header = getHeader();

            float offset = (float) (header.getHeight() + scroller.getCurrY()) / (float) header.getHeight();
            setHeaderOffset(header, offset);

            invalidate();
            requestLayout();
        } else if (state == PullRefreshState.CLOSING) {
            if (headerListener != null) {
                headerListener.onFlingEnd();
            }

            state = PullRefreshState.IDLE;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        switch (event.getActionMasked()) {

        case MotionEvent.ACTION_DOWN:
            touchStart.x = event.getX();
            touchStart.y = event.getY();
            // Each new gesture starts without the sideways flag.
            horizontalSwipe = false;
            break;

        case MotionEvent.ACTION_MOVE:
            if (!locked && !horizontalSwipe) {
                if (state == PullRefreshState.IDLE) {
                    final float dx = Math.abs(touchStart.x - event.getX());
                    final float dy = Math.abs(touchStart.y - event.getY());

                    // The vertical distance must pass thresholdY and exceed the sideways distance;
                    // for example, dy 25 and dx 5 against a threshold of 20 start a pull. Both
                    // distances are absolute, so an upward drag also qualifies, and onTouchEvent
                    // then clamps its offset to 0. Returning true hands the rest of the gesture to
                    // onTouchEvent.
                    if (dy > thresholdY && dy > dx) {
                        if (headerListener != null) {
                            headerListener.onOpened();
                        }
                        state = PullRefreshState.PULL;
                        return true;
                    } else if (dx > thresholdX) {
                        horizontalSwipe = true;
                    }
                }
            }
            break;

        }

        // ACTION_DOWN and every other case return false here, so children keep receiving them.
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        if (!locked) {
            if (state == PullRefreshState.PULL) {
                gestureDetector.onTouchEvent(event);

                switch (event.getActionMasked()) {
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    final View header = getHeader();

                    // A refresh happens only when refreshPosition is positive and the header's
                    // bottom (height + top) is past it at release.
                    if (refreshPosition > 0 && header.getHeight() + header.getTop() > refreshPosition) {

                        final View pullHeader = getHeader();

                        // Scrolls the header top to -refreshPosition. For example, height 200 and
                        // refreshPosition 120 leave the top at -120 with 80 pixels showing.
                        scroller.startScroll(0, pullHeader.getTop(), 0, -(pullHeader.getTop() + refreshPosition), 200);
                        invalidate();

                        if (refreshListener != null) {
                            // Both listeners are told when this scroll starts, not when it ends.
                            refreshListener.dismiss();
                        }

                        if (headerListener != null) {
                            headerListener.onClosed();
                        }
                        // The header stays parked while REFRESHING, until a delayed task from
                        // startRefresh or finishRefresh, or lockPull, closes it.
                        state = PullRefreshState.REFRESHING;

                    } else {
                        animateClose();
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // offset は 0.0 ～ 1.0 の範囲で
                    float offset = (event.getY() - touchStart.y) / 2;
                    if (offset <= 0) {
                        offset = 0;
                    } else {
                        final View pullHeader = getHeader();
                        offset = offset < pullHeader.getHeight() ? offset / pullHeader.getHeight() : 1.0f;
                    }

                    setHeaderOffset(getHeader(), offset);

                    requestLayout();
                    invalidate();
                    break;
                }
            }
        }

        return false;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new GravityLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
        // Converts any other params, keeping margins where present, so every child carries the
        // GravityLayoutParams that measure, layout and getHeader cast to.
        return p instanceof GravityLayoutParams
                ? new GravityLayoutParams((GravityLayoutParams) p)
                : p instanceof MarginLayoutParams
                        ? new GravityLayoutParams((MarginLayoutParams) p)
                        : new GravityLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        return p instanceof GravityLayoutParams
                && super.checkLayoutParams(p);
    }

    /**
     * A child with no gravity is treated as the content child, and every other child is laid out
     * as a header.
     */
    private static boolean isContentView(final View child) {
        final GravityLayoutParams lp = (GravityLayoutParams) child.getLayoutParams();
        return lp.gravity == Gravity.NO_GRAVITY;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        return new GravityLayoutParams(getContext(), attrs);
    }

    // ======================================================
    // Automatic Roll
    // ======================================================

    /**
     * ヘッダーリスナーに通知し、500ミリ秒後にリフレッシュ中ならヘッダーを閉じる。
     */
    public final void startRefresh(final long refreshDelay) {
        if (headerListener != null) {
            headerListener.onIdle();
        }

        // new Handler() binds to the calling thread's looper, so this must be called on a thread
        // that has one.
        final Handler handler = new Handler();
        handler.postDelayed(new OverlayPullToRefreshView$1(this), 500);
    }

    /**
     * ヘッダーリスナーに通知し、500ミリ秒後にリフレッシュ中ならヘッダーを閉じる。
     */
    public final void finishRefresh(final long refreshDelay) {
        if (headerListener != null) {
            headerListener.onFlingStart();
        }

        final Handler handler = new Handler();
        handler.postDelayed(new OverlayPullToRefreshView$2(this), 500);
    }
}
