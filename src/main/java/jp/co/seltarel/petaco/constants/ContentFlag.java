/*
 * Every value except MEMO is a separate power of two, so flags combine with | and are tested with
 * &; ContentType builds its kinds from them.
 */
package jp.co.seltarel.petaco.constants;

/**
 * Bits of a sticker's type (column s_type). MEMO is no bit at all: a plain memo has type 0, so it
 * is compared by equality, never with hasTypeFlag.
 */
public enum ContentFlag {

	MEMO(0),
	IMAGE(1),
	SCHEDULE(2),
	CAPTURE(4),
	STAMP(8),
	CALENDAR(16),
	/** a sticker kept off the board (hidden schedule) */
	INVISIBLE(32);

	private final int flag;

	private ContentFlag(int flag) {
		this.flag = flag;
	}

	public final int getFlag() {
		return this.flag;
	}
}
