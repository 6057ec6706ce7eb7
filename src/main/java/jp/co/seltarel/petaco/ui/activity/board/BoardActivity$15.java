/*
 * Handler that scrolls the sticker pager to the position of the Board in the message, then shows a
 * banner through a$1.showBanner.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

import de.keyboardsurfer.android.widget.crouton.a$1;

import jp.co.seltarel.petaco.model.Board;

final class BoardActivity$15 extends Handler
{
  private BoardActivity activity;

  BoardActivity$15(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    if (paramMessage.obj != null)
    {
      Board localBoard = (Board)paramMessage.obj;
      // The scroll is smooth when there is no current page or its id is not -99999; only a current
      // page with that id jumps without smoothing.
      boolean bool = (this.activity.currentPage == null) || (this.activity.currentPage.getId() != -99999L);
      this.activity.stickerPager.setCurrentItem(localBoard.getPosition(), bool);
      a$1.showBanner(this.activity.activity, 2130837855, "", 2131493271);
    }
  }
}
