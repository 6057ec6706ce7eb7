/*
 * Reads a push message's fields once from a Bundle into final fields. Strings become "" when
 * absent, ids go through readId, and data_type is mapped by GcmDataType. The is… methods then
 * classify the message by comparing the type text with the TYPE_ constants.
 */
package jp.co.seltarel.petaco.gcm;

import android.os.Bundle;

/**
 * One push message, read from the push intent's extras (or from the notification tap intent,
 * which carries the same extras). The service sends every value as a string; the keys are listed
 * in the codes document. A missing or unreadable id reads as NO_ID.
 */
public final class GcmMessage {

	/** The id of an object the message does not name. */
	public static final long NO_ID = 0L;
	/** The id a screen keeps when no push opened it; equal to NO_ID so both compare alike. */
	public static final long UNSET = NO_ID;
	/** The profile id of a message sent by nobody in particular. */
	public static final long NO_PROFILE_ID = NO_ID;

	static final String KEY_TYPE = "type";
	static final String KEY_DATA_TYPE = "data_type";
	static final String KEY_BOARD_ID = "board_id";
	static final String KEY_STICKER_ID = "sticker_id";
	static final String KEY_PAGE_ID = "page_id";
	static final String KEY_COMMENT_ID = "comment_id";
	static final String KEY_PROFILE_ID = "profile_id";
	static final String KEY_MESSAGE = "message";

	static final String TYPE_STICKER = "sticker";
	static final String TYPE_COMMENT = "comment";
	static final String TYPE_PAGE = "page";
	static final String TYPE_INVITE = "invite";
	static final String TYPE_MEMO = "memo";
	static final String TYPE_READ = "read";

	private final String type;
	private final GcmDataType dataType;
	private final long boardId;
	private final long stickerId;
	private final long pageId;
	private final long commentId;
	private final long profileId;
	private final String text;

	public GcmMessage(Bundle extras) {
		// A null Bundle is read as an empty one, so every field takes its default: "" for text,
		// NO_ID for ids and UNKNOWN for the data type.
		if (extras == null) {
			extras = new Bundle();
		}
		type = readString(extras, KEY_TYPE);
		dataType = GcmDataType.fromValue(readString(extras, KEY_DATA_TYPE));
		boardId = readId(extras, KEY_BOARD_ID);
		stickerId = readId(extras, KEY_STICKER_ID);
		pageId = readId(extras, KEY_PAGE_ID);
		commentId = readId(extras, KEY_COMMENT_ID);
		profileId = readId(extras, KEY_PROFILE_ID);
		text = readString(extras, KEY_MESSAGE);
	}

	private static String readString(Bundle extras, String key) {
		Object value = extras.get(key);
		// Any non-null value is turned into its text, so a number 5 reads as "5"; only a missing
		// key or a null value gives "".
		return value != null ? value.toString() : "";
	}

	private static long readId(Bundle extras, String key) {
		Object value = extras.get(key);
		// A numeric value is narrowed by longValue, so an Integer 42 gives 42 and a Double 3.9
		// gives 3.
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		try {
			// Text is trimmed before parsing, so " 17 " gives 17. Text that is not a whole number,
			// or is out of long range, gives NO_ID, and "0" also reads as NO_ID since both are
			// zero.
			return value != null ? Long.parseLong(value.toString().trim()) : NO_ID;
		} catch (NumberFormatException e) {
			return NO_ID;
		}
	}

	public final long getBoardId() {
		return boardId;
	}

	public final long getStickerId() {
		return stickerId;
	}

	public final long getPageId() {
		return pageId;
	}

	public final long getCommentId() {
		return commentId;
	}

	public final long getProfileId() {
		return profileId;
	}

	public final String getText() {
		return text;
	}

	public final GcmDataType getDataType() {
		return dataType;
	}

	/** A member has read the board: nothing to move to when it is opened. */
	public final boolean isRead() {
		return TYPE_READ.equals(type);
	}

	public final boolean isMemo() {
		return TYPE_MEMO.equals(type);
	}

	public final boolean isInvite() {
		return TYPE_INVITE.equals(type);
	}

	/** A page was created, changed or deleted. */
	public final boolean isPageEvent() {
		return TYPE_PAGE.equals(type);
	}

	/** A page event whose page still stands, so the board can move to it. */
	public final boolean isPageNotice() {
		// Only DELETE is excluded, so a page event with an UNKNOWN data type still counts as a
		// notice.
		return isPageEvent() && dataType != GcmDataType.DELETE;
	}

	public final boolean isCommentEvent() {
		return TYPE_COMMENT.equals(type);
	}

	/** The board's page list changed. */
	public final boolean isPagesUpdate() {
		// Unlike isPageNotice, this also counts deleted pages.
		return isPageEvent();
	}

	/** The board's stickers changed. */
	public final boolean isStickersUpdate() {
		return TYPE_STICKER.equals(type);
	}
}
