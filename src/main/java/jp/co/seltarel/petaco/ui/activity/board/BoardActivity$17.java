/*
 * Handler that takes a Long id from the message object and passes its value to
 * BoardActivity.access$11400.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

final class BoardActivity$17 extends Handler
{
  private BoardActivity activity;

  BoardActivity$17(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    if (paramMessage != null)
    {
      // Precondition: obj holds a non-null Long, or the cast or unboxing throws.
      long l = ((Long)paramMessage.obj).longValue();
      BoardActivity.access$11400(this.activity, l);
    }
  }
}
