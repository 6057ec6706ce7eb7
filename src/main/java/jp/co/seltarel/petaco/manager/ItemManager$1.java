/*
 * Queued IO task that saves one Sticker2 through ItemStore2.save when run; the ItemManager
 * argument is not kept.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.ItemStore2;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class ItemManager$1 extends IOTaskQueue$NamedRunnable {
    private Sticker2 item;

    ItemManager$1(ItemManager manager, Sticker2 item) {
        this.item = item;
    }

    @Override
    public void run() {
        ItemStore2.save(this.item);
    }
}
