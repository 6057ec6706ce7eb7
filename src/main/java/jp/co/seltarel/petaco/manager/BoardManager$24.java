/*
 * Background task that loads a sticker by the owner's board id and the stored sticker id. It sets
 * the sticker's arrival status and saves it only when the status differs, then posts
 * scheduleArrival with the sticker when notify is true.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/**
 * 更新sticker的到着status并保存，需要时发送通知
 */
class BoardManager$24 extends IOTaskQueue$NamedRunnable
{
    private long id;

    private boolean notify;

    private PostStatus status;

    private BoardManager2 owner;

    BoardManager$24(final BoardManager2 owner, final long id, final PostStatus status, final boolean notify) {
        this.owner = owner;
        this.id = id;
        this.status = status;
        this.notify = notify;
    }

    @Override
    public void run() {
        final Sticker findByBoardAndId = StickerAccess.findByBoardAndId(this.owner.getBoardId(), this.id);
        // An unchanged status skips the save, but the notification below still depends only on
        // notify, not on whether anything changed.
        if (findByBoardAndId.getArrivalStatus() != this.status) {
            findByBoardAndId.setArrivalStatus(this.status);
            StickerAccess.save(findByBoardAndId);
        }
        if (this.notify) {
            NotificationCenter.getInstance().postEventWithData(NotificationEvents.scheduleArrival, findByBoardAndId);
        }
    }
}
