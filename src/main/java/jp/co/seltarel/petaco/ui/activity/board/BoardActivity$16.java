/*
 * Handler that refreshes the activity's badges on any message; the message content is not read.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

final class BoardActivity$16 extends Handler
{
  private BoardActivity activity;

  BoardActivity$16(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    this.activity.updateBadges();
  }
}
