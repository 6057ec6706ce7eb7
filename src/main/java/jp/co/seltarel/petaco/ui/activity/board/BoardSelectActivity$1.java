/*
 * On each scroll callback of the flow pager, passes the pager with the current position and offset
 * to a_2.scaleFlowPages.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.ui.widget.PageScrollListener;

final class BoardSelectActivity$1
implements PageScrollListener {
    private BoardSelectActivity activity;

    BoardSelectActivity$1(final BoardSelectActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrolled(final int position, final float positionOffset) {
        a_2.scaleFlowPages(this.activity.viewPager, position, positionOffset);
    }
}
