/*
 * Queued IO task that extends a page's UniqueStickerList with the recent stickers listed for the
 * manager's book and that page. It then publishes the list in the manager's stickersByPage map
 * under the page id.
 */
package jp.co.seltarel.petaco.manager;

import java.util.List;

import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.model.Sticker;
import jp.co.seltarel.petaco.model.UniqueStickerList;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;

class PageManager$6 extends IOTaskQueue$NamedRunnable {
    private PageManager manager;
    private Board page;
    private UniqueStickerList stickers;

    PageManager$6(PageManager manager, Board page, UniqueStickerList stickers) {
        this.manager = manager;
        this.page = page;
        this.stickers = stickers;
    }

    @Override
    public void run() {
        try {
            // Any failure while listing or adding is swallowed, so the map entry is still written
            // with whatever was gathered before the failure.
            List<Sticker> otherStickers = StickerAccess.listRecent(this.manager.bookId, this.page.getId());
            for (Sticker sticker : otherStickers) {
                this.stickers.addIfNew(sticker);
            }
        } catch (Exception e) {
        }
        // Runs after the try block, so the page always gets a map entry, even if listing failed.
        this.manager.stickersByPage.put(this.page.getId(), this.stickers);
    }
}
