/*
 * Row of dot indicators for a ViewPager. bindPagerWithIndicator adds one image per adapter page,
 * and updateSelection marks the dot at the pager's current item as selected. No pager listener is
 * registered here, so callers must call updateSelection again when the page changes. setPageRange
 * hides the dots outside a range.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.R;

public class PageContollerView extends LinearLayout {
    private Context context = null;
    private List<ImageView> indicators = new ArrayList<ImageView>();

    private ViewPager viewPager = null;
    private int indicatorResource;

    public PageContollerView(final Context context) {
        super(context);
        this.context = context;
    }

    public PageContollerView(final Context context, final AttributeSet attr) {
        super(context, attr);
        this.context = context;
    }

    public final void bindPager(final ViewPager viewPager) {
        bindPagerWithIndicator(viewPager, R.drawable.thumbcontroll_point);
    }

    public final void bindPagerWithIndicator(final ViewPager viewPager, final int indicatorResource) {
        this.viewPager = viewPager;
        this.indicatorResource = indicatorResource;

        // The pager must already have an adapter. The count is read once, so later adapter changes
        // are not reflected, and binding again appends a second set of dots.
        final int count = this.viewPager.getAdapter().getCount();
        
        final int indicatorMargin = getResources().getDimensionPixelSize(R.dimen.pager_indicator_margin);
        for (int i = 0; i < count; i++) {
            final ImageView indicator = new ImageView(context);
            indicator.setImageResource(this.indicatorResource);
            indicator.setScaleType(ImageView.ScaleType.CENTER);
            indicator.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            // Vertical padding is the margin shifted left by one, i.e. doubled. For example, a
            // margin of 4 gives 4 pixels at the sides and 8 above and below.
            indicator.setPadding(indicatorMargin, indicatorMargin << 1, indicatorMargin, indicatorMargin << 1);

            indicators.add(indicator);

            addView(indicator);
        }

        updateSelection();
    }

    public final void updateSelection() {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setSelected(i == viewPager.getCurrentItem());
        }
    }

    public void setPageRange(int min, int max) {
        for (int i = 0; i < indicators.size(); i++) {
            // A dot shows only when its index lies within min..max inclusive. Every dot hides when
            // min equals max, so a one-page range shows nothing; for example, (0, 2) shows dots 0
            // to 2.
            indicators.get(i).setVisibility(min <= i && i <= max && min != max ? View.VISIBLE : View.GONE);
        }
    }
}
