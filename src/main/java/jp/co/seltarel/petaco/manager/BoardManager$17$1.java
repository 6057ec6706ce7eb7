/*
 * Continuation that runs after one page of fetched updates. It first passes the timestamp to a
 * manager step. A page of exactly 100 items is taken to mean more may remain, so fetchUpdates is
 * called again with the same callback and timestamp; any other size runs a closing manager step
 * and posts boardStickerFetchedAndUpdated.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.util.NotificationCenter;
import jp.co.seltarel.petaco.util.NotificationEvents;

/**
 * 取得结果为100件时继续取得，否则通知取得完成
 */
class BoardManager$17$1 implements Runnable
{
    private BoardManager2$5 owner;

    private CommonReadableArray response;

    private long timestamp;

    BoardManager$17$1(final BoardManager2$5 owner, final long timestamp, final CommonReadableArray response) {
        this.owner = owner;
        this.timestamp = timestamp;
        this.response = response;
    }

    @Override
    public void run() {
        BoardManager2.access$4500(this.owner.manager, this.timestamp);
        if (this.response.size() == 100) {
            this.owner.manager.fetchUpdates(this.owner.callback, this.timestamp);
        } else {
            BoardManager2.access$5100(this.owner.manager);
            //向notification center发送通告已更新
            NotificationCenter.getInstance().postEvent(NotificationEvents.boardStickerFetchedAndUpdated);
        }
    }
}
