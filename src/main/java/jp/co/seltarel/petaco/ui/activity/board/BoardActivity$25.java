/*
 * Handler that reloads the board's members and refreshes what shows them: the list adapter and the
 * member count, each only once it exists.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

final class BoardActivity$25 extends Handler
{
  private BoardActivity activity;

  BoardActivity$25(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    // Members are reloaded first, so the adapter and the count read the new list.
    this.activity.boardManager.refreshMembers();
    if (this.activity.listAdapter != null)
      this.activity.listAdapter.notifyDataSetChanged();
    if (this.activity.headerLayout != null)
      this.activity.updateMemberCount();
  }
}
