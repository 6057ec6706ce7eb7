/*
 * Runs as a named job for the IO task queue. It counts arrivals for the current board through
 * StickerAccess and stores the result in the activity's clipBadgeCount.
 */
package jp.co.seltarel.petaco.ui.activity.board;

import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class BoardActivity$9 extends IOTaskQueue$NamedRunnable {
    private BoardActivity activity;

    BoardActivity$9(final BoardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.clipBadgeCount = StickerAccess.countArrivals(this.activity.boardManager.getBoardId());
    }
}
