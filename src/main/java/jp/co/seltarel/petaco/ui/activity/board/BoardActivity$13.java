/*
 * Runnable that passes a page position to BoardActivity.access$11800 when run, but only if the
 * activity is not finishing.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$13
  implements Runnable
{
  private BoardActivity activity;
  /**
   * Position captured at construction and passed on unchanged.
   */
  private int position;

  BoardActivity$13(BoardActivity paramBoardActivity, int paramInt)
  {
    this.activity = paramBoardActivity;
    this.position = paramInt;
  }

  @Override
  public void run()
  {
    if (!this.activity.activity.isFinishing())
      BoardActivity.access$11800(this.activity, this.position);
  }
}
