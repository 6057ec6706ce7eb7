/*
 * Maps the server's numeric close codes to constants, with UNKNOWN as the catch-all.
 */
package jp.co.seltarel.petaco.model;

public enum CloseType {

	PRE_CLOSE(1),
	CLOSE(2),
	UNKNOWN(99999);

	private int code;

	/**
	 * コンストラクタ
	 * @param code コード
	 */
	private CloseType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return this.code;
	}

	/**
	 * コードから定数の生成
	 * @param code コード
	 * @return CloseType
	 */
	public static CloseType fromCode(int code) {

		// Example: fromCode(2) returns CLOSE, while fromCode(3) matches no constant and returns
		// the initial UNKNOWN.
		CloseType retval = CloseType.UNKNOWN;

		for (CloseType type : CloseType.values()) {
			if (type.code == code) {
				retval = type;
				break;
			}
		}

		return retval;
	}
}
