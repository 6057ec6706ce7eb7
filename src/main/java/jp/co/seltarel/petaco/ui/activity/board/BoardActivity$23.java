/*
 * Handler for a sticker update in a message. If BoardActivity.access$7100 accepts it, schedule
 * stickers trigger access$3900, and the sticker's view takes the sticker's arrival status.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

final class BoardActivity$23 extends Handler
{
  private BoardActivity activity;

  BoardActivity$23(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    if (paramMessage != null)
    {
      Sticker localSticker = (Sticker)paramMessage.obj;
      // Rejected stickers change nothing, not even the view status.
      if (BoardActivity.access$7100(this.activity, localSticker))
      {
        if (ContentType.fromFlags(localSticker.getType()) == ContentType.SCHEDULE)
          BoardActivity.access$3900(this.activity);
        BaseStickerView localBaseStickerView = this.activity.pageAdapter.getStickerView(localSticker);
        // getStickerView can return null when no view shows the sticker, and the status update is
        // then skipped.
        if (localBaseStickerView != null)
          localBaseStickerView.applyStatus(localSticker.getArrivalStatus());
      }
    }
  }
}
