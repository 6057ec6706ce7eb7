/*
 * Pairs each board theme id with its colour and cover drawable; fromId recovers the theme from a
 * stored id.
 */
package jp.co.seltarel.petaco.constants;

import jp.co.seltarel.petaco.R;

/**
 * Theme colour of a board (its cover). Ids run from 0 in declaration order, since the cover pager
 * uses them as positions.
 */
public enum PaletteColor {

	/**
	 * The colours are ARGB literals with alpha FF, so every theme colour is fully opaque.
	 */
	C_001(0, 0xFFFF8F00, R.drawable.cover_001),
	C_002(1, 0xFFE53935, R.drawable.cover_002),
	C_003(2, 0xFF43A047, R.drawable.cover_003),
	C_004(3, 0xFF1E88E5, R.drawable.cover_004),
	C_005(4, 0xFF8E24AA, R.drawable.cover_005),
	C_006(5, 0xFF6D4C41, R.drawable.cover_006);

	private final int id;
	private final int color;
	private final int drawableResId;

	private PaletteColor(int id, int color, int drawableResId) {
		this.id = id;
		this.color = color;
		this.drawableResId = drawableResId;
	}

	public final int getId() {
		return this.id;
	}

	/** the colour itself (ARGB), not a resource id */
	public final int getColor() {
		return this.color;
	}

	public final int getDrawableResId() {
		return this.drawableResId;
	}

	/**
	 * Unknown ids give C_001.
	 */
	public static PaletteColor fromId(int id) {
		for (PaletteColor color : values()) {
			if (color.id == id) {
				return color;
			}
		}
		// E.g. fromId(6) or fromId(-1) gives C_001, the first cover.
		return C_001;
	}
}
