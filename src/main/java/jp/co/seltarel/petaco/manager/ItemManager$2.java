/*
 * Queued IO task that saves one StickerPack through ItemsetStore.save when run, using the pack as
 * it is at run time.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.ItemsetStore;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class ItemManager$2 extends IOTaskQueue$NamedRunnable {
    private StickerPack itemSet;

    ItemManager$2(StickerPack itemSet) {
        this.itemSet = itemSet;
    }

    @Override
    public void run() {
        ItemsetStore.save(this.itemSet);
    }
}
