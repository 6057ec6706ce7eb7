/*
 * Models one board: ids, a status bit field, a sort position, a name, a JSON meta object holding
 * settings such as the background, timestamps, and a locally kept unread count and thumbnail time.
 * The reading constructor starts from the no-argument defaults and overwrites only the keys
 * present, parsing meta from a JSON string. copyFrom refreshes the data fields of an existing
 * board and shares its meta object. clone gives a separate board with its own meta. getBackground
 * and setBackground read and write the background entry inside meta.
 */
package jp.co.seltarel.petaco.model;

import jp.co.seltarel.petaco.constants.BackgroundType;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.StringChecks;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ボード.
 */
public final class Board implements Cloneable {
    /** 識別ID. */
    private long id;
    /** ボードID. */
    private long boardId;
    /** 状態. */
    private int status;
    /** 並び順. */
    private int position;
    /** ボード名. */
    private String name;
    /** メタデータ. */
    private JSONObject meta;

    /** 作成日. */
    private long createdAt;
    /** 更新日. */
    private long updatedAt;

    /** 未読数. */
    private int unreadCount;

    /** サムネイル作成日時. */
    private long thumbnailCreatedAt;


    /**
     * コンストラクタ.
     */
    public Board() {
        this.id = 0;
        this.boardId = 0;
        this.status = 0;
        // -1 marks a position not yet known; isPositionUnset tests for it and getDisplayName turns
        // it into "0".
        this.position = -1;
        this.name = "";
        this.meta = new JSONObject();
        this.createdAt = 0;
        this.updatedAt = 0;
        this.unreadCount = 0;
        this.thumbnailCreatedAt = 0;
    }

    /**
     * コンストラクタ.
     *
     * @param obj JSONオブジェクト
     * @throws DataNotFoundException
     *             データ不正
     * @throws DataTypeMismatchException
     *             データ不正
     * @throws JSONException
     *             データ不正
     */
    public Board(final CommonReadableObject obj)
            throws DataNotFoundException, DataTypeMismatchException, JSONException {
        this();
        // unreadCount and thumbnailCreatedAt are never read from the object; they keep 0 until
        // their setters are called.
        if (obj.hasKey("id")) {
            this.id = obj.getLong("id");
        }
        if (obj.hasKey("board_id")) {
            this.boardId = obj.getLong("board_id");
        }
        if (obj.hasKey("status")) {
            this.status = obj.getInt("status");
        }
        if (obj.hasKey("position")) {
            // A JSON null position is skipped just like a missing key, so the board keeps -1.
            if (!obj.isNull("position")) {
                this.position = obj.getInt("position");
            }
        }
        if (obj.hasKey("name")) {
            this.name = obj.getString("name");
        }
        if (obj.hasKey("meta")) {
            // meta arrives as a string and is parsed here; text that is not a JSON object makes
            // the JSONObject constructor throw JSONException, which this constructor passes on.
            this.meta = new JSONObject(obj.getString("meta"));
        }
        if (obj.hasKey("created_at")) {
            this.createdAt = obj.getLong("created_at");
        }
        if (obj.hasKey("updated_at")) {
            this.updatedAt = obj.getLong("updated_at");
        }
    }

    /**
     * 引数{@code board}の値をコピーする.
     *
     * @param board ボード
     */
    public void copyFrom(final Board board) {
        // id, boardId, unreadCount and thumbnailCreatedAt are left as they were, so the receiver
        // keeps its identity and local counters. meta is assigned by reference, so afterwards both
        // boards hold the same JSONObject and setBackground on either is seen by both.
        this.status = board.status;
        this.position = board.position;
        this.name = board.name;
        this.meta = board.meta;
        this.createdAt = board.createdAt;
        this.updatedAt = board.updatedAt;
    }

    /**
     * 識別IDを取得する.
     *
     * @return 識別ID
     */
    public long getId() {
        return this.id;
    }

    /**
     * 識別IDを設定する.
     *
     * @param id 識別ID
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * ボードIDを取得する.
     *
     * @return ボードID
     */
    public long getBoardId() {
        return this.boardId;
    }

    /**
     * ボードIDを設定する.
     *
     * @param boardId ボードID
     */
    public void setBoardId(long boardId) {
        this.boardId = boardId;
    }

    /**
     * ステータスを取得する.
     *
     * @return ステータス
     */
    public int getStatus() {
        return this.status;
    }

    public boolean isMuted() {
        // Only the lowest bit of status counts: status 3 (binary 11) is muted, status 2 (binary
        // 10) is not.
        return (this.status & 1) == 1;
    }

    /**
     * ステータスを設定する.
     *
     * @param status ステータス
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 並び順を取得する.
     *
     * @return 並び順
     */
    public int getPosition() {
        return this.position;
    }

    /**
     * 並び順を設定する.
     *
     * @param position 並び順
     */
    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPositionUnset() {
        return (this.position == -1);
    }

    /**
     * ボード名を取得する.
     *
     * @return ボード名
     */
    public String getName() {
        return this.name;
    }

    public String getDisplayName() {
        // A null or empty name falls back to the 1-based position: position 0 shows "1", position
        // 4 shows "5", and an unset position of -1 shows "0".
        return StringChecks.isNullOrEmpty(name) ? String.valueOf(position + 1) : name;
    }

    /**
     * ボード名を設定する.
     *
     * @param name ボード名
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * メタデータを取得する.
     *
     * @return メタデータ
     */
    public JSONObject getMeta() {
        return this.meta;
    }

    /**
     * メタデータを設定する.
     *
     * @param meta メタデータ
     */
    public void setMeta(JSONObject meta) {
        this.meta = meta;
    }

    /**
     * ボード作成時間を取得する.
     *
     * @return ボード作成時間
     */
    public long getCreatedAt() {
        return this.createdAt;
    }

    /**
     * ボード作成時間を設定する.
     *
     * @param createdAt ボード作成時刻
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * ボード更新時間を取得する.
     *
     * @return ボード更新時間
     */
    public long getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * ボード更新時間を設定する.
     *
     * @param updatedAt ボード更新時刻
     */
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * 未読数を取得する.
     *
     * @return 未読数
     */
    public int getUnreadCount() {
        return this.unreadCount;
    }

    /**
     * 未読数を設定する.
     *
     * @param count 未読数
     */
    public void setUnreadCount(int count) {
        this.unreadCount = count;
    }

    public int getBackground() {
        // BG_001's id is returned whenever meta has no "background" entry or getInt cannot read it
        // as an int, since the exception is caught and ignored.
        int bgType = BackgroundType.BG_001.getId();
        try {
            bgType = this.meta.getInt("background");
        } catch (Exception e) {
        }
        return bgType;
    }

    public BackgroundType getBackgroundType() {
        // Maps the stored background id through BackgroundType.fromId, including the BG_001
        // default when meta has none.
        return BackgroundType.fromId(this.getBackground());
    }

    public void setBackground(int bgType) {
        try {
            // Writes into the current meta object in place; any exception from put is caught and
            // ignored.
            this.meta.put("background", bgType);
        } catch (Exception e) {
        }
    }

    /**
     * サムネイル作成日時を設定する.
     *
     * @param thumbnailCreatedAt サムネイル作成日時
     */
    public void setThumbnailCreatedAt(long thumbnailCreatedAt) {
        this.thumbnailCreatedAt = thumbnailCreatedAt;
    }

    /**
     * サムネイル作成日時を取得する.
     *
     * @return サムネイル作成日時
     */
    public long getThumbnailCreatedAt() {
        return this.thumbnailCreatedAt;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(String.format("id: %s, ", this.id));
        result.append(String.format("boardId: %s, ", this.boardId));
        result.append(String.format("status: %s, ", this.status));
        result.append(String.format("position: %s, ", this.position));
        result.append(String.format("name: %s, ", this.name));
        result.append(String.format("meta: %s, ", this.meta));
        result.append(String.format("createdAt: %s, ", this.createdAt));
        result.append(String.format("updatedAt: %s, ", this.updatedAt));
        result.append(String.format("unreadCount: %s, ", this.unreadCount));
        result.append(String.format("thumbnailCreatedAt: %s, ", this.thumbnailCreatedAt));
        return result.toString();
    }

    @Override
    public Object clone() {
        Board cloned = null;
        try {
            // super.clone copies every field shallowly, so meta would still be shared; the next
            // line replaces it with a copy made by serialising and reparsing the JSON.
            cloned = (Board) super.clone();

            cloned.meta = new JSONObject(this.meta.toString());
        } catch (Exception e) {
            // On any failure the error is logged and null is returned, so callers must check the
            // result.
            Logger.error(e);
            cloned = null;
        }
        return cloned;
    }

}
