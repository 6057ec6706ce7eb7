/*
 * Handler that reads an int from the message and logs it as a "screen" event. It then passes the
 * same value to BoardActivity.access$12300 and plays the backward transition.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

final class BoardActivity$20 extends Handler
{
  private BoardActivity activity;

  BoardActivity$20(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    int i = ((Integer)paramMessage.obj).intValue();
    // The value is logged as its decimal string, for example 2 becomes "2".
    this.activity.logEventWithParams("screen", BoardActivity.newEventParams().with("screen", String.valueOf(i)));
    BoardActivity.access$12300(this.activity, i);
    this.activity.transitionBackward();
  }
}
