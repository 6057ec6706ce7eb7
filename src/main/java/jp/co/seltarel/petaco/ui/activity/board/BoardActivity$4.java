/*
 * Passes every user click, with the clicked user's long id, straight to BoardActivity.access$10900
 * without any filtering.
 */
package jp.co.seltarel.petaco.ui.activity.board;

final class BoardActivity$4 implements OnUserClickListener
{
  private BoardActivity boardActivity;

  BoardActivity$4(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onUserClick(long paramLong)
  {
    BoardActivity.access$10900(this.boardActivity, paramLong);
  }
}
