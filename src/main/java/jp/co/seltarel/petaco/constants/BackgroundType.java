/*
 * Each constant carries what a page background needs: the icon and title shown in the picker, the
 * asset image drawn on the page, and the highlighted flag. fromId turns a stored id back into a
 * constant.
 */
package jp.co.seltarel.petaco.constants;

import jp.co.seltarel.petaco.R;

/**
 * Page background. Ids run from 0 in declaration order, since the edit dialog uses them as spinner
 * positions. Highlighted backgrounds are the dark ones, which take light text.
 */
public enum BackgroundType {

	BG_001(0, R.drawable.background_icon_001, R.string.background_title_001, "backgrounds/bg_001.png", false),
	BG_002(1, R.drawable.background_icon_002, R.string.background_title_002, "backgrounds/bg_002.png", false),
	BG_003(2, R.drawable.background_icon_003, R.string.background_title_003, "backgrounds/bg_003.png", true),
	/**
	 * A new background must go last with the next id, 4, so that ids keep matching positions.
	 */
	BG_004(3, R.drawable.background_icon_004, R.string.background_title_004, "backgrounds/bg_004.png", true);

	private final int id;
	private final int iconResId;
	private final int titleResId;
	private final String assetPath;
	private final boolean highlighted;

	private BackgroundType(int id, int iconResId, int titleResId, String assetPath, boolean highlighted) {
		this.id = id;
		this.iconResId = iconResId;
		this.titleResId = titleResId;
		this.assetPath = assetPath;
		this.highlighted = highlighted;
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

	/** the tiled image of the page, under assets */
	public final String getAssetPath() {
		return this.assetPath;
	}

	public final boolean isHighlighted() {
		return this.highlighted;
	}

	/**
	 * Unknown ids give BG_001.
	 */
	public static BackgroundType fromId(int id) {
		for (BackgroundType type : values()) {
			if (type.id == id) {
				return type;
			}
		}
		// For example fromId(-1) or fromId(9) gives BG_001, so a stored value outside 0 to 3 still
		// draws a page.
		return BG_001;
	}
}
