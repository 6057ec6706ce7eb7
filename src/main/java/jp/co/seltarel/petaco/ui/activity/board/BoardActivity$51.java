/*
 * Handles the dialog being cancelled, for example by the back key. Like the cancel button in
 * BoardActivity$50, it ends the sticker's drag and calls access$9400, but it logs no event.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

final class BoardActivity$51 implements DialogInterface.OnCancelListener
{
  private BoardActivity boardActivity;
  private BaseStickerView stickerView;

  BoardActivity$51(BoardActivity paramBoardActivity, BaseStickerView paramBaseStickerView)
  {
    this.boardActivity = paramBoardActivity;
    this.stickerView = paramBaseStickerView;
  }

  @Override
  public final void onCancel(DialogInterface paramDialogInterface)
  {
    this.boardActivity.onStickerDragEnd(this.stickerView);
    BoardActivity.access$9400(this.boardActivity);
  }
}
