/*
 * Runnable that starts a thumbnail capture by passing the page, its container view and the
 * animated flag to PageThumbnailManager.captureThumbnail. Wrapping the call lets it be posted and
 * run later.
 */
package jp.co.seltarel.petaco.manager;

import android.view.ViewGroup;

import jp.co.seltarel.petaco.model.Board;

class PageThumbnailManager$1 implements Runnable {
    private boolean animated;
    private ViewGroup container;
    private PageThumbnailManager manager;
    private Board page;

    PageThumbnailManager$1(PageThumbnailManager manager, Board page, ViewGroup container, boolean animated) {
        this.manager = manager;
        this.page = page;
        this.container = container;
        this.animated = animated;
    }

    @Override
    public void run() {
        PageThumbnailManager.captureThumbnail(this.manager, this.page, this.container, this.animated);
    }
}
