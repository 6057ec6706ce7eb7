/*
 * Gives static loading of all notices and saving of one, through a single BoardDao that is created
 * when the class loads.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.model.Notice;

/**
 * Static access to one shared notice DAO (table "achievement") that uses BaseDao's default
 * database.
 */
public final class ItemStore {

    private static BoardDao boardDao = new BoardDao();

    public static List<Notice> load() {
        return boardDao.findAll();
    }

    public static void save(Notice notice) {
        boardDao.save(notice);
    }
}
