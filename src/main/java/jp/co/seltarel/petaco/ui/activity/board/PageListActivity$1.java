/*
 * Forwards a tab menu selection to the activity, which turns the selected tag into a sort order
 * and then stores and shows it.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.ui.widget.OnMenuSelectedListener;

final class PageListActivity$1 implements OnMenuSelectedListener
{
  private PageListActivity activity;

  PageListActivity$1(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public final void onMenuSelected(String tag) {
    this.activity.setSortType(BoardSortOrder.fromLabel(tag));
  }
}
