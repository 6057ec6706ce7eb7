/*
 * Handler for an incoming push message. It picks the click action for the banner by comparing the
 * message's board with the open one, then shows the banner through a$1.showBanner.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import de.keyboardsurfer.android.widget.crouton.a$1;

import jp.co.seltarel.petaco.gcm.GcmMessage;

final class BoardActivity$24 extends Handler
{
  final BoardActivity activity;

  BoardActivity$24(BoardActivity paramBoardActivity)
  {
    this.activity = paramBoardActivity;
  }

  @Override
  public final void handleMessage(Message paramMessage)
  {
    GcmMessage localGcmMessage = (GcmMessage)paramMessage.obj;
    // Stays null for a message on the open board that is neither a page notice nor carries a
    // sticker id, and for a message whose board id is NO_ID.
    View.OnClickListener localObject = null;
    if (localGcmMessage.getBoardId() == this.activity.boardManager.getBoardId())
    {
      // Page notices are tested before sticker ids, so a page notice that also carries a sticker
      // id scrolls to its page.
      if (localGcmMessage.isPageNotice())
        localObject = new BoardActivity$24$1(this, localGcmMessage);
      else if (localGcmMessage.getStickerId() != GcmMessage.NO_ID)
        localObject = new BoardActivity$24$2(this, localGcmMessage);
    }
    else if (localGcmMessage.getBoardId() != GcmMessage.NO_ID)
      localObject = new BoardActivity$24$3(this, localGcmMessage);
    // The banner is shown in every case, with a null listener when no case matched.
    a$1.showBanner(this.activity.activity, localGcmMessage, localObject);
  }
}
