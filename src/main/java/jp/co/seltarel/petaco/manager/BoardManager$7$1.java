/*
 * Background task that saves one sticker through StickerAccess.save; the owner argument is
 * accepted but not kept.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class BoardManager$7$1 extends IOTaskQueue$NamedRunnable {
    private Sticker sticker;

    BoardManager$7$1(BoardManager2$19 owner, final Sticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public void run() {
        StickerAccess.save(this.sticker);
    }

}
