/*
 * Click listener for a page notice banner. It scrolls the pager to the page named in the push
 * message and logs a "notice" event of type "page".
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.model.Board;

final class BoardActivity$24$1
  implements View.OnClickListener
{
  private BoardActivity$24 handler;
  private GcmMessage message;

  BoardActivity$24$1(BoardActivity$24 paramHandler, GcmMessage paramGcmMessage)
  {
    this.handler = paramHandler;
    this.message = paramGcmMessage;
  }

  @Override
  public final void onClick(View paramView)
  {
    Board localBoard = this.handler.activity.boardManager.getPageCache().getPage(this.message.getPageId());
    // If the page is not in the cache, nothing scrolls, but the event is still logged.
    if (localBoard != null)
      this.handler.activity.stickerPager.setCurrentItem(localBoard.getPosition(), true);
    this.handler.activity.logEventWithParams("notice", BoardActivity.newEventParams().with("type", "page"));
  }
}
