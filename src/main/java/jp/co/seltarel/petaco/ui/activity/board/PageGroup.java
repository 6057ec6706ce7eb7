/*
 * A plain holder the page list fills row by row: addPage appends pages in call order, getPages
 * hands out the list itself, and the month header flag starts false until it is set.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.model.Board;

/**
 * One row of the page list: up to three pages of the same month, and whether the row starts a
 * month (and so shows the month header).
 */
final class PageGroup {

    private final PageGroupAdapter adapter;
    private final List<Board> pages = new ArrayList<Board>();
    private boolean monthHeader = false;

    PageGroup(PageGroupAdapter adapter) {
        this.adapter = adapter;
    }

    void addPage(Board page) {
        // No limit is kept here; the cap of three pages per row must be kept by whoever fills the
        // group.
        pages.add(page);
    }

    int getCount() {
        return pages.size();
    }

    List<Board> getPages() {
        // The list itself is returned, so a change made through it shows in getCount.
        return pages;
    }

    void setMonthHeader(boolean monthHeader) {
        this.monthHeader = monthHeader;
    }

    boolean isMonthHeader() {
        return monthHeader;
    }
}
