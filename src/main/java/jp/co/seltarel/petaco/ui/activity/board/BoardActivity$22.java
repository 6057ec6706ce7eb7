/*
 * Handler for a sticker arriving in a message. If BoardActivity.access$7100 accepts it, the
 * sticker is added to the page adapter, and schedule stickers trigger access$3900. It is then
 * passed to access$11000, and a thumbnail is requested for the page that holds it.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.PageThumbnailManager;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;

final class BoardActivity$22 extends Handler
{
  private BoardActivity activity;

  BoardActivity$22(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    if (paramMessage != null)
    {
      Sticker localSticker = (Sticker)paramMessage.obj;
      // A sticker that access$7100 rejects is dropped here with no change at all.
      if (BoardActivity.access$7100(this.activity, localSticker))
      {
        this.activity.pageAdapter.addSticker(localSticker);
        // Only a sticker on the page now shown is passed to access$6800, called with false.
        if (localSticker.getPageId() == this.activity.pageAdapter.getCurrentPageItem().getId())
          BoardActivity.access$6800(this.activity, localSticker, false);
        if (ContentType.fromFlags(localSticker.getType()) == ContentType.SCHEDULE)
          BoardActivity.access$3900(this.activity);
        BoardActivity.access$11000(this.activity, localSticker);
        // The page is looked up in the cache by the sticker's page id. If it is not cached, no
        // thumbnail is requested.
        Board localBoard = this.activity.getAppManager().getPageCache().getPage(localSticker.getPageId());
        if (localBoard != null)
        {
          FrameLayout localFrameLayout = this.activity.pageAdapter.getPageLayout(localBoard.getId());
          PageThumbnailManager.getInstance().requestThumbnail(localFrameLayout, localBoard);
        }
      }
    }
  }
}
