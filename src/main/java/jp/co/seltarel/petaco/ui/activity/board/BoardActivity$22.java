package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;
import android.widget.FrameLayout;

import jp.co.seltarel.petaco.constants.ContentType;
import jp.co.seltarel.petaco.manager.PageLayoutManager;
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
      // Stickers from other boards are dropped.
      if (this.activity.isStickerForThisBoard(localSticker))
      {
        this.activity.pageAdapter.putSticker(localSticker);
        // Only a sticker on the current page has its view redrawn, but it is stored in the adapter
        // even when it sits on another page.
        if (localSticker.getPageId() == this.activity.pageAdapter.getCurrentPage().getId())
          this.activity.updateSticker(localSticker, false);
        // Schedule stickers also refresh the schedule.
        if (ContentType.fromFlags(localSticker.getType()) == ContentType.SCHEDULE)
          this.activity.refreshSchedule();
        this.activity.onStickerUpdated(localSticker);
        Board localBoard = this.activity.getAppManager().getPageManager().findPage(localSticker.getPageId());
        // The page layout is updated only when its page can be found.
        if (localBoard != null)
        {
          FrameLayout localFrameLayout = this.activity.pageAdapter.getPageLayout(localBoard.getId());
          PageLayoutManager.getInstance().updateLayout(localFrameLayout, localBoard);
        }
      }
    }
  }
}
