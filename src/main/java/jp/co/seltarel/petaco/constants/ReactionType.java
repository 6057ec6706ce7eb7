/*
 * Converts a stored int to a reaction and gives the reaction's icon.
 */
package jp.co.seltarel.petaco.constants;

import jp.co.seltarel.petaco.R;

/**
 * A member's reaction to a sticker. NONE means no reaction and has no icon; every other value is
 * offered in the reactions popup, in this order.
 */
public enum ReactionType {

	/**
	 * Icon 0 is no resource id, so NONE has nothing to draw and callers need to test for it before
	 * using the icon.
	 */
	NONE(0, 0),
	GOOD(1, R.drawable.reaction_good),
	FUNNY(2, R.drawable.reaction_funny),
	SURPRISED(3, R.drawable.reaction_surprised),
	SAD(4, R.drawable.reaction_sad);

	private final int value;
	private final int iconResId;

	private ReactionType(int value, int iconResId) {
		this.value = value;
		this.iconResId = iconResId;
	}

	public final int getValue() {
		return this.value;
	}

	public final int getIconResId() {
		return this.iconResId;
	}

	/**
	 * Unknown values give NONE.
	 */
	public static ReactionType fromValue(int value) {
		// E.g. fromValue(9) gives NONE, the same as no reaction.
		for (ReactionType type : values()) {
			if (type.value == value) {
				return type;
			}
		}
		return NONE;
	}
}
