/*
 * Handler for sticker delete requests. A sticker view in the message goes to confirmStickerDelete,
 * while a Sticker model is removed at once without a prompt. Null messages and other objects are
 * ignored.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;

import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.net.ApiCallback;
import jp.co.seltarel.petaco.ui.widget.sticker.BaseStickerView;

final class BoardActivity$21 extends Handler
{
  private BoardActivity activity;

  BoardActivity$21(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    if (paramMessage != null)
    {
      if ((paramMessage.obj instanceof BaseStickerView))
      {
        this.activity.confirmStickerDelete((BaseStickerView)paramMessage.obj);
      }
      else if ((paramMessage.obj instanceof Sticker))
      {
        // The sticker is removed from the page adapter and from the board manager by the same id.
        // The view removal does not wait on the manager call's ApiCallback.
        long l = ((Sticker)paramMessage.obj).getId();
        this.activity.pageAdapter.removeStickerById(l);
        this.activity.boardManager.removeSticker(new ApiCallback(1), l);
      }
    }
  }
}
