/*
 * Extends the generic DAO for ChatRoom rows of the board table with the table's column list and a
 * delete that only removes rows in one status.
 */
package jp.co.seltarel.petaco.dao;

import jp.co.seltarel.petaco.model.ChatRoom;

public interface GroupDao extends Dao<ChatRoom> {

	/**
	 * Column names of the "board" table; members holds ChatRoom.toJsonMembers as text.
	 */
	static final String[] columns = new String[] {
			"id",
			"name",
			"status",
			"meta",
			"unread_count",
			"members",
			"push_alert",
			"created_at",
			"updated_at",
			"since",
			"stickers_since",
			"pages_since",
			"members_since"
	};

	/**
	 * Deletes the rows of the two board ids that are marked left (status 1).
	 */
	void deleteObsolete(long boardId, long id);

}
