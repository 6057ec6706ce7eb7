/*
 * Fills a pager of sticker grids, five columns by three rows per page, on top of
 * ItemGridPagerAdapter. Each page's sticker pack is looked up from its first sticker. A pack that
 * is enabled but unavailable gets an overlay showing its notice or a fallback string. Item width
 * divides the display width, less twice a padding dimension, into five columns, with a spacing
 * dimension as the left and top margin and no right or bottom margin.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.Notice;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.sticker.ItemSyncManager;
import jp.co.seltarel.petaco.ui.widget.drawer.OnStampSelectedListener;
import jp.co.seltarel.petaco.util.StringChecks;

import java.util.List;

/**
 * パック切り替えドロワーでの表示用アダプター
 * 
 */
public final class StickerGridPagerAdapter extends ItemGridPagerAdapter {
	/**
	 * Read once in the constructor and used as both the left and the top margin.
	 */
	private final int spacing;

	/**
	 * @param context
	 * @param pages
	 * @param listener
	 */
	public StickerGridPagerAdapter(Context context, List<List<Sticker2>> pages,
			OnStampSelectedListener listener) {
		super(context, pages, listener);
		spacing = context.getResources().getDimensionPixelSize(2131361918);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.support.v4.view.PagerAdapter#instantiateItem(android.view.ViewGroup, int)
	 */
	@Override
	public final Object instantiateItem(ViewGroup container, int position) {
		View v = (View) super.instantiateItem(container, position);
		// Each page must hold at least one sticker; the first sticker's set id selects the pack
		// for the whole page.
		long set = pages.get(position).get(0).getItemsetId();
		StickerPack stickerPack = ItemManager.getInstance().getItemSet(set);

		// Only packs that are enabled yet unavailable get the overlay; other pages are returned as
		// the base class built them.
		if (stickerPack.isEnabled() && !stickerPack.isAvailable()) {
			v.findViewById(R.id.disable_box).setVisibility(View.VISIBLE);
			Notice notice = ItemSyncManager.getInstance().findByItemId(stickerPack.getId());
			String text = null;
			// The notice's description is shown when it exists and is not blank; otherwise a fixed
			// resource string is used.
			if (notice == null || StringChecks.isNullOrBlankText(notice.getDescription())) {
				text = context.getResources().getString(2131493283);
			} else {
				text = notice.getDescription();
			}
			((TextView) v.findViewById(R.id.disable_problem)).setText(text);
		}

		return v;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.seltarel.petaco.ui.widget.ItemGridPagerAdapter#computeItemWidth()
	 */
	@Override
	protected final int computeItemWidth() {
		int lpad = context.getResources().getDimensionPixelSize(2131361940);
		// Both side paddings are taken off the display width before dividing by five, e.g. (1080 −
		// 2 × 20) / 5 = 208 px. Integer division drops any remainder.
		return (ImageEditorLauncher.getDisplayWidth(context) - (lpad << 1)) / 5;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.seltarel.petaco.ui.widget.ItemGridPagerAdapter#getItemHeight()
	 */
	@Override
	protected final int getItemHeight() {
		return context.getResources().getDimensionPixelSize(2131361905);
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.seltarel.petaco.ui.widget.ItemGridPagerAdapter#getLayoutResource()
	 */
	@Override
	public final int getLayoutResource() {
		return 2130903195;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.seltarel.petaco.ui.widget.ItemGridPagerAdapter#getColumnCount()
	 */
	@Override
	public final int getColumnCount() {
		return 5;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.seltarel.petaco.ui.widget.ItemGridPagerAdapter#getRowCount()
	 */
	@Override
	public final int getRowCount() {
		return 3;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.seltarel.petaco.ui.widget.ItemGridPagerAdapter#getLeftMargin()
	 */
	@Override
	public final int getLeftMargin() {
		return spacing;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see jp.co.seltarel.petaco.ui.widget.ItemGridPagerAdapter#getTopMargin()
	 */
	@Override
	public final int getTopMargin() {
		return spacing;
	}

	@Override
	public final int getRightMargin() {
		return 0;
	}

	@Override
	public final int getBottomMargin() {
		return 0;
	}
}
