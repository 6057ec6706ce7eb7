/*
 * Dialog confirm handler that sends an update for the captured sticker. A Handler built for it by
 * access$12100 is passed with the sticker to boardManager.updateSticker, and the page adapter then
 * marks that sticker's id as sent.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;
import android.os.Handler;

import jp.co.seltarel.petaco.model.Sticker;

final class BoardActivity$52 implements DialogInterface.OnClickListener
{
  private BoardActivity boardActivity;
  private Sticker sticker;

  BoardActivity$52(BoardActivity paramBoardActivity, Sticker paramSticker)
  {
    this.boardActivity = paramBoardActivity;
    this.sticker = paramSticker;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    Handler localHandler = BoardActivity.access$12100(this.boardActivity, this.sticker);
    this.boardActivity.boardManager.updateSticker(localHandler, this.sticker);
    this.boardActivity.pageAdapter.markStickerSent(this.sticker.getId());
  }
}
