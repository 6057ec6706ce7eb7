/*
 * Declares the DAO contract for StickerPack rows in the itemset table, with their column names.
 */
package jp.co.seltarel.petaco.dao;

import jp.co.seltarel.petaco.model.StickerPack;

public interface ItemsetDao extends Dao<StickerPack> {

    String[] columns = new String[]{
            "id", "is_type",
            "status", "version",
            "meta", "category_id",
            "created_at", "updated_at"};

}
