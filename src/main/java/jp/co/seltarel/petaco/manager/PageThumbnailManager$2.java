/*
 * Allocates an ARGB_8888 bitmap the size of the view plus a canvas over it, then passes both to
 * drawThumbnail for the drawing step. A view that cannot be rendered ends the page's pending work
 * without drawing.
 */
package jp.co.seltarel.petaco.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import jp.co.seltarel.petaco.model.Board;

class PageThumbnailManager$2 implements Runnable {
    private boolean flag;
    private PageThumbnailManager manager;
    private Board page;
    private View view;

    PageThumbnailManager$2(PageThumbnailManager manager, View view, Board page, boolean flag) {
        this.manager = manager;
        this.view = view;
        this.page = page;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Before layout a view measures 0×0, and createBitmap rejects a zero width or height, so
        // those cases skip straight to finishPending.
        if (this.view != null && this.view.getWidth() != 0 && this.view.getHeight() != 0) {
            try {
                // Uses 4 bytes per pixel; for example, a 1080×1920 view needs 8,294,400 bytes,
                // which is why OutOfMemoryError is handled.
                Bitmap bitmap = Bitmap.createBitmap(this.view.getWidth(), this.view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                PageThumbnailManager.drawThumbnail(this.manager, this.page, this.view, canvas, bitmap, this.flag);
            } catch (Exception e) {
                PageThumbnailManager.finishPending(this.manager, this.page);
                PageThumbnailManager.reportException(this.manager, e);
            } catch (OutOfMemoryError oom) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. Both
                // failure paths call finishPending before reporting.
                PageThumbnailManager.finishPending(this.manager, this.page);
                PageThumbnailManager.reportThrowable(this.manager, oom);
            }
        } else {
            PageThumbnailManager.finishPending(this.manager, this.page);
        }
    }
}
