/*
 * Callback that applies the thumbnail loaded in the background to a grid item. It acts only if the
 * item's page is still the one the load began for, so a late result from an earlier setPage call
 * is dropped. A loaded bitmap is stretched to fill the image view, and a null bitmap falls back to
 * a fixed drawable centred with FIT_CENTER.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.graphics.drawable.BitmapDrawable;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.imageloader.LoadedImage;
import jp.co.seltarel.petaco.model.Board;

class PageGridItemView$2 implements Runnable
{
    public void run()
    {
        if (view.page == page)
            if (loader.getBitmap() != null)
            {
                BitmapDrawable bitmapdrawable = new BitmapDrawable(AppGlobalApplication.getInstance().getResources(), loader.getBitmap());
                view.thumbnail.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
                view.thumbnail.setImageDrawable(bitmapdrawable);
            } else
            {
                view.thumbnail.setScaleType(android.widget.ImageView.ScaleType.FIT_CENTER);
                view.thumbnail.setImageResource(0x7f020154);
            }
    }

    private Board page;
    private LoadedImage loader;
    private PageGridItemView view;

    PageGridItemView$2(PageGridItemView pagegriditemview, Board board, LoadedImage loadedimage)
    {
        view = pagegriditemview;
        page = board;
        loader = loadedimage;
    }
}
