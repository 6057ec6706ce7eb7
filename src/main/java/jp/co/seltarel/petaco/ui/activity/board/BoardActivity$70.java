/*
 * Dialog button listener that holds the activity and the failed sticker, and on click removes that
 * sticker from the activity's page adapter by its id.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import jp.co.seltarel.petaco.model.Sticker;

/**
 * Delete on the send error dialog: the sticker that was never posted leaves the page.
 */
final class BoardActivity$70 implements DialogInterface.OnClickListener
{
  private BoardActivity boardActivity;
  private Sticker sticker;

  BoardActivity$70(BoardActivity paramBoardActivity, Sticker paramSticker)
  {
    this.boardActivity = paramBoardActivity;
    this.sticker = paramSticker;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Goes by id, so whatever the adapter holds under that id is removed; which button was
    // pressed, paramInt, is not looked at.
    this.boardActivity.pageAdapter.removeStickerById(this.sticker.getId());
  }
}
