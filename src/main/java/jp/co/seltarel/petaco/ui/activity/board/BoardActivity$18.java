/*
 * Handler that, on any message, queues a board reload on the IO task queue together with a
 * callback that rebuilds the list views and badges.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

import jp.co.seltarel.petaco.util.IOTaskQueue;

final class BoardActivity$18 extends Handler
{
  /**
   * Package-visible so the callback BoardActivity$23$2 can reach the activity.
   */
  final BoardActivity activity;

  BoardActivity$18(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    IOTaskQueue.getInstance().postNamedWithCallback(new BoardActivity$23$1(this), new BoardActivity$23$2(this));
  }
}
