/*
 * Models one sticker on a board: ids, a type made of ContentFlag bits, text, author and editor,
 * timestamps, status bits, reactions per badge and the page it sits on. Layout values such as
 * position, size, rotation, scale, style and font live in the meta JSON object; image URLs, event
 * and alert times, all-day and checked live in the attachment JSON object. Each of these values is
 * read with a default when it is missing or unreadable. A sticker is built empty, from a server
 * object, or from a Parcel written by writeToParcel with the same keys. clone gives the copy its
 * own JSON objects and reaction map, while copyFrom shares them.
 */
package jp.co.seltarel.petaco.model;

import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.co.seltarel.petaco.R;
import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ContentFlag;
import jp.co.seltarel.petaco.constants.FontType;
import jp.co.seltarel.petaco.constants.PostStatus;
import jp.co.seltarel.petaco.constants.ReactionType;
import jp.co.seltarel.petaco.dao.StickerAccess;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.manager.AnnounceManager;
import jp.co.seltarel.petaco.manager.BoardManager2;
import jp.co.seltarel.petaco.manager.ItemManager;
import jp.co.seltarel.petaco.manager.ServerApi;
import jp.co.seltarel.petaco.net.ApiHandler;
import jp.co.seltarel.petaco.net.CommonReadableObject;
import jp.co.seltarel.petaco.net.DataNotFoundException;
import jp.co.seltarel.petaco.net.DataTypeMismatchException;
import jp.co.seltarel.petaco.util.DialogUtil;
import jp.co.seltarel.petaco.util.StringChecks;

public class Sticker implements Parcelable, Cloneable {

    private long id = 0;
    private long boardId = 0;
    /**
     * New stickers start as a plain memo; type holds ContentFlag bits, tested with hasTypeFlag.
     */
    private int type = ContentFlag.MEMO.getFlag();
    private String content = "";
    private long authorId = 0;
    private long editorId = 0;
    private JSONObject meta = new JSONObject();
    private JSONObject attachment = new JSONObject();
    /**
     * Bit 0 marks done, as isDone and markDone read and set it; the other bits are kept as given.
     */
    private int status = 0;
    private long commentedAt = 0;
    private long createdAt = 0;
    private long updatedAt = 0;
    /**
     * An int, unlike the long timestamps, and parceled and read back as Integer.
     */
    private int editedAt;
    /**
     * Keyed by badge id, so each badge holds at most one reaction.
     */
    private HashMap<Long, Member> reactions = new HashMap<Long, Member>();
    /**
     * Neither constructor reads it and writeToParcel does not write it, so a built sticker starts
     * at NONE; copyFrom and equals do use it.
     */
    private PostStatus arrivalStatus = PostStatus.NONE;
    /**
     * -99999 marks a sticker with no page; isPageless, clearPageId and getPageIdOrNull all test or
     * set this same value.
     */
    private long pageId = -99999L;

    public Sticker() {}

    /**
     * Reads back the map from writeToParcel, so the keys must match it, s_type for type included.
     * Each cast unboxes, so every key written there must be present.
     */
    public Sticker(Parcel in) {
        this();
        Map<String, Object> map = in.readHashMap(Sticker.class.getClassLoader());
        id = (Long) map.get("id");
        boardId = (Long) map.get("board_id");
        type = (Integer) map.get("s_type");
        content = (String) map.get("content");
        authorId = (Long) map.get("author");
        editorId = (Long) map.get("editor");
        editedAt = (Integer) map.get("edited_at");
        // If meta fails to parse, both JSON fields keep their empty defaults; if only attachment
        // fails, meta has already been replaced.
        try {
            meta = new JSONObject(map.get("meta").toString());
            attachment = new JSONObject(map.get("attachment").toString());
        } catch(Exception e) {
            /* no operation */
        }
        status = (Integer) map.get("status");
        commentedAt = (Long) map.get("commented_at");
        createdAt = (Long) map.get("created_at");
        updatedAt = (Long) map.get("updated_at");
        reactions = (HashMap<Long, Member>) map.get("reactions");
        pageId = (Long) map.get("page_id");
    }

    /**
     * Fills only the fields whose keys the server object carries; any other field keeps its
     * default, such as an empty meta or the no-page marker.
     */
    public Sticker(CommonReadableObject obj, long boardId) throws DataNotFoundException, DataTypeMismatchException, JSONException {
        this();
        if(obj.hasKey("id")) id = obj.getLong("id");
        // The board_id key is only checked for presence; the value stored is the boardId argument,
        // so without that key boardId stays 0.
        if(obj.hasKey("board_id")) this.boardId = boardId;
        if(obj.hasKey("updated_at")) updatedAt = obj.getLong("updated_at");
        if(obj.hasKey("edited_at")) editedAt = obj.getInt("edited_at");
        if(obj.hasKey("commented_at")) commentedAt = obj.getLong("commented_at");
        if(obj.hasKey("created_at")) createdAt = obj.getLong("created_at");
        if(obj.hasKey("content")) content = obj.getString("content");
        if(obj.hasKey("author")) authorId = obj.getLong("author");
        if(obj.hasKey("editor")) editorId = obj.getLong("editor");
        // The server key is type, while the Parcel map uses s_type.
        if(obj.hasKey("type")) type = obj.getInt("type");
        if(obj.hasKey("status")) status = obj.getInt("status");
        if(obj.hasKey("page_id")) {
            // A null page_id means no page and maps to the same -99999 marker as clearPageId.
            if(obj.isNull("page_id")) {
                pageId = -99999L;
            } else {
                pageId = obj.getLong("page_id");
            }
        }
        // Reactions arrive as a string that must parse as a JSON array; a parse failure throws
        // JSONException out of the constructor.
        if(obj.hasKey("reactions")) reactions = Member.fromJsonArray(new JSONArray(obj.getString("reactions")));
        // A null meta or attachment keeps the empty default instead of failing.
        if(obj.hasKey("meta") && !obj.isNull("meta")) meta = new JSONObject(obj.getString("meta"));
        if(obj.hasKey("attachment") && !obj.isNull("attachment")) attachment = new JSONObject(obj.getString("attachment"));
    }

    /**
     * Copies every field except id and editedAt. meta, attachment and reactions are assigned, not
     * copied, so both stickers then share those objects and a change through either shows in both;
     * clone gives separate copies.
     */
    public final void copyFrom(final Sticker src) {
        this.boardId = src.boardId;
        this.type = src.type;
        this.content = src.content;
        this.authorId = src.authorId;
        this.editorId = src.editorId;
        this.meta = src.meta;
        this.attachment = src.attachment;
        this.status = src.status;
        this.commentedAt = src.commentedAt;
        this.createdAt = src.createdAt;
        this.updatedAt = src.updatedAt;
        this.reactions = src.reactions;
        this.arrivalStatus = src.arrivalStatus;
        this.pageId = src.pageId;
    }

    /**
     * Example: status 1 (done) or pageId -99999 makes this false; status 0 with pageId 7 makes it
     * true.
     */
    public final boolean isPlaceable() {
        return !isDone() && !isPageless();
    }

    public final long getId() {
        return id;
    }

    public final void setId(long value) {
        id = value;
    }

    public final long getBoardId() {
        return boardId;
    }

    public final void setBoardId(long value) {
        boardId = value;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int value) {
        type = value;
    }

    public final void removeTypeFlag(ContentFlag contentFlag) {
        // Clears only that flag's bits: type 5 with a flag of 4 leaves 1, and clearing a flag that
        // is not set changes nothing.
        type &= ~contentFlag.getFlag();
    }

    public final boolean hasTypeFlag(ContentFlag contentFlag) {
        // True only when all of the flag's bits are set, so a flag made of several bits needs
        // every one.
        return (type & contentFlag.getFlag()) == contentFlag.getFlag();
    }

    public final String getContent() {
        return content;
    }

    public final void setContent(String value) {
        content = value;
    }

    /**
     * Returns the live object, so a put on it changes this sticker.
     */
    public final JSONObject getMeta() {
        return meta;
    }

    public final long getAuthorId() {
        return authorId;
    }

    public final void setAuthorId(long value) {
        authorId = value;
    }

    public final long getEditorId() {
        return editorId;
    }

    public final void setEditorId(long value) {
        editorId = value;
    }

    /**
     * Stores the given object itself, not a copy.
     */
    public final void setMeta(JSONObject value) {
        meta = value;
    }

    public final JSONObject getAttachment() {
        return attachment;
    }

    public final void setAttachment(JSONObject attachment) {
        this.attachment = attachment;
    }

    public final int getStatus() {
        return status;
    }

    // statusの最下位ビットが完了フラグ
    public final boolean isDone() {
        return (status & 1) == 1;
    }

    public final void setStatus(int value) {
        status = value;
    }

    /**
     * Returns true when the sticker was not done before.
     */
    public final boolean markDone() {
        // Sets bit 0 and leaves the other status bits alone; a second call changes nothing and
        // returns false.
        boolean changed = !isDone();
        status |= 1;
        return changed;
    }

    /**
     * The checkbox of a schedule, kept in attachment "checked" (1/0) so that it goes to the server
     * with the sticker.
     */
    public final boolean isChecked() {
        boolean result = false;
        try {
            // A missing key or a value that is not a number falls to the catch and reads as
            // unchecked, as does any number other than 1.
            result = attachment.getInt("checked") == 1;
        } catch(Exception ignored) { }
        return result;
    }

    /**
     * Returns true when the value changed.
     */
    public final boolean setChecked(boolean checked) {
        // Returning early leaves the attachment untouched, so the result tells callers whether
        // anything was written.
        if (isChecked() == checked) {
            return false;
        }
        putAttachment("checked", checked ? 1 : 0);
        return true;
    }

    /**
     * True when the sticker stands on the page the board shows now.
     */
    public final boolean isInCurrentPage() {
        BoardManager2 manager = AppGlobalApplication.getBoardManager();
        // A missing board manager, or one showing another board, counts as not current.
        if (manager == null || manager.getBoardId() != boardId) {
            return false;
        }
        Board page = manager.getCurrentPage();
        // No current page also gives false; otherwise the page's id must equal this sticker's
        // pageId.
        return page != null && page.getId() == pageId;
    }

    /**
     * Tells the user that a done or pageless sticker goes on the page the board shows.
     */
    public static void notifyUnplaceable() {
        DialogUtil.showToast(R.string.sticker_put_on_current_page_message, Toast.LENGTH_SHORT);
    }

    /**
     * For a sticker that came from the server: true when this device did not have it yet, or had
     * an older version of it (a fresh arrival). An image that is not cached yet is fetched into the
     * cache in the background.
     */
    public final boolean downloadImageIfNeeded(long boardId) {
        final String url = getImageUrl();
        // The request is made only for stickers with the IMAGE flag, a non-blank image_url and no
        // cached copy; the target file comes from AnnounceManager for that URL.
        if (hasTypeFlag(ContentFlag.IMAGE) && !StringChecks.isNullOrBlankText(url) && !AnnounceManager.isCached(url)) {
            ServerApi.getInstance().uploadFile(new ApiHandler(Looper.getMainLooper()) {
                @Override
                public boolean processResponse(Message msg) {
                    return false;
                }

                @Override
                public boolean handleError(Message msg) {
                    // 次に表示されるときに再取得される
                    return false;
                }
            }, url, AnnounceManager.getCacheFile(url));
        }
        // Looks up the stored sticker by the boardId argument, not this.boardId, and by this id.
        // Example: stored updatedAt 100 against 120 here gives true, equal values give false, and
        // no stored row gives true.
        Sticker stored = StickerAccess.findByBoardAndId(boardId, id);
        return stored == null || stored.getUpdatedAt() < updatedAt;
    }

    public static boolean isAvailable() {
        return true;
    }

    public final long getUpdatedAt() {
        return updatedAt;
    }

    public final void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public final int getEditedAt() {
        return editedAt;
    }
    
    public final void setEditedAt(int editedAt) {
        this.editedAt = editedAt;
    }

    public final long getCommentedAt() {
        return commentedAt;
    }

    public final void setCommentedAt(long commentedAt) {
        this.commentedAt = commentedAt;
    }

    public final long getCreatedAt() {
        return createdAt;
    }

    public final void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * A width or height JSON cannot hold, such as NaN, is dropped without notice by putMeta.
     */
    public final void setWidth(double width) { putMeta("width", width);}
    public final void setHeight(double height) { putMeta("height", height);}

    public final float getX() {
        // A missing or unreadable x reads as 0, and the same holds for y.
        if(meta.has("x")) {
            try {
                return (float)meta.getDouble("x");
            } catch(Exception ignored) { }
        }
        return 0;
    }

    /**
     * Values of 1.0 or more are stored as 0.99999, so 1.2 becomes 0.99999; smaller values,
     * negatives included, are stored as given.
     */
    public final void setX(float x) { putMeta("x", x >= 1.0f? 0.99999f: x);}
    public final float getY() {
        if(meta.has("y")) {
            try {
                return (float)meta.getDouble("y");
            } catch(Exception ignored) { }
        }
        return 0;
    }

    public final void setY(float y) { putMeta("y", y >= 1.0f? 0.99999f: y);}
    private double getStoredWidth() {
        if(meta.has("width")) {
            try {
                return meta.getDouble("width");
            } catch(Exception ignored) { }
        }
        return 0.0;
    }

    /**
     * Example: width 320 at density 2 gives 320 × 2 × 2 / 640 = 2.0; a missing width gives 0.
     */
    public final double getScaledWidth(int density) {
        return getStoredWidth() * 2.0 * density / 640.0;
    }

    public final double getDisplayWidth(int density) {
        // Multiplies by scale_x, which defaults to 1.0: with scale_x 1.5 the 2.0 above becomes
        // 3.0.
        return getScaledWidth(density) * this.getScaleX();
    }

    private double getStoredHeight() {
        if(meta.has("height")) {
            try {
                return meta.getDouble("height");
            } catch(Exception ignored) { }
        }
        return 0.0;
    }

    /**
     * Same as the width but divided by 1002: height 501 at density 2 gives 501 × 2 × 2 / 1002 =
     * 2.0.
     */
    public final double getScaledHeight(int density) {
        return getStoredHeight() * 2.0 * density / 1002.0;
    }

    public final double getDisplayHeight(int density) {
        return getScaledHeight(density) * this.getScaleY();
    }

    public final int getRotation() {
        if(meta.has("rotation")) {
            try {
                int rotation = meta.getInt("rotation");
                // Java's % keeps the sign, so negative results are shifted up by 360: -90 gives
                // 270 and 450 gives 90, so the result always lies from 0 to 359.
                int result = rotation % 360;
                if (result < 0) {
                    result += 360;
                }
                return result;
            } catch(Exception ignored) { }
        }
        return 0;
    }

    public final double getRotationRadians() {
        // Example: 90 degrees gives 90 × π / 180 ≈ 1.5708.
        return this.getRotation() * Math.PI / 180.0;
    }

    public final void setRotation(int rotation) { putMeta("rotation", rotation);}
    public final float getScaleX() {
        // A missing or unreadable scale reads as 1.0, so an unscaled sticker keeps its size.
        if(meta.has("scale_x")) {
            try {
                return (float)meta.getDouble("scale_x");
            } catch(Exception ignored) { }
        }
        return 1.0f;
    }

    public final void setScaleX(float scaleX) { putMeta("scale_x", scaleX);}
    public final float getScaleY() {
        if(meta.has("scale_y")) {
            try {
                return (float)meta.getDouble("scale_y");
            } catch(Exception ignored) { }
        }
        return 1.0f;
    }

    public final void setScaleY(float scaleY) { putMeta("scale_y", scaleY);}

    public final jp.co.seltarel.petaco.model.Sticker2 getStyle() {
        // A sticker that is both IMAGE and CALENDAR has no style at all.
        if(hasTypeFlag(ContentFlag.IMAGE) && hasTypeFlag(ContentFlag.CALENDAR)) {
            return null;
        }

        long styleId = -1;
        try {
            // A missing or non-numeric style leaves -1.
            styleId = meta.getLong("style");
        } catch(Exception ignored) {}

        if(styleId < 0 && hasTypeFlag(ContentFlag.SCHEDULE)) {
            // スタイル未設定のスケジュールは0を使う
            styleId = 0;
        }

        // Any other type without a style passes -1 to getItem.
        return ItemManager.getInstance().getItem(styleId);
    }
    
    public final long getStyleId() {
        // Unlike getStyle, a missing style reads as 0 here, and the value is read as an int.
        if(meta.has("style")) {
            try {
                return meta.getInt("style");
            } catch(Exception ignored) { }
        }
        return 0;
    }

    public final void setStyle(Sticker2 style) {
        try {
            // Only a sticker whose type is exactly MEMO, or that has the SCHEDULE flag, takes a
            // style; for other types the call does nothing. A null style throws inside the try and
            // is only logged.
            if(this.type == ContentFlag.MEMO.getFlag() || hasTypeFlag(ContentFlag.SCHEDULE)) {
                meta.put("style", style.getId());
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public final void setFont(int font) { putMeta("font", font);}
    public final int getFont() {
        if(meta.has("font")) {
            try {
                return meta.getInt("font");
            } catch(Exception ignored) { }
        }
        // A missing or unreadable font falls back to FontType.FONT_JA_00.
        return FontType.FONT_JA_00.getId();
    }

    public final void setArrivalStatus(PostStatus arrivalStatus) {
        this.arrivalStatus = arrivalStatus;
    }

    public final PostStatus getArrivalStatus() {
        return arrivalStatus;
    }

    public final void setReactions(HashMap<Long, Member> reactions) {
        this.reactions = reactions;
    }

    public final void addReaction(Badge badge, ReactionType reactionType) {
        // Keyed by badge id, so a second reaction from the same badge replaces the first.
        this.reactions.put(badge.getId(), new Member(badge.getId(), reactionType));
    }

    public final HashMap<Long, Member> getReactions() {
        return reactions;
    }

    public final String getImageUrl() {
        String result = "";
        try {
            // A missing URL reads as an empty string rather than null; getThumbnailUrl works the
            // same way.
            result = attachment.getString("image_url");
        } catch(Exception ignored) { }
        return result;
    }

    public final void setImageUrl(String imageUrl) { putAttachment("image_url", imageUrl);}
    public final void setImageWidth(int width) { putAttachment("image_width", width);}
    public final void setImageHeight(int height) { putAttachment("image_height", height);}
    public final String getThumbnailUrl() {
        String result = "";
        try {
            result = attachment.getString("thumbnail_url");
        } catch(Exception ignored) { }
        return result;
    }

    public final void setThumbnailUrl(String thumbnailUrl) { putAttachment("thumbnail_url", thumbnailUrl);}
    /**
     * Held in seconds, as getEventTimeMillis shows; a missing value reads as 0.
     */
    public final int getEventAt() {
        int result = 0;
        try {
            result = attachment.getInt("event_at");
        } catch(Exception ignored) { }
        return result;
    }

    public final long getEventTimeMillis() {
        // 1000L forces long arithmetic: 1,700,000,000 seconds × 1000 overflows int but fits in
        // long.
        return getEventAt() * 1000L;
    }

    public final void setEventAt(int eventAt) { putAttachment("event_at", eventAt);}
    public final int getEventEnd() {
        int result = 0;
        try {
            result = attachment.getInt("event_end");
        } catch(Exception ignored) { }
        return result;
    }

    public final long getEventEndMillis() {
        return getEventEnd() * 1000L;
    }

    public final void setEventEnd(int eventEnd) { putAttachment("event_end", eventEnd);}
    public final int getAlertAt() {
        int result = 0;
        try {
            result = attachment.getInt("alert_at");
        } catch(Exception ignored) { }
        return result;
    }

    public final void setAlertAt(int alertAt) {
        // Putting null removes the key from the JSON object, so an alert of 0 leaves no alert_at
        // and getAlertAt reads 0 again.
        if (alertAt == 0) {
            putAttachment("alert_at", null);
        } else {
            putAttachment("alert_at", alertAt);
        }
    }

    public final boolean isAllDay() {
        boolean result = false;
        try {
            // Stored as 1 or 0 so that the attachment holds a number; a missing key reads as
            // false.
            result = attachment.getInt("all_day") == 1;
        } catch(Exception ignored) { }
        return result;
    }

    public final void setAllDay(boolean allDay) { putAttachment("all_day", allDay ? 1 : 0);}

    public final long getPageId() {
        return pageId;
    }

    public final void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public final void clearPageId() {
        this.pageId = -99999L;
    }

    public final Long getPageIdOrNull() {
        // Returns null instead of -99999 for a sticker with no page.
        if (isPageless()) {
            return null;
        }
        return pageId;
    }

    public final boolean isPageless() {
        return pageId == -99999L;
    }

    /**
     * JSONObject.put throws for a null key or a non-finite number; such a write is dropped without
     * notice and any earlier value stays.
     */
    private void putMeta(String key, Object value) {
        try {
            meta.put(key, value);
        } catch(Exception ignored) { }
    }

    private void putAttachment(String key, Object value) {
        try {
            attachment.put(key, value);
        } catch (Exception ignored) { }
    }

    @Override
    public Object clone() {
        Sticker sticker = null;
        try {
            // super.clone copies the fields; the three mutable containers are then replaced so the
            // copy does not share them.
            sticker = (Sticker)super.clone();
            // Copies each top-level key into a new JSONObject; nested values, if any, stay shared.
            JSONObject metaClone = new JSONObject(meta, keysOf(meta));
            JSONObject attachmentClone = new JSONObject(attachment, keysOf(attachment));
            // A shallow map copy, so the Member values are shared with the original.
            HashMap<Long, Member> reactionsClone = (HashMap<Long, Member>)reactions.clone();
            sticker.meta = metaClone;
            sticker.attachment = attachmentClone;
            sticker.reactions = reactionsClone;
        } catch(Exception e) {
            Logger.error(e);
            sticker = null;
        }
        return sticker;
    }

    private static String[] keysOf(final JSONObject jo) {
        // Sized by length() and filled from keys(), which walk the same set of keys.
        final String[] result = new String[jo.length()];
        final Iterator<String> keys = jo.keys();
        for(int i = 0; keys.hasNext(); i++) {
            result[i] = keys.next();
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(String.format("id: %s, ", id));
        stringBuilder.append(String.format("boardId: %s, ", boardId));
        stringBuilder.append(String.format("type: %s, ", type));
        stringBuilder.append(String.format("content: %s, ", content));
        stringBuilder.append(String.format("author: %s, ", authorId));
        stringBuilder.append(String.format("editor: %s, ", editorId));
        stringBuilder.append(String.format("meta: %s, ", meta.toString()));
        stringBuilder.append(String.format("attachment: %s, ", attachment.toString()));
        stringBuilder.append(String.format("status: %s, ", status));
        stringBuilder.append(String.format("commentedAt: %s, ", commentedAt));
        stringBuilder.append(String.format("createdAt: %s, ", createdAt));
        stringBuilder.append(String.format("updatedAt: %s, ", updatedAt));
        stringBuilder.append(String.format("reactions: %s, ", Member.toJsonArray(reactions).toString()));
        stringBuilder.append(String.format("arrivalStatus: %s, ", arrivalStatus));
        stringBuilder.append(String.format("pageId : %s, ", pageId));
        return stringBuilder.toString();
    }
    
    /**
     * Needed by Parcelable; rebuilds a sticker through the Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Sticker createFromParcel(Parcel in) {
            return new Sticker(in);
        }

        @Override
        public Sticker[] newArray(int size) {
            return new Sticker[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

        // meta and attachment go in as JSON strings and are parsed again on read; arrivalStatus is
        // not written.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("id", id);
        map.put("board_id", boardId);
        map.put("s_type", type);
        map.put("content", content);
        map.put("author", authorId);
        map.put("editor", editorId);
        map.put("edited_at", editedAt);
        map.put("meta", meta.toString());
        map.put("attachment", attachment.toString());
        map.put("status", status);
        map.put("commented_at", commentedAt);
        map.put("created_at", createdAt);
        map.put("updated_at", updatedAt);
        map.put("reactions", reactions);
        map.put("page_id", pageId);
        
        out.writeMap(map);
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        // Compares every field but pageId, and arrivalStatus by its value.
        Sticker stickerCmp = (Sticker)obj;
        return ((this.id == stickerCmp.id)
                && (this.boardId == stickerCmp.boardId)
                && (this.type == stickerCmp.type)
                && (this.content.equals(stickerCmp.content))
                && (this.authorId == stickerCmp.authorId)
                && (this.editorId == stickerCmp.editorId)
                && (jsonEquals(this.meta, stickerCmp.meta))
                && (jsonEquals(this.attachment, stickerCmp.attachment))
                && (this.status == stickerCmp.status)
                && (this.commentedAt == stickerCmp.commentedAt)
                && (this.createdAt == stickerCmp.createdAt)
                && (this.updatedAt == stickerCmp.updatedAt)
                && (this.editedAt == stickerCmp.editedAt)
                && (this.reactions.equals(stickerCmp.reactions))
                && (this.arrivalStatus.getValue() == stickerCmp.arrivalStatus.getValue()));
    }

    @Override
    public int hashCode() {
        // Uses only id, cut to int; equal stickers share an id, so they also share a hash.
        return (int)id;
    }

    private static boolean jsonEquals(JSONObject lhs, JSONObject rhs) {
        // The same reference, both null included, is equal at once; a single null is not.
        if(lhs == rhs) return true;
        if(lhs == null && rhs == null) return true;
        if(lhs == null || rhs == null) return false;
        // With equal sizes, finding every lhs key in rhs means both hold the same keys.
        if(lhs.length() != rhs.length()) return false;
         // 一致確認
        Iterator<String> it = lhs.keys();
        try {
            // Nested objects, arrays and JSONObject.NULL match no branch below and return false,
            // so stickers holding any of them in meta or attachment never compare equal.
            while (it.hasNext()) {
                String key = it.next();
                Object lhsValue = lhs.get(key);
                // get throws for a missing key, so a key absent from rhs ends in the catch and
                // returns false.
                Object rhsValue = rhs.get(key);
                if (rhsValue == null) {
                    return false;
                }
                // Values must have the same class: Integer 1 and Long 1 differ, as do 1 and 1.0.
                if (lhsValue.getClass() != rhsValue.getClass()) {
                    return false;
                } else if (lhsValue instanceof Integer) {
                    if (!((Integer) lhsValue).equals((Integer) rhsValue)) {
                        return false;
                    }
                } else if (lhsValue instanceof Long) {
                    if (!((Long) lhsValue).equals((Long) rhsValue)) {
                        return false;
                    }
                } else if (lhsValue instanceof String) {
                    if (!((String) lhsValue).equals((String) rhsValue)) {
                        return false;
                    }
                } else if (lhsValue instanceof Boolean) {
                    if (!((Boolean) lhsValue).equals((Boolean) rhsValue)) {
                        return false;
                    }
                } else if (lhsValue instanceof Double) {
                    if (!((Double) lhsValue).equals((Double) rhsValue)) {
                        return false;
                    }
                } else if (lhsValue instanceof Float) {
                    if (!((Float) lhsValue).equals((Float) rhsValue)) {
                        return false;
                    }
                } else {
                    // cannot handle a type.
                    return false;
                }
            }
            return true;
        } catch(Exception ignored) {
            return false;
        }
    }
}
