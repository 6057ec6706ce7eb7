/*
 * Locks pull-to-refresh while a scroll is in progress and unlocks it when the scroll ends, so a
 * scroll gesture is not taken as a pull.
 */
package jp.co.seltarel.petaco.ui.activity.board;

final class BoardActivity$58 implements ScrollStateListener
{
  private BoardActivity boardActivity;

  BoardActivity$58(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onScrollStarted()
  {
    this.boardActivity.refreshView.lockPull();
  }

  @Override
  public final void onScrollEnded()
  {
    this.boardActivity.refreshView.unlockPull();
  }
}
