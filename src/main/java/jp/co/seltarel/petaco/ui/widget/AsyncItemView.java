/*
 * Shows a sticker's full image, a sticker's list thumbnail, or a sticker pack's category image in
 * an ImageView. Built-in entries are shown at once from their own drawables. Other entries are
 * loaded by posting two runnables to IOTaskQueue: the first builds a BitmapDrawable from the
 * bitmap ImageCache returns for a file path and stores it in a LoadedImage, and the second sets
 * that drawable on the view. The view remembers the last item or pack it was given and shows a
 * finished load only if it still matches, so a late result for an earlier entry is dropped.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.manager.ImageCache;
import jp.co.seltarel.petaco.manager.ImageFileManager;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.util.IOTaskQueue;

public class AsyncItemView extends ImageView {
	
	private Context context = null;
    Sticker2 item = null;
	StickerPack itemsetCategory = null;

	public AsyncItemView(Context context) {
		super(context);
		this.context = context;
	}

	public AsyncItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AsyncItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}
	
	public void setItemResource(final Sticker2 item) {
		this.item = item;
		if (item == null) {
			// A null item clears the image and leaves item null, so any load still pending for the
			// previous item is ignored.
			this.setImageDrawable(null);
		} else if (item.isBuiltIn()) {
			applyDrawable(item, item.getDrawable2(context));
		} else {
			// アイテムイメージ
			String path = ImageFileManager.getInstance().getItemFilePath(item);
			// Carries the drawable from the loading runnable to the one that applies it; the
			// second runnable reads whatever the first stored.
			final LoadedImage loadedImage = new LoadedImage();
			IOTaskQueue.getInstance().postBitmapWithCallback(new Runnable() {
				public void run() {
					Drawable drawable = new BitmapDrawable(AppGlobalApplication.getInstance().getResources(), 
				            ImageCache.getInstance().loadBitmap(path));
					loadedImage.setDrawable(drawable);
				}
			}, new Runnable() {
				public void run() {
					// Identity check: if this was called with sticker A and then B before A's load
					// finished, A's callback sees that item is B and does nothing.
					if (item == AsyncItemView.this.item) {
						AsyncItemView.this.setImageDrawable(loadedImage.getDrawable());
					}
				}
			});
		}
	}

	public Sticker2 getItem() {
		return this.item;
	}
	
	public void setItemListResource(Sticker2 item) {
		// The item must not be null here, since isBuiltIn is called on it directly; this method
		// loads the thumbnail path rather than the full image path.
		this.item = item;
		if (item.isBuiltIn()) {
			applyDrawable(item, item.getListDrawable(context));
		} else {
			// アイテムサムネイル
			String path = ImageFileManager.getInstance().getItemThumbnailPath(item);
			final LoadedImage loadedImage = new LoadedImage();
			IOTaskQueue.getInstance().postBitmapWithCallback(new Runnable() {
				public void run() {
					Drawable drawable = new BitmapDrawable(AppGlobalApplication.getInstance().getResources(), 
				            ImageCache.getInstance().loadBitmap(path));
					loadedImage.setDrawable(drawable);
				}
			}, new Runnable() {
				public void run() {
					if (item == AsyncItemView.this.item) {
						AsyncItemView.this.setImageDrawable(loadedImage.getDrawable());
					}
				}
			});
		}
	}
	
	private void applyDrawable(Sticker2 item, Drawable drawable) {
		this.item = item;
		this.setImageDrawable(drawable);
	}
	
	
	public void setItemsetCategoryResource(final StickerPack itemsetCategory) {
		// Tracked apart from item, so a category result is checked only against the last pack and
		// a sticker result only against the last sticker.
		this.itemsetCategory = itemsetCategory;
		if (itemsetCategory.isBuiltIn()) {
			this.setImageDrawable(itemsetCategory.getDrawable3(context));
		} else {
			// カテゴリ画像
            final LoadedImage loadedImage = new LoadedImage();
			IOTaskQueue.getInstance().postBitmapWithCallback(new Runnable() {
				public void run() {
					AppGlobalApplication app = AppGlobalApplication.getInstance();
					Resources r = app.getResources();
					Bitmap bitmap = ImageCache.getInstance()
							.loadBitmap(ImageFileManager.getInstance().getCategoryFilePath(itemsetCategory));
					BitmapDrawable drawable = new BitmapDrawable(r, bitmap);
					loadedImage.setDrawable(drawable);
				}
			}, new Runnable() {
				public void run() {
					if (itemsetCategory == AsyncItemView.this.itemsetCategory) {
						AsyncItemView.this.setImageDrawable(loadedImage.getDrawable());
					}
				}
			});
		}
	}
	
}
