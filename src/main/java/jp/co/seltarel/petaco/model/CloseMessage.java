/*
 * Extends Banner with a closing message and a close type, both read from the same record after
 * Banner's constructor has run.
 */
package jp.co.seltarel.petaco.model;

import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

/**
 * 終了メッセージバナー
 */

public final class CloseMessage extends Banner {

	/** メッセージ */
	private String message;

	/** 種別 */
	private CloseType type;

	/**
	 * コンストラクタ
	 *
	 * @param source ソース
	 * @throws DataNotFoundException データが見つからない場合
	 * @throws DataTypeMismatchException データタイプが違う場合
	 */
	public CloseMessage(CommonReadableObject source) throws DataNotFoundException, DataTypeMismatchException {

		super(source);

		this.message = source.getStringOrDefault("message", null);
		// A missing type falls back to UNKNOWN's code, which fromCode maps back to UNKNOWN; an
		// unrecognised code ends there too.
		this.type = CloseType.fromCode(source.getIntOrDefault("type", CloseType.UNKNOWN.getCode()));
	}

	public final String getMessage() {
		return this.message;
	}

	public final CloseType getType() {
		return this.type;
	}
}
