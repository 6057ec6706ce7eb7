package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

final class BoardActivity$19 extends Handler
{
  private BoardActivity activity;

  BoardActivity$19(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    // Joins and kicks come as this event: the member list and count reload as on userUpdated.
    new BoardActivity$25(this.activity).handleMessage(paramMessage);
    // Badges are refreshed before the menu.
    this.activity.updateBadges();
    this.activity.updateMenu();
    // The new-board notice needs the fetched board meta.
    BoardActivity.access$3700(this.activity);
  }
}
