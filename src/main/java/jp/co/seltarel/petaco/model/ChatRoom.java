/*
 * Models a chat room that is built from server records and kept in step with them. updateFrom
 * compares each key a record carries against the stored field, overwrites only the fields that
 * differ, and reports whether anything changed, so callers can skip a refresh when it returns
 * false. The meta JSON object is shared state: getCover and setCover read and write its "cover"
 * entry, and the next updateFrom compares the whole object against the record's meta. Members are
 * held as a map of read receipts, which toJsonMembers serialises, and the since timestamps are
 * plain values that callers set and read.
 */
package jp.co.seltarel.petaco.model;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.PaletteColor;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ChatRoom {

	/** サーバID */
	private long id = 0;

	/** ルーム名 */
	private String name = "";

	/** ステータス */
	private int status;

	/** メタ情報 */
	private JSONObject meta = new JSONObject();

	/** 未読件数 */
	private int unreadCount = 0;

	/** メンバー一覧 */
	private Map<Long, ReadReceipt> members = new HashMap<Long, ReadReceipt>();

	/** 作成日時 */
	private long createdAt = 0;

	/** 更新日時 */
	private long updatedAt = 0;

	/** プッシュ通知 */
	private boolean pushAlert = true;

	/** 最終確認日時 */
	private long since = 0;

	/** 削除処理用日時 */
	private long stickersSince = 0L;

	/** 削除処理用日時 */
	private long pagesSince = 0L;

	/** 削除処理用日時 */
	private long membersSince = 0L;

	/**
	 * コンストラクタ
	 */
	public ChatRoom() {

		// do nothing.
	}

	/**
	 * コンストラクタ
	 *
	 * @param source ソース
	 * @throws DataNotFoundException データが見つからない場合
	 * @throws DataTypeMismatchException データタイプが違う場合
	 * @throws JSONException JSONでエラーった場合
	 */
	public ChatRoom(CommonReadableObject source) throws DataNotFoundException, DataTypeMismatchException, JSONException {

		// Starts from the declared defaults, so this first updateFrom reports true whenever the
		// record carries a value that differs from them, such as any non-empty name.
		this();
		this.updateFrom(source);
	}

	/**
	 * ソースとの相違を検知して更新
	 * @param source 更新元
	 * @return 更新があればtrue
	 * @throws DataNotFoundException データが見つからない場合
	 * @throws DataTypeMismatchException データタイプが違う場合
	 * @throws JSONException JSONでエラーった場合
	 */
	public final boolean updateFrom(CommonReadableObject source) throws DataNotFoundException, DataTypeMismatchException, JSONException {

		JSONObject tmpMeta;
		// Any branch below can set this, and one changed key is enough for a true result. A type
		// error stops reading at that key and propagates, with the fields before it already
		// overwritten.
		boolean refresh = false;

		// Only id, name, updated_at, unread_count, push_alert and meta are compared here;
		// createdAt, status and members change only through their setters.
		if (source.hasKey("id") && source.getInt("id") != this.id) {
			this.id = source.getInt("id");
			refresh = true;
		}

		if (source.hasKey("name") && !source.getString("name").equals(this.name)) {
			this.name = source.getString("name");
			refresh = true;
		}

		if (source.hasKey("updated_at") && source.getLong("updated_at") != this.updatedAt) {
			this.updatedAt = source.getLong("updated_at");
			refresh = true;
		}

		// Example: with a stored unreadCount of 0, a record with unread_count 3 sets 3 and makes
		// the method return true, while a record repeating 0 leaves refresh as it was.
		if (source.hasKey("unread_count") && source.getInt("unread_count") != this.unreadCount) {
			this.unreadCount = source.getInt("unread_count");
			refresh = true;
		}

		if (source.hasKey("push_alert") && source.getBoolean("push_alert") != this.pushAlert) {
			this.pushAlert = source.getBoolean("push_alert");
			refresh = true;
		}

		// The record holds meta as a JSON string, which is parsed here. A JSON null meta becomes
		// an empty object, so clearing meta on the server reports a change for a room that had
		// entries.
		if (source.hasKey("meta")) {

			if (!source.isNull("meta")) {
				tmpMeta = new JSONObject(source.getString("meta"));
			} else {
				tmpMeta = new JSONObject();
			}

			// JSONObject does not override equals, so the serialised forms are compared instead.
			// Only meta whose content differs reports a refresh.
			if (!this.meta.toString().equals(tmpMeta.toString())) {
				this.meta = tmpMeta;
				refresh = true;
			}
		}

		return refresh;
	}

	/**
	 * Most stickers one fetch returns; a fetch that returns this many may have more.
	 */
	public static int getMaxPerFetch() {
		return 100;
	}

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final JSONObject getMeta() {
		return meta;
	}

	public final void setMeta(JSONObject meta) {
		this.meta = meta;
	}

	public final int getUnreadCount() {
		return unreadCount;
	}

	public final void setUnreadCount(int unreadCount) {
		this.unreadCount = unreadCount;
	}

	public final Map<Long, ReadReceipt> getMembers() {
		return members;
	}

	public final void setMembers(Map<Long, ReadReceipt> members) {
		this.members = members;
	}

	public final int getStatus() {
		return status;
	}

	public final void setStatus(int status) {
		this.status = status;
	}

	public final long getCreatedAt() {
		return createdAt;
	}

	public final void setCreatedAt(long createdAt) {
		this.createdAt = createdAt;
	}

	public final long getUpdatedAt() {
		return updatedAt;
	}

	public final void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public final boolean isPushAlert() {
		return pushAlert;
	}

	public final void setPushAlert(boolean pushAlert) {
		this.pushAlert = pushAlert;
	}

	/**
	 * Falls back to the id of PaletteColor.C_001 when meta has no cover entry or its value cannot
	 * be read as an int.
	 */
	public final int getCover() {

		int retval;

		try {
			retval = this.meta.getInt("cover");
		} catch (Exception e) {
			retval = PaletteColor.C_001.getId();
		}

		return retval;
	}

	/**
	 * Writes into the shared meta object, so the new value is also visible through getMeta and
	 * takes part in the next meta comparison in updateFrom.
	 */
	public final void setCover(int cover) {

		try {
			this.meta.put("cover", Integer.valueOf(cover));
		} catch (Exception e) {
			// do nothing.
		}
	}

	/**
	 * 表示用のルーム名取得
	 * @return ルーム名
	 */
	public final String getDisplayName() {

		// A null or empty name shows the localised untitled text instead; any other name, even one
		// of only spaces, is returned as it is.
		String retval = AppGlobalApplication.getInstance().getResources().getString(R.string.msg_untitled);
		String name = this.name;

		if (!StringUtils.isEmpty(name)) {
			retval = name;
		}

		return retval;
	}

	/**
	 * 最終確認日時の設定
	 * @param since 最終確認日時
	 */
	public final void setSince(long since) {
		this.since = since;
	}

	/**
	 * 最終確認日時の取得
	 * @return since 最終確認日時
	 */
	public final long getSince() {
		return this.since;
	}

	/**
	 * 削除処理用日時
	 * @param stickersSince 削除処理用日時
	 */
	public final void setStickersSince(long stickersSince) {
		this.stickersSince = stickersSince;
	}

	/**
	 * 削除処理用日時
	 * @return since 削除処理用日時
	 */
	public final long getStickersSince() {
		return this.stickersSince;
	}

	/**
	 * 削除処理用日時
	 * @param pagesSince 削除処理用日時
	 */
	public final void setPagesSince(long pagesSince) {
		this.pagesSince = pagesSince;
	}

	/**
	 * 削除処理用日時
	 * @return since 削除処理用日時
	 */
	public final long getPagesSince() {
		return this.pagesSince;
	}

	/**
	 * 削除処理用日時
	 * @param membersSince 削除処理用日時
	 */
	public final void setMembersSince(long membersSince) {
		this.membersSince = membersSince;
	}

	/**
	 * 削除処理用日時
	 * @return since 削除処理用日時
	 */
	public final long getMembersSince() {
		return this.membersSince;
	}

	/**
	 * Serialises members as [{"id":..,"read_at":..,"joined_at":..}] in HashMap order, so the order
	 * is not stable. On any error the entries built so far are logged and returned.
	 */
	public final JSONArray toJsonMembers() {

		Iterator<Entry<Long, ReadReceipt>> it;
		Entry<Long, ReadReceipt> entry;
		ReadReceipt member;
		JSONArray readReceipts = new JSONArray();
		JSONObject obj;

		int i = 0;

		try {
			for (it = this.members.entrySet().iterator(); it.hasNext();) {

				entry = it.next();
				member = entry.getValue();

				obj = new JSONObject();
				// The id comes from the receipt itself, not from the map key it is stored under.
				obj.put("id", member.getId());
				obj.put("read_at", member.getReadAt());
				obj.put("joined_at", member.getJoinedAt());

				// i always equals the array's current length, so each put appends at the next
				// index.
				readReceipts.put(i, obj);
				i++;
			}
		} catch (Exception e) {
			Logger.error(e);
		}

		return readReceipts;
	}

	/**
	 * 文字列への変換
	 * @return String
	 */
	@Override
	public final String toString() {

		String retval = "";

		retval += String.format("id: %s, ", id);
		retval += String.format("name: %s, ", this.name);
		retval += String.format("meta: %s, ", this.meta);
		retval += String.format("unreadCount: %s, ", this.unreadCount);
		retval += String.format("members: %s, ", this.toJsonMembers().toString());
		retval += String.format("createdAt: %s, ", this.createdAt);
		retval += String.format("updatedAt: %s, ", this.updatedAt);
		retval += String.format("pushAlert: %s, ", this.pushAlert);
		retval += String.format("since: %s, ", this.since);
		retval += String.format("stickersSince: %s, ", this.stickersSince);
		retval += String.format("pagesSince: %s, ", this.pagesSince);
		retval += String.format("status: %s, ", this.status);

		return retval;
	}
}
