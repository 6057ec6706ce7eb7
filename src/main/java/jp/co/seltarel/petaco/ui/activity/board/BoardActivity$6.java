/*
 * Show listener that logs the Flurry event dialog/review with referer set to board each time its
 * dialog is shown. Unlike BoardActivity$39, it calls FlurryAgent directly rather than going
 * through a_2.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import com.flurry.android.FlurryAgent;

final class BoardActivity$6 implements DialogInterface.OnShowListener
{
  private BoardActivity boardActivity;

  BoardActivity$6(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onShow(DialogInterface paramDialogInterface)
  {
    BoardActivity localBoardActivity = this.boardActivity;
    FlurryAgent.logEvent("dialog/review", BoardActivity.newEventParams().with("referer", "board"));
  }
}
