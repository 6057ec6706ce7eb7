/*
 * Each ring entry carries its id, icon and label; fromId recovers the entry from a received
 * "plus_menu_type", and fromIndex gives the entry at a ring position.
 */
package jp.co.seltarel.petaco.constants;

import jp.co.seltarel.petaco.R;

/**
 * Items of the board's plus menu, in the order they stand on the ring. The id is passed to the
 * editors as "plus_menu_type".
 */
public enum MenuItem2 {

	MENU_MEMO(0, R.drawable.plus_menu_memo, R.string.plus_menu_memo),
	MENU_SCHEDULE(1, R.drawable.plus_menu_schedule, R.string.plus_menu_schedule),
	MENU_STAMP(2, R.drawable.plus_menu_stamp, R.string.plus_menu_stamp),
	MENU_CAMERA(3, R.drawable.plus_menu_camera, R.string.plus_menu_camera),
	MENU_GALERY(4, R.drawable.plus_menu_gallery, R.string.plus_menu_gallery);

	private final int id;
	private final int iconResId;
	private final int titleResId;

	private MenuItem2(int id, int iconResId, int titleResId) {
		this.id = id;
		this.iconResId = iconResId;
		this.titleResId = titleResId;
	}

	public final int getId() {
		return this.id;
	}

	public final int getIconResId() {
		return this.iconResId;
	}

	public final int getTitleResId() {
		return this.titleResId;
	}

	/**
	 * Unknown ids (an editor opened without the extra gives -1) give MENU_MEMO.
	 */
	public static MenuItem2 fromId(int id) {
		for (MenuItem2 item : values()) {
			if (item.id == id) {
				return item;
			}
		}
		// E.g. fromId(-1) or fromId(7) gives MENU_MEMO.
		return MENU_MEMO;
	}

	public static MenuItem2 fromIndex(int index) {
		// No fallback here: an index outside 0 to 4 throws ArrayIndexOutOfBoundsException. Since
		// ids equal positions, fromIndex(i) and fromId(i) agree for 0 to 4.
		return values()[index];
	}
}
