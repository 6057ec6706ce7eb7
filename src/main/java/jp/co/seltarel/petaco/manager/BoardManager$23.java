/*
 * Background task that saves a sticker through StickerAccess. When notify is true it then posts
 * boardStickerRedraw with that sticker. Finally it sends an empty message with what 0 to the
 * handler, if one was given.
 */
package jp.co.seltarel.petaco.manager;

import android.os.Handler;

import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/*
 * 保存sticker，需要时发送通知，并通知handler
 */
class BoardManager$23 extends IOTaskQueue$NamedRunnable
{
    private Handler handler;

    boolean notify;

    private Sticker sticker;

    BoardManager$23(final BoardManager2 boardManager2, final Sticker sticker, final boolean notify, final Handler handler) {
        this.sticker = sticker;
        this.notify = notify;
        this.handler = handler;
    }

    @Override
    public void run() {
        StickerAccess.save(this.sticker);
        if (this.notify) {
            NotificationCenter.getInstance().postEventWithData(NotificationEvents.boardStickerRedraw, this.sticker);
        }
        // The handler is optional, and null skips the signal. The message goes out after the save,
        // so its receiver runs once the sticker is stored.
        if (this.handler != null) {
            this.handler.sendEmptyMessage(0);
        }
    }
}
