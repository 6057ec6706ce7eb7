/*
 * Named IO task queued by BoardActivity$18; running it reloads the boards through
 * BoardActivity.getDataManager().
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class BoardActivity$23$1 extends IOTaskQueue$NamedRunnable
{
  private BoardActivity$18 handler;

  BoardActivity$23$1(BoardActivity$18 paramHandler)
  {
    super();
    this.handler = paramHandler;
  }

  @Override
  public void run()
  {
    BoardActivity.getDataManager().reloadBoards();
  }
}
