/*
 * Background task queued with IOTaskQueue.postBitmapWithCallback. It reads a page thumbnail bitmap
 * from ImageCache by its key and stores it in a LoadedImage that the paired callback reads
 * afterwards.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.graphics.Bitmap;

import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.manager.ImageCache;

class PageGridItemView$1 implements Runnable{
    PageGridItemView$1(PageGridItemView pagegriditemview, String s, LoadedImage loadedimage) {
        key = s;
        loader = loadedimage;
    }

    public void run() {
        Bitmap bitmap = ImageCache.getInstance().loadBitmap(this.key);
        this.loader.setBitmap(bitmap);
    }

    private String key;
    private LoadedImage loader;
}
