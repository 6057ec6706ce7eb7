/*
 * Handler that, on any message, sets up the tutorial hint, refreshes the badges, and then calls
 * Handler's own handleMessage.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

final class BoardActivity$28 extends Handler
{
  private BoardActivity activity;

  BoardActivity$28(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    this.activity.setupTutorialHint();
    this.activity.updateBadges();
    super.handleMessage(paramMessage);
  }
}
