/*
 * Grid cell for one page, showing its title, an unread badge, a remove button and a thumbnail,
 * with height set from a board aspect ratio. setPage fills the text and badge, then takes the
 * thumbnail from ImageCache at once when it is cached. Otherwise it queues a background load whose
 * callback applies the image only if the cell still holds the same page.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.manager.ImageCache;
import jp.co.seltarel.petaco.manager.PageThumbnailManager;
import jp.co.seltarel.petaco.model.Board;
import jp.co.seltarel.petaco.util.IOTaskQueue;

/**
 * グリッドで表示する、1ページに対応するビュー。
 * 
 */
public class PageGridItemView extends FrameLayout {
    private ImageView badge;
    private ImageView removeButton;
    ImageView thumbnail;
    private TextView titleText;
    /**
     * While set, setPage keeps the previous thumbnail instead of clearing it before the new image
     * arrives.
     */
    private boolean removeMode = false;
    Board page;

    private float aspectRatio;

    public PageGridItemView(final Context context) {
        super(context);
        inflate(context, R.layout.page_grid_item, this);

        badge = (ImageView) findViewById(R.id.page_grid_item_unread_badge);
        removeButton = (ImageView) findViewById(R.id.page_grid_item_remove_button);
        thumbnail = (ImageView) findViewById(R.id.page_grid_item_thumbview);
        titleText = (TextView) findViewById(R.id.page_grid_item_titleview);
    }

    public final void showRemoveButton() {
        removeMode = true;
        removeButton.setVisibility(View.VISIBLE);
    }

    public final void hideRemoveButton() {
        removeMode = false;
        removeButton.setVisibility(View.GONE);
    }

    public void setBoardSize(final int width, final int height) {
        // Stored as width divided by height; for example, 300 by 400 gives 0.75.
        aspectRatio = (float) width / (float) height;
    }

    public void setPage(final Board page) {
        this.page = page;

        // INVISIBLE, unlike GONE, keeps the badge's space in the layout.
        badge.setVisibility(this.page.getUnreadCount() > 0 ? View.VISIBLE : View.INVISIBLE);
        titleText.setText(this.page.getDisplayName());

        if (!removeMode) {
            thumbnail.setImageDrawable(null);
        }
        thumbnail.setBackgroundResource(2131296366);

        //background load
        final String key = PageThumbnailManager.getInstance().getThumbnailPath(this.page);
        
        if (ImageCache.getInstance().hasBitmap(key)) {
            final Bitmap bmp = ImageCache.getInstance().loadBitmap(key);  // キャッシュにある場合は同期で取り出す
            thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
            thumbnail.setImageDrawable(new BitmapDrawable(
                    AppGlobalApplication.getInstance().getResources(),
                    bmp));
        } else {
            final LoadedImage cache = new LoadedImage();
            // The page is captured so the callback can tell whether this cell was given another
            // page in the meantime.
            final Board currentPage = this.page;
            // The first runnable loads the bitmap into the shared LoadedImage, and the second
            // applies it to this cell.
            IOTaskQueue.getInstance().postBitmapWithCallback(
                    new PageGridItemView$1(this, key, cache),
                    new PageGridItemView$2(this, currentPage, cache)
            );
        }
    }

    public Board getPage() {
        return page;
    }

    public View getRemoveButton() {
        return removeButton;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        
        if (width > 0) {
            // Height follows width through the aspect ratio; for example, width 300 at ratio 0.75
            // measures a height of exactly 400. A zero width leaves the parent's height spec
            // unchanged.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
