/*
 * Renders the page's view into the given canvas, which draws into the given bitmap, then passes
 * that bitmap and the flag to saveThumbnail. Any Exception or OutOfMemoryError ends the page's
 * pending work through finishPending and is reported through the manager.
 */
package jp.co.seltarel.petaco.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.ui.activity.board.BoardPagerAdapter;

class PageThumbnailManager$3 implements Runnable {
    private Bitmap bitmap;
    private Canvas canvas;
    private boolean flag;
    private PageThumbnailManager manager;
    private Board page;
    private View view;

    PageThumbnailManager$3(PageThumbnailManager manager, View view, Board page, Canvas canvas, Bitmap bitmap, boolean flag) {
        this.manager = manager;
        this.view = view;
        this.page = page;
        this.canvas = canvas;
        this.bitmap = bitmap;
        this.flag = flag;
    }

    @Override
    public void run() {
        // A null view skips drawing and saving.
        if (this.view != null) {
            try {
                // Page decorations are hidden only while the view is drawn into the thumbnail canvas.
                BoardPagerAdapter.hidePageChrome((FrameLayout) this.view, this.page, true);
                // The canvas is backed by the bitmap, so drawing the view tree here is what puts
                // the page's pixels into the bitmap that is saved.
                this.view.draw(this.canvas);
                BoardPagerAdapter.showPageChrome((FrameLayout) this.view, this.page, true);
                // Called only after the chrome is shown again.
                PageThumbnailManager.saveThumbnail(this.manager, this.page, this.bitmap, this.flag);
            } catch (Exception e) {
                PageThumbnailManager.finishPending(this.manager, this.page);
                PageThumbnailManager.reportException(this.manager, e);
            } catch (OutOfMemoryError oom) {
                PageThumbnailManager.finishPending(this.manager, this.page);
                PageThumbnailManager.reportThrowable(this.manager, oom);
            }
        }
    }
}
