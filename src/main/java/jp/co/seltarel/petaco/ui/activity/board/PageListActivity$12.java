/*
 * Puts the activity back into edit mode when run; the activity posts it with a delay after a
 * refresh that follows a sync.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class PageListActivity$12 implements Runnable
{
  private PageListActivity activity;

  PageListActivity$12(PageListActivity paramPageListActivity)
  {
    this.activity = paramPageListActivity;
  }

  @Override
  public void run() {
    this.activity.startEditMode();
  }
}
