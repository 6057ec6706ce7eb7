/*
 * Horizontal tab strip whose TextView children act as menu items, with a marker line under the
 * selected area and a full-width border line below it. The two lines are added first, so menu
 * items from XML start at child index 2; both are hidden while LinearLayout measures and lays out,
 * then placed by hand beneath the first menu item. Clicking a child selects it: the selected
 * TextView turns bold and, if its tag is a non-null String, the listener receives that tag.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;

/**
 * 선택된 메뉴 아래에 라인을 표시하는 탭 뷰
 */
public class UnderlineTabView extends LinearLayout implements View.OnClickListener {

    private Context context;
    private View menuLine;
    private View borderLine;

    private final int menuLineColor;
    private final int borderColor;

    private View selectedView;
    private OnMenuSelectedListener menuSelectedListener;

    private final Interpolator interpolator;
    private final Animation fadeInAnimation;
    private final Animation fadeOutAnimation;

    /**
     * @param context Context
     * @param attrs AttributeSet
     */
    public UnderlineTabView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        menuLineColor = this.context.getResources().getColor(R.color.unst_menu_line);
        borderColor = this.context.getResources().getColor(R.color.unst_menu_border);

        setOrientation(HORIZONTAL);

        menuLine = new View(context);
        setMenuLineColor(menuLineColor);
        addView(menuLine);

        borderLine = new View(this.context);
        setBorderColor(borderColor);
        addView(borderLine);

        interpolator = new AccelerateDecelerateInterpolator();

        fadeInAnimation = new AlphaAnimation(0.5F, 1.0F);
        fadeInAnimation.setInterpolator(interpolator);
        fadeInAnimation.setFillAfter(true);

        fadeOutAnimation = new AlphaAnimation(1.0F, 0.5F);
        fadeOutAnimation.setInterpolator(interpolator);
        fadeOutAnimation.setFillAfter(true);

        // At this point only the two lines are children, so no menu item is found and selectedView
        // stays null; the pre-draw pass below repeats this once XML children have been added.
        updateTabTypefaces();

        // 전체 세팅 후 기본 언더라인 상태 세팅
        getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed on first call so the default bold state and marker position are
                        // set just once, before the first frame draws; returning true lets that
                        // frame draw.
                        getViewTreeObserver().removeOnPreDrawListener(this);
                        updateTabTypefaces();
                        scrollIndicator(getCurrentMenuPosition(), 0);
                        return true;
                    }
                }
        );
    }

    /**
     * menuLine을 제외한 자식 View에 OnClickListener 할당
     *
     * @param child 추가대상 View
     * @param index 추가 순서
     * @param params LayoutParams
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Every child except the marker line, including the border line, gets this view as its
        // click listener.
        if(child != menuLine) {
            child.setOnClickListener(this);
        }
        super.addView(child, index, params);
    }

    /**
     * 언더라인의 너비는 첫 번째 메뉴의 너비를 따른다.
     *
     * @param widthMeasureSpec width MeasureSpec
     * @param heightMeasureSpec height MeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Hiding the lines during super.onMeasure keeps them out of the row's width and height;
        // they are then measured on their own.
        menuLine.setVisibility(GONE);
        borderLine.setVisibility(GONE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        menuLine.setVisibility(VISIBLE);
        borderLine.setVisibility(VISIBLE);

        View firstButton = getFirstMenuView();
        if (firstButton == null) {
            // Thrown when only the two lines are children, i.e. no menu item has been added.
            throw new IllegalArgumentException("No menu items.");
        }

        // make the marker line
        int firstButtonMenuWidth = firstButton.getMeasuredWidth();
        int menuLineHeight = context.getResources().getDimensionPixelSize(R.dimen.unst_menu_line_height);

        int exactlyWidthMeasureSpec = MeasureSpec.makeMeasureSpec(firstButtonMenuWidth, MeasureSpec.EXACTLY);
        int exactlyHeightMeasureSpec = MeasureSpec.makeMeasureSpec(menuLineHeight, MeasureSpec.EXACTLY);
        menuLine.measure(exactlyWidthMeasureSpec, exactlyHeightMeasureSpec);

        // make the border line
        int wholeWidth = UnderlineTabView.this.getMeasuredWidth();
        int borderLineHeight = context.getResources().getDimensionPixelSize(R.dimen.unst_border_line_height);

        exactlyWidthMeasureSpec = MeasureSpec.makeMeasureSpec(wholeWidth, MeasureSpec.EXACTLY);
        exactlyHeightMeasureSpec = MeasureSpec.makeMeasureSpec(borderLineHeight, MeasureSpec.EXACTLY);
        borderLine.measure(exactlyWidthMeasureSpec, exactlyHeightMeasureSpec);

        // 기본 선을 포함한 사이즈 전체 사이즈 변경 및 적용
        int newHeight = menuLineHeight + getMeasuredHeight() + borderLineHeight;
        setMeasuredDimension(getMeasuredWidth(), newHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Same hiding step as onMeasure so LinearLayout places only the menu items; the lines are
        // then laid out at x = 0 below the first menu item's bottom, marker first and border
        // directly under it.
        menuLine.setVisibility(GONE);
        borderLine.setVisibility(GONE);
        super.onLayout(changed, left, top, right, bottom);
        menuLine.setVisibility(VISIBLE);
        borderLine.setVisibility(VISIBLE);

        // reposition the line
        View button = getFirstMenuView();
        int lineTop = button.getBottom();
        int lineBottom = lineTop + menuLine.getMeasuredHeight();
        menuLine.layout(0, lineTop, menuLine.getMeasuredWidth(), lineBottom);

        // reposition the border line
        int borderTop = menuLine.getBottom();
        int borderBottom = borderTop + borderLine.getMeasuredHeight();
        borderLine.layout(0, borderTop, borderLine.getMeasuredWidth(), borderBottom);
    }

    private View getFirstMenuView() {
        // Index 2 because the marker and border lines are added first, at indices 0 and 1.
        return getChildCount() > 2 ? getChildAt(2) : null;
    }

    private void updateTabTypefaces() {

        // Defaults the selection to the first menu item when none is set; it stays null if no item
        // exists yet.
        if(selectedView == null) {
            selectedView = getFirstMenuView();
        }

        for(int i = 0, c = getChildCount(); i < c; i++) {
            final View v = getChildAt(i);
            if(v instanceof TextView) {
                TextView tv = (TextView) v;
                if(tv == selectedView) {
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                else {
                    tv.setTypeface(Typeface.DEFAULT);
                }
            }
        }
    }

    /**
     * pos counts TextView children only; the left edge moves toward the next tab's left edge, e.g.
     * tabs at 0 and 200 with offset 0.25 give 50, and for the last tab r equals l. The tab at pos
     * must exist, else getLeft throws NullPointerException.
     */
    public final void scrollIndicator(int pos, float positionOffset) {

        final TextView currentTab = getMenuItem(pos);

        int l = currentTab.getLeft();
        final TextView nextTab = getMenuItem(pos + 1);

        int r = (nextTab != null) ? nextTab.getLeft() : l;

        l = l + (int)((r - l) * positionOffset);
        // Start and end x are equal, so the animation with fill-after holds the marker at l rather
        // than sliding it.
        r = l;

        Animation indicatorAnimation = new TranslateAnimation(l, r, 0, 0);
        indicatorAnimation.setFillAfter(true);

        menuLine.startAnimation(indicatorAnimation);
    }

    private TextView getMenuItem(int position) {
        int index = 0;
        for(int i = 0, c = getChildCount(); i < c; i++) {
            View v = getChildAt(i);

            if(v instanceof TextView) {
                if(index == position) {
                    return (TextView) v;
                }
                index++;
            }
        }
        return null;
    }

    /**
     * Counts TextView children before selectedView; if selectedView is null or not a TextView, it
     * returns the total number of TextView children.
     */
    public int getCurrentMenuPosition() {
        int index = 0;
        for(int i = 0, c = getChildCount(); i < c; i++) {
            View v = getChildAt(i);

            if(v instanceof TextView) {
                if(v == selectedView) {
                    return index;
                }
                index++;
            }
        }
        return index;
    }

    public void setMenuLineColor(int color) {
        menuLine.setBackgroundColor(color);
    }

    public void setBorderColor(int color) {
        borderLine.setBackgroundColor(color);
    }

    public void setOnMenuSelectedListener(OnMenuSelectedListener listener) {
        menuSelectedListener = listener;
    }

    /**
     * 선택 된 탭 변경
     *
     * @param tag 선택 할 탭의 태그
     */
    public final void selectMenuByTag(String tag){
        // findViewWithTag also checks this view itself and nested descendants; no match leaves the
        // selection unchanged.
        View selectedButton = findViewWithTag(tag);
        if(selectedButton != null){
            selectMenu(selectedButton);
        }
    }

    /**
     * 선택된 탭 변경
     *
     * @param view 선택 할 탭
     */
    private void selectMenu(View view) {

        // Repeat clicks on the selected tab and clicks while disabled are ignored. The tag must be
        // a String or null, since it is cast before the null check.
        if(selectedView != view && isEnabled()) {
            selectedView = view;

            updateTabTypefaces();

            String menuTag = (String) view.getTag();
            if(menuSelectedListener != null && menuTag != null) {
                menuSelectedListener.onMenuSelected(menuTag);
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        TextView textView;
        for(int i = 0, c = getChildCount(); i < c; i++) {
            View v = getChildAt(i);

            if(v instanceof TextView) {
                textView = (TextView) v;

                // When disabled, every TextView except the selected one gets the disabled colour;
                // when enabled, all get the enabled colour.
                if(textView != selectedView && !isEnabled()) {
                    textView.setTextColor(getResources().getColor(R.color.unst_menu_disable_color));
                }
                else {
                    textView.setTextColor(getResources().getColor(R.color.unst_menu_enable_color));
                }
            }
        }
    }

    public void setMenuEnabled(String menuTag, boolean enabled) {
        // Only the text colour changes; the item stays clickable. The tagged view must be a
        // TextView or the cast throws ClassCastException.
        TextView textView = (TextView) findViewWithTag(menuTag);
        if(textView != null) {
            textView.setTextColor(getResources().getColor(enabled ? R.color.unst_menu_enable_color : R.color.unst_menu_disable_color));
        }
    }

    @Override
    public void onClick(View view) {
        selectMenu(view);
    }
}
