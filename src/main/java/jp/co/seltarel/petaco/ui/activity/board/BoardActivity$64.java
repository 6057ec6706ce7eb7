/*
 * Applies a new page size chosen through a range selector, and skips all work when both values
 * match the previous ones.
 */
package jp.co.seltarel.petaco.ui.activity.board;

final class BoardActivity$64
implements RangeSelectListener {
    private BoardActivity activity;

    BoardActivity$64(final BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRangeSelected(final int pageWidth, final int pageHeight, final int prevWidth, final int prevHeight) {
        if (pageWidth == prevWidth && pageHeight == prevHeight) {
            return;
        }
        // Without an app manager nothing is stored, not even the activity's own pageWidth and
        // pageHeight, and the pager is not refreshed.
        if (this.activity.getAppManager() != null) {
            this.activity.getAppManager().setPageIndex(pageWidth);
            this.activity.getAppManager().setViewMode(pageHeight);
            this.activity.pageWidth = pageWidth;
            this.activity.pageHeight = pageHeight;
            this.activity.pageAdapter.refreshPageSize();
        }
    }
}
