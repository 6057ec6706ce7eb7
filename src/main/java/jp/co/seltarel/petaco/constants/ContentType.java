/*
 * Each kind holds the exact set of ContentFlag bits it stands for, and fromFlags compares a stored
 * type with these sets by equality, not bit by bit.
 */
package jp.co.seltarel.petaco.constants;

/**
 * Sticker kind, read from the type flags. The order is the one the board's switch maps use.
 */
public enum ContentType {

	MEMO(ContentFlag.MEMO.getFlag()),
	IMAGE(ContentFlag.IMAGE.getFlag()),
	SCHEDULE(ContentFlag.SCHEDULE.getFlag()),
	/** a photographed schedule: an image that also has a date */
	CAPTURE(ContentFlag.IMAGE.getFlag() | ContentFlag.SCHEDULE.getFlag() | ContentFlag.CAPTURE.getFlag()),
	STAMP(ContentFlag.STAMP.getFlag()),
	/** a mini calendar, drawn from an image */
	CALENDAR(ContentFlag.IMAGE.getFlag() | ContentFlag.CALENDAR.getFlag()),
	UNKNOWN(-1);

	private final int flags;

	private ContentType(int flags) {
		this.flags = flags;
	}

	public final int getFlags() {
		return this.flags;
	}

	/**
	 * The INVISIBLE bit does not change the kind. Any other combination than the listed ones (a
	 * kind from a newer server, for example) gives UNKNOWN.
	 */
	public static ContentType fromFlags(int flags) {
		// E.g. 39 (32|4|2|1) loses INVISIBLE to become 7, CAPTURE; 32 alone becomes 0, a hidden
		// MEMO; 3 (IMAGE|SCHEDULE) matches no kind and gives UNKNOWN.
		int kindFlags = flags & ~ContentFlag.INVISIBLE.getFlag();
		for (ContentType type : values()) {
			if (type != UNKNOWN && type.flags == kindFlags) {
				return type;
			}
		}
		return UNKNOWN;
	}
}
