/*
 * Click listener for a sticker notice banner. It looks up the push message's sticker, then acts on
 * it by type and logs a "notice" event of type "sticker".
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

import com.aviary.android.feather.headless.moa.a_2;

import jp.co.seltarel.petaco.constants.ContentFlag;
import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;

final class BoardActivity$24$2
  implements View.OnClickListener
{
  private BoardActivity$24 handler;
  private GcmMessage message;

  BoardActivity$24$2(BoardActivity$24 paramHandler, GcmMessage paramGcmMessage)
  {
    this.handler = paramHandler;
    this.message = paramGcmMessage;
  }

  @Override
  public final void onClick(View paramView)
  {
    // When the manager does not have the sticker, the click only logs.
    Sticker localSticker = this.handler.activity.boardManager.getSticker(this.message.getStickerId());
    if (localSticker != null)
    {
      // Schedule stickers open the screen from a_2.calendarIntent at the event time; all others scroll to their
      // page.
      if (localSticker.hasTypeFlag(ContentFlag.SCHEDULE))
      {
        // The event time and EntryRoute.PUSH go into the intent, and the forward transition
        // follows the start.
        this.handler.activity.startActivity(a_2.calendarIntent(this.handler.activity.activity, localSticker.getEventTimeMillis(), EntryRoute.PUSH));
        this.handler.activity.transitionForward();
      }
      else
      {
        Board localBoard = this.handler.activity.boardManager.getPageCache().getPage(localSticker.getPageId());
        // Scrolling needs both a cached page and a set position; a page whose position is unset is
        // left alone.
        if ((localBoard != null) && (!localBoard.isPositionUnset()))
          this.handler.activity.stickerPager.setCurrentItem(localBoard.getPosition(), true);
      }
    }
    this.handler.activity.logEventWithParams("notice", BoardActivity.newEventParams().with("type", "sticker"));
  }
}
