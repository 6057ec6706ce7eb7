/*
 * Holds one badge record (id, status, type, name, badge type, badge string and update time) and
 * fills it from a CommonReadableObject key by key. The no-argument constructor sets every field to
 * zero or the empty string. The reading constructor runs it first and then updateFrom, so keys the
 * source lacks keep those defaults. updateFrom can also be called later to merge a partial record
 * into an existing badge, and copyFrom overwrites all seven fields from another instance.
 * getDisplayName builds on getNameOrDefault, replacing an empty name with a string from the
 * application's resources.
 */
package jp.co.seltarel.petaco.model;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;

import org.apache.commons.lang3.StringUtils;

/**
 * Badge.
 *
 * バッジ情報クラス
 */
public class Badge {

    /** ID. */
    private long id;

    /** 状態. */
    private int status;

    /** 種類. */
    private int type;

    /** バッジ名. */
    private String name;

    /** バッジ種別. */
    private int badgeType;

    /** バッジ文字列. */
    private String badge;

    /** 更新日. */
    private long updatedAt;

    /**
     * コンストラクタ.
     */
    public Badge() {
        // Strings start as "" rather than null, so getNameOrDefault and toString see an empty
        // value on a badge never filled from data.
        this.id = 0;
        this.status = 0;
        this.type = 0;
        this.name = "";
        this.badgeType = 0;
        this.badge = "";
        this.updatedAt = 0;
    }

    /**
     * コンストラクタ.
     *
     * @param item
     *            オブジェクト
     * @throws DataNotFoundException
     *             データ不正
     * @throws DataTypeMismatchException
     *             データ不正
     */
    public Badge(final CommonReadableObject item)
            throws DataNotFoundException, DataTypeMismatchException {
        // Defaults must be in place before updateFrom, because it only assigns fields whose key is
        // present.
        this();
        this.updateFrom(item);
    }

    /**
     * 情報更新.
     *
     * @param item
     *            オブジェクト
     * @throws DataNotFoundException
     *             データ不正
     * @throws DataTypeMismatchException
     *             データ不正
     */
    public void updateFrom(final CommonReadableObject item) throws DataNotFoundException,
            DataTypeMismatchException {
        // Each key is checked with hasKey first, so an absent key leaves the current value
        // untouched; an exception from a getter stops the method part way, leaving the fields
        // assigned before it already updated.
        if (item.hasKey("id")) {
            this.id = item.getLong("id");
        }
        if (item.hasKey("status")) {
            this.status = item.getInt("status");
        }
        if (item.hasKey("type")) {
            this.type = item.getInt("type");
        }
        if (item.hasKey("name")) {
            this.name = item.getString("name");
        }
        if (item.hasKey("badge_type")) {
            this.badgeType = item.getInt("badge_type");
        }
        if (item.hasKey("badge")) {
            this.badge = item.getString("badge");
        }
        if (item.hasKey("updated_at")) {
            this.updatedAt = item.getLong("updated_at");
        }
    }

    /**
     * 引数{@code other}の値をコピーする.
     *
     * @param other Badge
     */
    public final void copyFrom(final Badge other) {
        // All seven fields are copied, id included, so this badge becomes a field-for-field match
        // of other and refers to the same name and badge strings.
        this.id = other.id;
        this.status = other.status;
        this.type = other.type;
        this.name = other.name;
        this.badgeType = other.badgeType;
        this.badge = other.badge;
        this.updatedAt = other.updatedAt;
    }

    /**
     * ID取得.
     *
     * @return ID
     */
    public final long getId() {
        return id;
    }

    /**
     * ID設定.
     *
     * @param id
     *            ID
     */
    public final void setId(final long id) {
        this.id = id;
    }

    /**
     * バッジ取得.
     *
     * @return バッジ
     */
    public final String getBadge() {
        return badge;
    }

    /**
     * バッジ設定.
     *
     * @param badge
     *            バッジ
     */
    public final void setBadge(final String badge) {
        this.badge = badge;
    }

    /**
     * ステータス取得.
     *
     * @return ステータス
     */
    public final int getStatus() {
        return status;
    }

    /**
     * ステータス設定.
     *
     * @param status
     *            ステータス
     */
    public final void setStatus(final int status) {
        this.status = status;
    }

    /**
     * 種類取得.
     *
     * @return 種類
     */
    public final int getType() {
        return type;
    }

    /**
     * 種類設定.
     *
     * @param type
     *            種類
     */
    public final void setType(final int type) {
        this.type = type;
    }

    /**
     * バッジ名取得.
     *
     * @return バッジ名
     * @param defaultName
     *            なかった場合に使う名前
     */
    public final String getNameOrDefault(final String defaultName) {
        // StringUtils.isEmpty is true for both null and "", so either falls back: name "" with
        // default "Badge" gives "Badge", name "Gold" gives "Gold".
        return !StringUtils.isEmpty(this.name) ? this.name : defaultName;
    }

    /**
     * 表示するバッジ名を取得する. 名前が空の場合はリソースの文字列を使う.
     *
     * @return バッジ名
     */
    public final String getDisplayName() {
        // The fallback comes from the application-wide instance's resources, so
        // AppGlobalApplication must be initialised; the resource lookup runs on every call even
        // when a name is set, because the argument is evaluated before getNameOrDefault checks the
        // name.
        return getNameOrDefault(AppGlobalApplication.getInstance()
                .getResources().getString(2131492928));
    }

    /**
     * バッジ名取得.
     *
     * @return バッジ名
     */
    public final String getName() {
        return name;
    }

    /**
     * バッジ名設定.
     *
     * @param name
     *            バッジ名
     */
    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * 種別取得.
     *
     * @return 種別
     */
    public final int getBadgeType() {
        return badgeType;
    }

    /**
     * 種別設定.
     *
     * @param badgeType
     *            種別
     */
    public final void setBadgeType(final int badgeType) {
        this.badgeType = badgeType;
    }

    /**
     * 更新日取得.
     *
     * @return 更新日
     */
    public final long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * 更新日設定.
     *
     * @param updatedAt
     *            更新日
     */
    public final void setUpdatedAt(final long updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public String toString() {
        // Each field is written as "name: value," with no space after the comma, including a
        // trailing comma after updatedAt.
        StringBuilder result = new StringBuilder();
        result.append(String.format("id: %s,", this.id));
        result.append(String.format("status: %s,", this.status));
        result.append(String.format("type: %s,", this.type));
        result.append(String.format("name: %s,", this.name));
        result.append(String.format("badgeType: %s,", this.badgeType));
        result.append(String.format("badge: %s,", this.badge));
        result.append(String.format("updatedAt: %s,", this.updatedAt));
        return result.toString();
    }

}
