/*
 * Holds a notice read from a server record and compares notices field by field. The constructor
 * that takes a record fills only the keys present, mapping the type and trigger codes to ItemKind
 * and OwnerType and collecting itemset_ids into a list. status is never read from a record and
 * changes only through setStatus. isSameAs checks one notice against another, and toJsonArray
 * turns the itemset ids back into a JSON array.
 */
package jp.co.seltarel.petaco.model;

import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.net.CommonReadableArray;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.sticker.ItemKind;
import jp.co.seltarel.petaco.sticker.OwnerType;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 通知モデル
 */
public final class Notice {

	/** サーバID */
	private long id = 0;

	/** 種別 */
	private ItemKind type = ItemKind.UNDEFINED;

	/** トリガーとなる操作 */
	private OwnerType trigger = OwnerType.UNDEFINED;

	/** 解放済みフラグ */
	private int unlocked = 0;
	/** 使用状態 */
	private int status = 0;

	/** 説明文 */
	private String description = "";

	/** タイトル */
	private String title = "";

	/** メッセージ */
	private String message = "";

	/** アプリ必要バージョン */
	private String appRequiredVersion = "0";

	/** スタンプセットID */
	private List<Long> itemsetIds = new ArrayList<Long>();

	/**
	 * コンストラクタ
	 */
	public Notice() {

		// do nothing.
	}

	/**
	 * コンストラクタ
	 *
	 * @param source ソース
	 * @throws DataNotFoundException データが見つからない場合
	 * @throws DataTypeMismatchException データタイプが違う場合
	 */
	public Notice(CommonReadableObject source) throws DataNotFoundException, DataTypeMismatchException {

		// Absent keys keep the defaults: UNDEFINED type and trigger, empty strings,
		// appRequiredVersion "0", and an empty id list.
		this();

		if (source.hasKey("id")) {
			// id is read as an int and widened to the long field.
			this.id = source.getInt("id");
		}

		if (source.hasKey("type")) {
			this.type = ItemKind.fromCode(source.getInt("type"));
		}

		if (source.hasKey("trigger")) {
			this.trigger = OwnerType.fromCode(source.getInt("trigger"));
		}

		if (source.hasKey("title")) {
			this.title = source.getString("title");
		}

		if (source.hasKey("message")) {
			this.message = source.getString("message");
		}

		if (source.hasKey("app_required_version")) {
			this.appRequiredVersion = source.getString("app_required_version");
		}

		// Ids are appended in array order to the list, which is still empty in a new instance. A
		// read error at one index propagates, with the earlier ids already added.
		if (source.hasKey("itemset_ids")) {
			CommonReadableArray array = source.getArray("itemset_ids");
			for (int i = 0; i < array.size(); i++) {
				this.itemsetIds.add(array.getLongAt(i));
			}
		}

		if (source.hasKey("description")) {
			this.description = source.getString("description");
		}

		if (source.hasKey("unlocked")) {
			this.unlocked = source.getInt("unlocked");
		}
	}

	/**
	 * 等しいかどうか判定
	 *
	 * 渡されたアイテム（obj）が保持する項目を検査対象とする
	 *
	 * @param obj アイテム
	 * @return 等しければtrue
	 */
	public final boolean isSameAs(Notice obj) {

		// The itemset check runs one way only and ignores order and duplicates. For example, this
		// [1, 2, 3] against obj [2, 1] is true, but [2, 1] against [1, 2, 3] is false. status is
		// not compared.
		return this.id == obj.id
				&& this.type == obj.type
				&& this.trigger == obj.trigger
				&& StringUtils.equals(this.title, obj.title)
				&& StringUtils.equals(this.message, obj.message)
				&& StringUtils.equals(this.appRequiredVersion, obj.appRequiredVersion)
				&& StringUtils.equals(this.description, obj.description)
				&& this.unlocked == obj.unlocked
				&& this.itemsetIds.containsAll(obj.itemsetIds);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public ItemKind getType() {
		return type;
	}

	public void setType(ItemKind type) {
		this.type = type;
	}

	public OwnerType getTrigger() {
		return trigger;
	}

	public void setTrigger(OwnerType trigger) {
		this.trigger = trigger;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getAppRequiredVersion() {
		return appRequiredVersion;
	}

	public void setAppRequiredVersion(String appRequiredVersion) {
		this.appRequiredVersion = appRequiredVersion;
	}

	public List<Long> getItemsetIds() {
		return itemsetIds;
	}

	public void setItemsetIds(List<Long> itemsetIds) {
		this.itemsetIds = itemsetIds;
	}

	public void setUnlocked(int unlocked) {
		this.unlocked = unlocked;
	}

	public int getUnlocked() {
		return this.unlocked;
	}

	public boolean isUnlocked() {
		// Only the value 1 counts as unlocked; 0, 2 or any other value gives false.
		return this.unlocked == 1;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getStatus() {
		return this.status;
	}

	public boolean isEnabled() {
		// As with isUnlocked, only status 1 counts as enabled.
		return this.status == 1;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public final JSONArray toJsonArray() {

		JSONArray ary = new JSONArray();
		try {
			for (long itemsetId : itemsetIds) {
				// Putting at the current length appends, so the array keeps the list's order.
				ary.put(ary.length(), itemsetId);
			}
		} catch (JSONException e) {
			// do nothing.
		}

		return ary;
	}

	@Override
	public final String toString() {

		String retval = "";

		retval += String.format("id: %s, ", id);
		retval += String.format("type: %s, ", type);
		retval += String.format("trigger: %s, ", trigger);
		retval += String.format("unlocked: %s, ", unlocked);
		retval += String.format("status: %s, ", status);
		retval += String.format("description: %s, ", description);
		retval += String.format("title: %s, ", title);
		retval += String.format("message: %s, ", message);
		retval += String.format("appRequiredVersion: %s, ", appRequiredVersion);
		retval += String.format("itemsetIds: %s, ", itemsetIds);

		return retval;
	}
}
