/*
 * Runnable that deletes one page's thumbnail file through the manager's removeThumbnailFile, so
 * the deletion can be posted elsewhere.
 */
package jp.co.seltarel.petaco.manager;

import jp.co.seltarel.petaco.model.Board;

class PageThumbnailManager$5 implements Runnable {
    private PageThumbnailManager manager;
    private Board page;

    PageThumbnailManager$5(PageThumbnailManager manager, Board page) {
        this.manager = manager;
        this.page = page;
    }

    @Override
    public void run() {
        this.manager.removeThumbnailFile(this.page);
    }
}
