/*
 * Splits a list of pages into list rows of at most three pages. A new row starts whenever the next
 * page's updated-at time falls in a different year or month, and rows that begin a new month are
 * marked to show a month header. Each row is drawn by a PageThumbnailView, which is built with the
 * activity's page index and view mode and reused through convertView.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.ui.widget.PageThumbnailView;

/**
 * 行状のリストを生成するアダプタ
 */
final class PageGroupAdapter extends BaseAdapter {

    private List<PageGroup> groups = new ArrayList<PageGroup>();
    private PageListActivity activity;

    public PageGroupAdapter(PageListActivity activity, List<Board> pages) {
        this.activity = activity;

        // Trace with the months [Jan, Jan, Feb, Feb, Feb, Feb]: the month change closes [Jan, Jan]
        // with a header, reaching three pages closes [Feb, Feb, Feb] with a header, and the last
        // page becomes [Feb] without one. An empty list gives no rows.
        PageGroup group = new PageGroup(this);
        for (int i = 0; i < pages.size(); i++) {
            group.addPage(pages.get(i));

            if (group.getCount() != 3
                    && (i == pages.size() - 1 ? false : !isDifferentMonth(pages, i, i + 1))) {
                if (i == pages.size() - 1) {
                    // ループの終端に達した場合
                    groups.add(group);
                }
            } else {
                // すべて同年同月の場合は3件ごとにグループを作る
                int start = i + 1 - group.getCount();
                // start is the row's first index; the row gets a header when it begins the list or
                // its first page differs in month from the page before it.
                boolean isMonthHeader = (start == 0) ? true : isDifferentMonth(pages, start, start - 1);
                group.setMonthHeader(isMonthHeader);

                groups.add(group);
                group = new PageGroup(this);
            }
        }
    }

    private static boolean isDifferentMonth(List<Board> pages, int i1, int i2) {
        Board p1 = pages.get(i1);
        Board p2 = pages.get(i2);
        Calendar c1 = a_2.calendarAt(p1.getUpdatedAt());
        Calendar c2 = a_2.calendarAt(p2.getUpdatedAt());
        // Two pages count as the same month only when both year and month of their updated-at
        // calendars match.
        return !(c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH));
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    private PageGroup getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PageThumbnailView group = (PageThumbnailView) convertView;
        // A new view is built only when there is none to reuse, so the page index and view mode
        // are read only when a view is created.
        if (group == null) {
            int pageIndex = activity.getAppManager().getPageIndex();
            int viewMode = activity.getAppManager().getViewMode();
            group = new PageThumbnailView(activity.activity, pageIndex, viewMode);
            group.setOnThumbnailClickListener(activity.tagClickListener);
        }
        PageGroup pageGroup = getGroup(position);
        group.setPageList(pageGroup.getPages());

        if (pageGroup.isMonthHeader()) {
            // The header text comes from the first page in the row.
            Calendar c = a_2.calendarAt(pageGroup.getPages().get(0).getUpdatedAt());
            group.setMonthText(a_2.formatDate(R.string.timeline_label_format, c.getTime()));
            group.setMonthVisibility(View.VISIBLE);
        } else {
            // Hiding the header here clears one left on a reused view by an earlier row.
            group.setMonthVisibility(View.GONE);
        }
        return group;
    }

}
