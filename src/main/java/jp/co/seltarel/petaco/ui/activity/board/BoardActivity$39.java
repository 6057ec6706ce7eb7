/*
 * Show listener that logs each appearance of its dialog through a_2.logDialogShown. The event
 * params carry referer set to menu, which tells this path apart from the board referer used in
 * BoardActivity$6.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;

final class BoardActivity$39
  implements DialogInterface.OnShowListener
{
  private BoardActivity boardActivity;

  BoardActivity$39(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onShow(DialogInterface paramDialogInterface)
  {
    BoardActivity localBoardActivity = this.boardActivity;
    a_2.logDialogShown(paramDialogInterface, BoardActivity.newEventParams().with("referer", "menu"));
  }
}
