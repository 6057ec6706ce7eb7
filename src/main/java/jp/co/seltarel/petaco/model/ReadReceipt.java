package jp.co.seltarel.petaco.model;

import org.json.JSONException;
import org.json.JSONObject;

import jp.co.seltarel.petaco.dao.ProfileAccess;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

/**
 * Read receipt of a room member: a Badge plus the time it was read up to.
 */
public final class ReadReceipt extends Badge {

	/** 既読日時 */
	private long readAt;

	/** 参加日時 */
	private long joinedAt;

	/** コンストラクタ */
	public ReadReceipt() {

		super();
		this.readAt = 0;
	}

	/**
	 * コンストラクタ
	 *
	 * @param source ソース
	 * @throws DataNotFoundException データが見つからない場合
	 * @throws DataTypeMismatchException データタイプが違う場合
	 */
	public ReadReceipt(CommonReadableObject source) throws DataNotFoundException, DataTypeMismatchException {

		super(source);
		// super(source) may already call updateFrom; since this override calls super.updateFrom
		// again, base fields may be parsed twice.
		this.updateFrom(source);
	}

	/**
	 * コンストラクタ
	 *
	 * @param object ソース
	 * @throws JSONException JSONでエラーった場合
	 */
	public ReadReceipt(JSONObject object) throws JSONException {

		// Only id and read_at are taken; both are required here and a missing key throws
		// JSONException. Other Badge fields keep their defaults.
		this.setId(object.getLong("id"));
		this.readAt = object.getLong("read_at");
		this.joinedAt = object.optLong("joined_at");
	}

	/**
	 * ソースから更新
	 * @param source ソース
	 * @throws DataNotFoundException データが見つからない場合
	 * @throws DataTypeMismatchException データタイプが違う場合
	 */
	@Override
	public final void updateFrom(CommonReadableObject source) throws DataNotFoundException, DataTypeMismatchException {

		super.updateFrom(source);

		// Without read_at the previous value is kept, which is 0 for a new receipt.
		if (source.hasKey("read_at")) {
			this.readAt = source.getLong("read_at");
		}
		if (source.hasKey("joined_at")) {
			this.joinedAt = source.getLong("joined_at");
		}
	}

	/**
	 * 既読日時の取得
	 * @return 既読日時
	 */
	public final long getReadAt() {
		return this.readAt;
	}

	public final void setReadAt(long readAt) {
		this.readAt = readAt;
	}

	/**
	 * When the member joined the board; 0 when unknown.
	 */
	public final long getJoinedAt() {
		return this.joinedAt;
	}

	/**
	 * The member's name from the stored profile; members are stored with their id only.
	 */
	public final String getUserName() {
		Badge profile = ProfileAccess.findById(getId());
		return profile != null ? profile.getName() : getName();
	}
}
