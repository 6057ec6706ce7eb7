/*
 * Handler that applies an updated Board from a message to the open board. It refreshes the badges
 * and updates the page in the pager unless the board is muted. When that board is the page now
 * shown, a muted board makes the pager move to the page before it, and an unmuted one has its
 * unread count cleared and the toolbar refreshed.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

import jp.co.seltarel.petaco.model.Board;

final class BoardActivity$14 extends Handler
{
  private BoardActivity activity;

  BoardActivity$14(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    if (paramMessage.obj != null)
    {
      Board localBoard = (Board)paramMessage.obj;
      // Boards from any other board id are ignored.
      if (localBoard.getBoardId() == this.activity.boardManager.getBoardId())
      {
        this.activity.updateBadges();
        if (!localBoard.isMuted())
          this.activity.pageAdapter.updatePage(localBoard);
        if ((this.activity.currentPage != null) && (this.activity.currentPage.getId() == localBoard.getId()))
        {
          if (localBoard.isMuted())
          {
            // Edit mode is ended first when check() returns true, before the page moves away.
            if (this.activity.check())
              this.activity.endEditMode();
            int i = this.activity.currentPage.getPosition();
            // Steps back one page, clamped at 0: position 3 goes to 2, and position 0 stays at 0.
            BoardActivity.access$11800(this.activity, Math.max(i - 1, 0));
          }
          else
          {
            // The shown page is read: a count raised by a fetch or push is cleared again.
            if (localBoard.getUnreadCount() > 0)
              this.activity.boardManager.getPageCache().resetPage(localBoard.getId());
            this.activity.updateToolbarVisibility();
          }
        }
      }
    }
  }
}
