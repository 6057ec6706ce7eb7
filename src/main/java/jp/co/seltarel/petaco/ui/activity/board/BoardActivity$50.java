/*
 * Dialog button handler that ends the sticker's drag instead of deleting it. It then logs a cancel
 * event tagged with the sticker's content type and calls BoardActivity.access$9400.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.content.DialogInterface;

import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

final class BoardActivity$50 implements DialogInterface.OnClickListener
{
  private BoardActivity boardActivity;
  private BaseStickerView stickerView;

  BoardActivity$50(BoardActivity paramBoardActivity, BaseStickerView paramBaseStickerView)
  {
    this.boardActivity = paramBoardActivity;
    this.stickerView = paramBaseStickerView;
  }

  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    this.boardActivity.onStickerDragEnd(this.stickerView);
    BoardActivity localBoardActivity = this.boardActivity;
    BoardActivity localBoardActivity2 = this.boardActivity;
    localBoardActivity.logEventWithParams("cancel", BoardActivity.newEventParams().with("type", ContentType.fromFlags(this.stickerView.getSticker().getType()).toString()));
    // Same final step as BoardActivity$51, so the button and a dialog cancel both end this way;
    // only this button path logs an event.
    BoardActivity.access$9400(this.boardActivity);
  }
}
