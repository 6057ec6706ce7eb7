/*
 * Data access contract for page rows, held as Board objects. It adds a per-board listing to the
 * generic Dao operations and names the page table's columns.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.model.Board;

public interface PageDao extends Dao<Board> {

    static final String[] columns = new String[] {
            "id",
            "board_id",
            "status",
            "position",
            "name",
            "meta", "created_at",
            "updated_at", "unread_count",
            "thumbnail_created_at"
    };

    List<Board> listByBoard(long boardId);

}
