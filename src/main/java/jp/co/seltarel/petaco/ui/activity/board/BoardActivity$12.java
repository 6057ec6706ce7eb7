/*
 * Runnable that calls BoardActivity.access$14100 when run, unless the activity is already
 * finishing.
 */
package jp.co.seltarel.petaco.ui.activity.board;

class BoardActivity$12
  implements Runnable
{
  private BoardActivity activity;

  BoardActivity$12(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public void run()
  {
    // The run may come after the activity has started closing, and then the call is skipped.
    if (!this.activity.activity.isFinishing())
      BoardActivity.access$14100(this.activity);
  }
}
