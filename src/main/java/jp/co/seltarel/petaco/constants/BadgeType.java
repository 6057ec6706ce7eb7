/*
 * Converts a user's stored "badge" string to its icon. Codes are the strings "1" to "7" and must
 * match exactly, so "01" or " 1" also falls back.
 */
package jp.co.seltarel.petaco.constants;

import jp.co.seltarel.petaco.R;

/**
 * Built-in user icons (a user's badge when badge_type is 0). The code is what is stored and sent as
 * "badge". Both icons must be bitmaps.
 */
public enum BadgeType {

	BADGE_01("1", R.drawable.badge_01),
	BADGE_02("2", R.drawable.badge_02),
	BADGE_03("3", R.drawable.badge_03),
	BADGE_04("4", R.drawable.badge_04),
	BADGE_05("5", R.drawable.badge_05),
	BADGE_06("6", R.drawable.badge_06),
	BADGE_07("7", R.drawable.badge_07);

	private final String code;
	private final int iconResId;

	private BadgeType(String code, int iconResId) {
		this.code = code;
		this.iconResId = iconResId;
	}

	public final String getCode() {
		return this.code;
	}

	public final int getIconResId() {
		return this.iconResId;
	}

	/** the same image, scaled down where it is shown */
	public final int getSmallIconResId() {
		return this.iconResId;
	}

	/**
	 * Unknown or null codes give BADGE_01, so a user always has an icon.
	 */
	public static BadgeType fromCode(String code) {
		for (BadgeType type : values()) {
			// equals is called on the constant's code, not on the argument, which is why a null
			// code reaches the fallback instead of throwing.
			if (type.code.equals(code)) {
				return type;
			}
		}
		return BADGE_01;
	}
}
