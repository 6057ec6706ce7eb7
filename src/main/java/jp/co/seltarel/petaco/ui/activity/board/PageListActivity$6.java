/*
 * Keeps the sort order and the tab indicator in step with the pager: a selected page sets the sort
 * order from its index, and scrolling moves the indicator by the scroll fraction.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.support.v4.view.ViewPager.OnPageChangeListener;

final class PageListActivity$6 implements OnPageChangeListener
{
  private PageListActivity activity;

  PageListActivity$6(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public final void onPageSelected(int position) {
    activity.setSortType(BoardSortOrder.fromValue(position));
  }

  @Override
  public final void onPageScrolled(int position, float offset, int offsetPixels) {
    activity.tabView.scrollIndicator(position, offset);
  }

  @Override
  public final void onPageScrollStateChanged(int paramInt)
  {
  }
}
