/*
 * Static entry points over one shared ItemsetDaoImpl, made at class load with the constructor that
 * takes no database, for saving, lookup by id and loading every itemset.
 */
package jp.co.seltarel.petaco.dao;

import java.util.List;

import jp.co.seltarel.petaco.model.StickerPack;

public final class ItemsetStore {

    private static ItemsetDao itemsetDao = new ItemsetDaoImpl();

    public static void save(StickerPack itemset) {
        itemsetDao.save(itemset);
    }

    public static StickerPack findById(long id) {
        return itemsetDao.findById(id);
    }

    public static List<StickerPack> loadAll() {
        return itemsetDao.findAll();
    }
}
