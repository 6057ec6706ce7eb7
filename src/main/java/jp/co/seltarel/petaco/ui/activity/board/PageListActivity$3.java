/*
 * Installs a new pager adapter and jumps without animation to the page for the current sort order;
 * the activity posts this after a delay.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class PageListActivity$3 implements Runnable
{
  private PageListActivity activity;

  PageListActivity$3(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public void run()
  {
    this.activity.pager.setAdapter(new BoardPagerAdapter3(this.activity));
    this.activity.pager.setCurrentItem(this.activity.sortType.getValue(), false);
  }
}
