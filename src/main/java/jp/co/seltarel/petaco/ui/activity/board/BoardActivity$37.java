/*
 * Dismiss listener that calls BoardActivity.access$11600 with false whenever its dialog closes,
 * whatever the cause of the dismissal.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

final class BoardActivity$37 implements DialogInterface.OnDismissListener
{
  private BoardActivity boardActivity;

  BoardActivity$37(BoardActivity paramBoardActivity)
  {
    this.boardActivity = paramBoardActivity;
  }

  @Override
  public final void onDismiss(DialogInterface paramDialogInterface)
  {
    BoardActivity.access$11600(this.boardActivity, false);
  }
}
