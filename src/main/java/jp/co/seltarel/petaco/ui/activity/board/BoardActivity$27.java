/*
 * Handler that shows a banner with a fixed resource string through a$1.showBanner, then hands the
 * message to Handler's own handleMessage; the message content is not read.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

import de.keyboardsurfer.android.widget.crouton.a$1;

final class BoardActivity$27 extends Handler
{
  private BoardActivity activity;

  BoardActivity$27(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    a$1.showBanner(this.activity.activity, 2130837855, "", this.activity.activity.getResources().getString(2131493285));
    super.handleMessage(paramMessage);
  }
}
