/*
 * Click listener for a banner about another board. It posts NotificationEvents.boardChange with
 * that board's id on the message bus and logs a "notice" event of type "other_board".
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.view.View;

import jp.co.seltarel.petaco.gcm.GcmMessage;
import jp.co.seltarel.petaco.util.NotificationEvents;

final class BoardActivity$24$3
  implements View.OnClickListener
{
  private BoardActivity$24 handler;
  private GcmMessage message;

  BoardActivity$24$3(BoardActivity$24 paramHandler, GcmMessage paramGcmMessage)
  {
    this.handler = paramHandler;
    this.message = paramGcmMessage;
  }

  @Override
  public final void onClick(View paramView)
  {
    // The board id is boxed to a Long as the event's data.
    this.handler.activity.messageBus.postEventWithData(NotificationEvents.boardChange, Long.valueOf(this.message.getBoardId()));
    this.handler.activity.logEventWithParams("notice", BoardActivity.newEventParams().with("type", "other_board"));
  }
}
