/*
 * Runnable that calls deleteThumbnail for every page PageAccess.listPagesByBoard returns. The
 * stored id is passed to it as the board whose pages are listed.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.dao.PageAccess;
import jp.co.seltarel.petaco.model.Board;

class PageThumbnailManager$6 implements Runnable {
    private PageThumbnailManager manager;
    private long pageId;

    PageThumbnailManager$6(PageThumbnailManager manager, long pageId) {
        this.manager = manager;
        this.pageId = pageId;
    }

    @Override
    public void run() {
        for (Board page : PageAccess.listPagesByBoard(this.pageId)) {
            this.manager.deleteThumbnail(page);
        }
    }
}
