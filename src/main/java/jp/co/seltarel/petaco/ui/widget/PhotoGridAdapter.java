/*
 * Lays out stickers as pages of grids with 3 columns, 2 rows and no outer margins. Each item view
 * is wrapped in a FrameLayout that stacks a marker image over its top-right corner. The marker
 * shows a centered cover when the item's set is unavailable, a selected badge for the chosen item,
 * or a new badge. Clicking an item of an available set calls selectItem, which walks every cached
 * page view to clear the old badge and draw the new one without rebuilding the pages.
 */
package jp.co.seltarel.petaco.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.GridLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.aviary.android.feather.headless.moa.a_2;

import java.util.List;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.model.Sticker2;

/** スタンプ選択ページングアダプター */
public final class PhotoGridAdapter extends ItemGridPagerAdapter {

	/** 選択アイテムのID */
	private long selectedItemId;

	/** 直前に選択されていたアイテムのID */
	private long previousItemId;

	/**
	 * Does nothing if selectedId is already selected. Otherwise the old id becomes previousItemId,
	 * so the loop below knows which marker to clear.
	 */
	public final void selectItem(final long selectedId) {
		if (selectedItemId != selectedId) {
			previousItemId = selectedItemId;
			selectedItemId = selectedId;

			for (int i = 0; i < pageViews.size(); i++) {
				// pageViews is keyed by page position, so keyAt gives the position stored at index
				// i.
				int position = pageViews.keyAt(i);
				List<View> views = pageViews.get(position);
				for (View view : views) {
					Sticker2 item = (Sticker2) view.getTag();
					if (item.getId() == previousItemId) {
						ImageView imageView = (ImageView) view.findViewById(R.id.new_marker);
						imageView.setImageDrawable(null);
					} else if (item.getId() == selectedItemId) {
						ImageView imageView = (ImageView) view.findViewById(R.id.new_marker);
						imageView.setImageResource(R.drawable.item_btn_use_on);
						((FrameLayout.LayoutParams) imageView.getLayoutParams()).gravity = Gravity.TOP | Gravity.RIGHT;
					}
				}
			}
		}
	}

	/**
	 * Constructor
     */
    public PhotoGridAdapter(final Context context,
							final List<List<Sticker2>> views) {
		super(context, views);
		this.horizontalSpacing = 0;
		this.verticalSpacing = 0;
	}

	/** the horizontal spacing of the item */
	private final int horizontalSpacing;
	
	/** the vertical spacing of the item */
	private final int verticalSpacing;

	@Override
	protected final int computeItemWidth() {
		Resources res = context.getResources();
		// Shifting left by one doubles each dimension, counting both sides.
		int padding = res.getDimensionPixelSize(R.dimen.spacing_standard) << 1;
		int column = res.getDimensionPixelSize(R.dimen.photo_grid_gutter) << 1;
		// Example: a 1080 px display with 16 px standard spacing and an 8 px gutter gives (1080 -
		// 32 - 16) / 3 = 344 px per column; integer division drops any remainder.
		return (a_2.displayWidth(context)
				- padding - column) / getColumnCount();
	}
	
	@Override
	protected final int getItemHeight() {
		return context.getResources().getDimensionPixelSize(R.dimen.photo_grid_item_height);
	}

	/**
	 * Create a item view.
	 * @param item - the item which this item view represents
	 * @return created item view
	 */
	@Override
    protected final View createItemView(final Sticker2 item) {
		View view = super.createItemView(item);
		FrameLayout parent = new FrameLayout(context);
		// The wrapper takes over the grid layout params, so it fills the grid cell the item view
		// was given.
		parent.setLayoutParams((GridLayout.LayoutParams) view.getLayoutParams());
		int margin = context.getResources().getDimensionPixelSize(R.dimen.item_grid_item_margin);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		lp.setMargins(margin, margin, margin, margin);
		parent.addView(view, lp);
		ImageView newIcon = new ImageView(context);
		newIcon.setId(R.id.new_marker);
		FrameLayout.LayoutParams newIconLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		newIconLp.gravity = Gravity.TOP | Gravity.RIGHT;

		// The order sets precedence: an unavailable set's cover wins over the selected badge,
		// which wins over the new badge. If none applies, the marker stays empty.
		if (!ItemManager.getInstance()
				.getItemSet(item.getItemsetId()).isAvailable()) {
			newIcon.setImageResource(R.drawable.item_off_cover);
			newIconLp.gravity = Gravity.CENTER;
		} else if (item.getId() == selectedItemId) {
			newIcon.setImageResource(R.drawable.item_btn_use_on);
		} else if (item.isNew()) {
			newIcon.setImageResource(R.drawable.item_btn_new);
		}

		parent.addView(newIcon, newIconLp);
		return parent;
	}

	@Override
	public final int getColumnCount() {
		return 3;
	}

	@Override
	public final int getRowCount() {
		return 2;
	}

	@Override
	public final int getLayoutResource() {
		return R.layout.card_item_grid;
	}

	@Override
	public final int getTopMargin() {
		return 0;
	}

	@Override
	public final int getBottomMargin() {
		return 0;
	}

	@Override
	public final int getLeftMargin() {
		return 0;
	}

	@Override
	public final int getRightMargin() {
		return 0;
	}

	@Override
	protected final void onItemClick(final Sticker2 item,
			final View itemView) {
		super.onItemClick(item, itemView);
		// Only items of an available item set can be selected.
		if (ItemManager.getInstance().getItemSet(item.getItemsetId()).isAvailable()) {
			selectItem(item.getId());
		}
	}
}
