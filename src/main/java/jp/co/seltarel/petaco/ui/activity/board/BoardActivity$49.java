/*
 * Confirm handler for deleting a sticker. It marks the view removed, takes it off the page
 * adapter, and asks the board manager to delete the sticker by its id. It then logs an ok event
 * with the sticker's content type and plays one of two sounds.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

final class BoardActivity$49 implements DialogInterface.OnClickListener
{
  private BoardActivity boardActivity;
  private BaseStickerView stickerView;

  BoardActivity$49(BoardActivity paramBoardActivity, BaseStickerView paramBaseStickerView)
  {
    this.boardActivity = paramBoardActivity;
    this.stickerView = paramBaseStickerView;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.stickerView.getId();
    // The id is captured before the view is marked removed and taken off the adapter, and it is
    // this captured value that deleteSticker receives.
    long l = this.stickerView.getStickerId();
    this.stickerView.setRemoved();
    this.boardActivity.pageAdapter.removeSticker(this.stickerView);
    this.boardActivity.boardManager.deleteSticker(l);
    BoardActivity localBoardActivity = this.boardActivity;
    BoardActivity localBoardActivity2 = this.boardActivity;
    // The Sticker is read from the view after it has been removed, so a removed view must still
    // return its Sticker.
    localBoardActivity.logEventWithParams("ok", BoardActivity.newEventParams().with("type", ContentType.fromFlags(this.stickerView.getSticker().getType()).toString()));
    Sticker localSticker = this.stickerView.getSticker();
    // Only a memo whose style id is 20 gets the first sound. Every other sticker, including memos
    // with any other style, gets the second.
    if ((ContentType.fromFlags(localSticker.getType()) == ContentType.MEMO) && (localSticker.getStyle().getId() == 20L))
      this.boardActivity.soundPlayer.playSound(2131034119);
    else
      this.boardActivity.soundPlayer.playSound(2131034120);
    // The trash hint returns to rest after 200 ms.
    BoardActivity.access$12500(this.boardActivity, 200);
  }
}
