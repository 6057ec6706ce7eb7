package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import com.aviary.android.feather.headless.moa.a_2;

final class BoardActivity$11
  implements DialogInterface.OnClickListener
{
  private BoardActivity activity;

  BoardActivity$11(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Starts the screen built by a_2.tutorialBoardIntent and plays the forward transition once the dialog button is
    // clicked.
    this.activity.startActivity(a_2.tutorialBoardIntent(this.activity.activity));
    this.activity.transitionForward();
  }
}
