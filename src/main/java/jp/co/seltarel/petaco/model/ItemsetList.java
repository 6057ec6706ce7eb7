/*
 * Groups sticker packs in insertion order, starting with the pack given to the constructor. The
 * first-item accessors describe the whole group through that first pack.
 */
package jp.co.seltarel.petaco.model;

import java.util.ArrayList;
import java.util.List;

/**
 * スタンプ一覧
 *
 */

public final class ItemsetList {

	private List<StickerPack> items;

	/**
	 * コンストラクタ
	 * @param stickerPack スタンプパック
	 */
	public ItemsetList(StickerPack stickerPack) {
		this.items = new ArrayList<StickerPack>();
		this.addItem(stickerPack);
	}

	public void addItem(StickerPack stickerPack) {
		this.items.add(stickerPack);
	}

	/**
	 * hasMemoItem()がtrueのスタンプパックがあるかどうか判定
	 * @return 該当するスタンプパックがあれば、true
	 */
	public boolean hasUnlockedItem() {
		// True when at least one pack's hasMemoItem is true; the loop checks every pack and does
		// not stop early.
		boolean retval = false;
		for (StickerPack stickerPack : this.items) {
			if (stickerPack.hasMemoItem()) {
				retval = true;
			}
		}
		return retval;
	}

	public List<StickerPack> getItems() {
		return this.items;
	}

	public int indexOfItem(StickerPack item) {
		return this.items.indexOf(item);
	}

	public int getFirstItemCode() {
		return this.getFirstItem().getCategoryId();
	}

	public String getFirstItemText(String languageTag) {
		return this.getFirstItem().getLocalizedCategoryName(languageTag);
	}

	public StickerPack getFirstItem() {
		// Index 0 exists because the constructor adds a pack, unless a caller removes it through
		// the live list that getItems returns.
		return this.items.get(0);
	}

	public int getItemCount() {
		return this.items.size();
	}
}
