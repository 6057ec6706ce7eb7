/*
 * Converts a stored int to a status by exact value; fromValue also accepts 4 and 5, returning
 * CHECK and COMPLETE.
 */
package jp.co.seltarel.petaco.constants;

/**
 * Arrival status of a sticker (column arrival_status). CHECK and COMPLETE are only used as actions
 * on a sticker and are never stored.
 */
public enum PostStatus {

	NONE(0),
	NEW(1),
	UPDATED(2),
	COMMENT_UPDATED(3),
	CHECK(4),
	COMPLETE(5);

	private final int value;

	private PostStatus(int value) {
		this.value = value;
	}

	public final int getValue() {
		return this.value;
	}

	/**
	 * Unknown values give NONE.
	 */
	public static PostStatus fromValue(int value) {
		for (PostStatus status : values()) {
			if (status.value == value) {
				return status;
			}
		}
		return NONE;
	}
}
