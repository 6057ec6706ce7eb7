/*
 * Static entry points that pass saves and full loads to one shared ItemDaoImpl, created when the
 * class loads.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.model.Sticker2;

/**
 * アイテムのDao Providerを集めたDaoクラスまとめ
 */

public final class ItemStore2 {

    private static ItemDao itemDao = new ItemDaoImpl();

    public static void save(Sticker2 item) {
        itemDao.save(item);
    }

    public static List<Sticker2> loadAll() {
        return itemDao.findAll();
    }
}
