/*
 * Callback queued alongside BoardActivity$23$1; when run, it rebuilds the activity's list views
 * and then its badges.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$23$2
  implements Runnable
{
  private BoardActivity$18 handler;

  BoardActivity$23$2(BoardActivity$18 paramHandler)
  {
    this.handler = paramHandler;
  }

  @Override
  public void run()
  {
    this.handler.activity.setupListViews();
    this.handler.activity.updateBadges();
  }
}
