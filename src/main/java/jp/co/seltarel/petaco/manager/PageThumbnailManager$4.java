/*
 * Scales the rendered page bitmap by 0.3F and writes it as a PNG to the page's thumbnail path. It
 * then evicts that path from ImageCache, and when flag is false it records the page revision the
 * thumbnail came from. finishPending runs last in every outcome.
 */
package jp.co.seltarel.petaco.manager;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

import jp.co.seltarel.petaco.dao.PageAccess;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.util.MediaFiles;

class PageThumbnailManager$4 implements Runnable {
    private Bitmap bitmap;
    private boolean flag;
    private PageThumbnailManager manager;
    private Board page;

    PageThumbnailManager$4(PageThumbnailManager manager, Bitmap bitmap, Board page, boolean flag) {
        this.manager = manager;
        this.bitmap = bitmap;
        this.page = page;
        this.flag = flag;
    }

    @Override
    public void run() {
        // The output stream cannot be opened if the thumbnail directory is missing, so the
        // directory is made first.
        MediaFiles.ensureDirectory(this.manager.getThumbnailDir());
        try {
            Bitmap thumb = PageThumbnailManager.scaleBitmap(this.manager, this.bitmap, 0.3F);
            FileOutputStream out = new FileOutputStream(this.manager.getThumbnailPath(this.page));
            thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The file on disk has just changed, so the cached bitmap for that path is dropped and
            // the next load reads the new image.
            ImageCache.getInstance().removeBitmap(this.manager.getThumbnailPath(this.page));
            if (!this.flag) {
                // Copying updatedAt into thumbnailCreatedAt and saving the page ties the stored
                // thumbnail to the page revision it was drawn from.
                this.page.setThumbnailCreatedAt(this.page.getUpdatedAt());
                PageAccess.savePage(this.page);
            }
        } catch (Exception e) {
            PageThumbnailManager.reportException(this.manager, e);
        } catch (OutOfMemoryError oom) {
            PageThumbnailManager.reportThrowable(this.manager, oom);
        }
        // Runs on success as well as failure, so every completion goes through finishPending.
        PageThumbnailManager.finishPending(this.manager, this.page);
    }
}
