/*
 * Runnable holding the board activity; when run, it calls BoardActivity.access$7200 with false.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$3
  implements Runnable
{
  private BoardActivity activity;

  BoardActivity$3(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public void run()
  {
    // Ends the double-back window.
    BoardActivity.access$7200(this.activity, false);
  }
}
