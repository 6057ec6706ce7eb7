/*
 * Converts the stored int to a kind: 1 is MEMO, 2 is STAMP, and fromValue returns null for
 * anything else, which callers must handle.
 */
package jp.co.seltarel.petaco.constants;

/**
 * Kind of an item set (its "type", column is_type): memo papers or stamps.
 */
public enum ItemKind {

	MEMO(1),
	STAMP(2);

	private final int value;

	private ItemKind(int value) {
		this.value = value;
	}

	/**
	 * Unknown values give null, which matches no kind.
	 */
	public static ItemKind fromValue(int value) {
		for (ItemKind kind : values()) {
			if (kind.value == value) {
				return kind;
			}
		}
		return null;
	}
}
