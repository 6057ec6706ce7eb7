/*
 * Runnable holding the board activity; each run calls its updateBadges to refresh the badges.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$10
  implements Runnable
{
  private BoardActivity activity;

  BoardActivity$10(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public void run()
  {
    this.activity.updateBadges();
  }
}
