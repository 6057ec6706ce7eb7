/*
 * Background task that saves one sticker through StickerAccess.save; the owner argument is
 * accepted but not kept.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class BoardManager$9$1 extends IOTaskQueue$NamedRunnable
{
    private Sticker sticker;

    BoardManager$9$1(final BoardManager2$21 owner, final Sticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public void run() {
        // 储存sticker
        StickerAccess.save(this.sticker);
    }
}
