/*
 * Handler that shows a banner with a fixed resource string through a$1.showBanner and refreshes
 * the memo stickers in the page adapter. It skips the refresh before the adapter exists, then
 * passes the message to Handler's own handling.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

import de.keyboardsurfer.android.widget.crouton.a$1;

final class BoardActivity$26 extends Handler
{
  private BoardActivity activity;

  BoardActivity$26(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    a$1.showBanner(this.activity.activity, 2130837855, "", this.activity.activity.getResources().getString(2131493284));
    if (this.activity.pageAdapter != null)
      this.activity.pageAdapter.refreshMemoStickers();
    super.handleMessage(paramMessage);
  }
}
