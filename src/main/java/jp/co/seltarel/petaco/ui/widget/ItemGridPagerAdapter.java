/*
 * Builds ViewPager pages, each a GridLayout of sticker views placed by each sticker's own row,
 * column and span values. Subclasses supply the grid size, cell height, margins and page layout,
 * and cell width is the display width divided by the column count. instantiateItem adds a view per
 * sticker, marks the cells those stickers cover and fills every uncovered cell with a blank
 * one-cell view so the grid keeps its full shape. Clicks go through onItemClick to the optional
 * listener.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.GridLayout;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.ui.widget.drawer.OnStampSelectedListener;

public abstract class ItemGridPagerAdapter extends PagerAdapter {

    private LayoutInflater inflater = null;

    protected Context context = null;
    protected List<List<Sticker2>> pages;
    /**
     * Sticker views of each instantiated page, keyed by page position; blank filler views are not
     * included, and entries are dropped in destroyItem.
     */
    protected SparseArray<List<View>> pageViews;

    private int itemWidth = 0;
    private int itemHeight = 0;

    private OnStampSelectedListener itemSelectedListener = null;

    public ItemGridPagerAdapter(Context context, List<List<Sticker2>> pages) {
        this(context, pages, null);
    }

    public ItemGridPagerAdapter(Context context, List<List<Sticker2>> pages, OnStampSelectedListener itemSelectedListener) {
        this.context = context;
        this.pages = pages;
        this.itemSelectedListener = itemSelectedListener;

        inflater = LayoutInflater.from(context);
        // Both calls run inside the superclass constructor, so subclass overrides must not depend
        // on the subclass's own instance fields, which are not initialised yet; context is
        // assigned first because computeItemWidth needs it.
        itemWidth = computeItemWidth();
        itemHeight = getItemHeight();
        pageViews = new SparseArray<List<View>>();
    }

    public final void setItemSelectedListener(OnStampSelectedListener listener) {
        itemSelectedListener = listener;
    }

    protected int computeItemWidth() {
        // 한 화면에 표시될 아이템 개수에 따라 아이템 사이즈를 계산한다.
        int statWidth = a_2.displayWidth(context);
        // Integer division, e.g. 720 / 4 columns gives 180, and any remainder pixels are left
        // unused; a column count of zero throws ArithmeticException.
        return statWidth / getColumnCount();
    }

    protected abstract int getItemHeight();
    public abstract int getColumnCount();
    public abstract int getRowCount();
    public abstract int getTopMargin();
    public abstract int getBottomMargin();
    public abstract int getLeftMargin();
    public abstract int getRightMargin();
    public abstract int getLayoutResource();

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The layout must contain a GridLayout with id grid, and its root must be a FrameLayout or
        // the cast fails.
        FrameLayout parent = (FrameLayout) inflater.inflate(getLayoutResource(), null);
        final GridLayout grid = (GridLayout) parent.findViewById(R.id.grid);
        container.addView(parent);

        // grid의 column, row 사이즈 세팅
        grid.setColumnCount(getColumnCount());
        grid.setRowCount(getRowCount());

        // Indexed [row][column]; a 1 marks a cell covered by some sticker. Stickers must lie
        // within getRowCount() by getColumnCount(), otherwise marking throws
        // ArrayIndexOutOfBoundsException.
        int[][] occupieds = new int[getRowCount()][getColumnCount()];

        final List<Sticker2> stickers = pages.get(position);
        List<View> views = new ArrayList<View>();

        for (final Sticker2 sticker : stickers) {
            final View view = createItemView(sticker);
            view.setTag(sticker);
            // The handler reports the captured item view rather than the clicked argument; both
            // are the same view here.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clicked) {
                    onItemClick(sticker, view);
                }
            });
            grid.addView(view);

            int column = sticker.getListColumn();
            int columnSpan = sticker.getListColumnSpan();
            int row = sticker.getListRow();
            int rowSpan = sticker.getListRowSpan();

            // occupieds를 채워준다.
            for (int c = column; c < column + columnSpan; c++) {
                for (int r = row; r < row + rowSpan; r++) {
                    occupieds[r][c] = 1;
                }
            }

            views.add(view);
        }

        pageViews.put(position, views);

        // grid transparent view insert
        for (int c = 0; c < getColumnCount(); c++) {
            for (int r = 0; r < getRowCount(); r++) {

                if (occupieds[r][c] == 1) {
                    continue;
                }

                GridLayout.LayoutParams params = new GridLayout.LayoutParams();
                params.setMargins(this.getLeftMargin(), this.getTopMargin(), this.getRightMargin(), this.getBottomMargin());
                params.height = itemHeight - (this.getTopMargin() + this.getBottomMargin());
                params.width = itemWidth - (this.getLeftMargin() + this.getRightMargin());
                params.columnSpec = GridLayout.spec(c, 1);
                params.rowSpec = GridLayout.spec(r, 1);
                params.setGravity(Gravity.CENTER);

                View view = new View(context);
                view.setLayoutParams(params);
                grid.addView(view);
            }
        }

        return parent;
    }

    /**
     * Sizes the view to its span minus margins: with 180-pixel cells, column span 2 and left and
     * right margins of 5, width is 360 - 10 = 350.
     */
    protected View createItemView(Sticker2 sticker) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        params.setMargins(this.getLeftMargin(), this.getTopMargin(), this.getRightMargin(), this.getBottomMargin());
        params.height = (itemHeight * sticker.getListRowSpan()) - (this.getTopMargin() + this.getBottomMargin());
        params.width = (itemWidth * sticker.getListColumnSpan()) - (this.getLeftMargin() + this.getRightMargin());
        params.columnSpec = GridLayout.spec(sticker.getListColumn(), sticker.getListColumnSpan());
        params.rowSpec = GridLayout.spec(sticker.getListRow(), sticker.getListRowSpan());
        params.setGravity(Gravity.CENTER);

        AsyncItemView stampView = new AsyncItemView(context);
        stampView.setLayoutParams(params);
        stampView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        stampView.setItemListResource(sticker);

        return stampView;
    }

    /**
     * instantiateItem returns the page view itself, so the key object and the view are compared
     * directly.
     */
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pageViews.remove(position);
        container.removeView((View)object);
    }

    protected void onItemClick(Sticker2 sticker, View view) {
        if (itemSelectedListener != null) {
            itemSelectedListener.onStampSelected(sticker);
        }
    }

}
