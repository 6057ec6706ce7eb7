/*
 * Static entry point that forwards page listing and saving to one shared PageDaoImpl instance,
 * created when the class loads.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.model.Board;

public final class PageAccess {

	private static PageDao pageDao = new PageDaoImpl();

	public static List<Board> listPagesByBoard(long boardId) {
		return pageDao.listByBoard(boardId);
	}

	public static void savePage(Board page) {
		pageDao.save(page);
	}
	
}
