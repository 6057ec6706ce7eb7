/*
 * Feeds a two-page ViewPager with views owned by the activity. The position equal to
 * BoardSortOrder.PAGE's value gets the activity's page grid, and any other position gets its list
 * view. The matching adapter is reloaded on the activity just before its view is attached. The
 * view object itself serves as the page key that isViewFromObject compares.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * ページ切り替え追加アダプター。
 */
final class BoardPagerAdapter3 extends PagerAdapter {

    private PageListActivity activity;

    BoardPagerAdapter3(PageListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        AbsListView view = null;
        if (position == BoardSortOrder.PAGE.getValue()) {
            activity.reloadGridAdapter();
            view = activity.pageGridView;
        }
        else {
            activity.reloadListAdapter();
            view = activity.listView;
        }
        // The same activity-held view is returned each time its page is created, and destroyItem
        // detaches it again.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view.equals(object));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

}
