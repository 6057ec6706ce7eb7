/*
 * Declares the DAO contract for Sticker2 rows in the item table, with its column names.
 */
package jp.co.seltarel.petaco.dao;

import jp.co.seltarel.petaco.model.Sticker2;

/**
 * アイテムのDao Providerを集めたDaoクラスまとめ
 */

public interface ItemDao extends Dao<Sticker2> {

    String[] columns = new String[]{
            "id", "itemset_id",
            "meta", "created_at",
            "updated_at"
    };
}
