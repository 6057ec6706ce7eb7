/*
 * Stores StickerPack objects in the itemset table. id, is_type, version, status, category_id and
 * the two timestamps get their own columns, while the built-in flag, category names, icon image
 * and path go into a Gson JSON string in meta. Each instance works on one database, either the one
 * BaseDao chooses or one passed in, as FridgeDatabaseHelper does during its version 8 upgrade.
 * Reads go through cursorToItemset, and updateRow matches existing rows by id and is_type
 * together.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.ItemsetMeta;
import jp.co.seltarel.petaco.model.StickerPack;

/**
 * アイテムセットのDao Providerを集めたDaoクラスまとめ
 * 
 */

public final class ItemsetDaoImpl extends BaseDao<StickerPack> implements ItemsetDao {

    /**
     * Leaves the choice of database to BaseDao's one-argument constructor, and ItemsetStore uses
     * this form.
     */
    public ItemsetDaoImpl() {
        super("itemset");
    }
    
    /**
     * Takes an already open database, so upgrade code can reuse the handle it is working in.
     */
    public ItemsetDaoImpl(SQLiteDatabase db) {
        super("itemset", db);
    }

    @Override
    public void save(StickerPack itemset) {
        // Every column, id included, is put in the values, so the inherited save(itemset, values)
        // has the full row to write.
        ContentValues values = new ContentValues();

        values.put("id", itemset.getId());
        values.put("is_type",
                itemset.getType());
        values.put("version",
                itemset.getVersion());
        values.put("status",
                itemset.getStatus());
        values.put("category_id",
                itemset.getCategoryId());
        values.put("created_at",
                itemset.getCreatedAt());
        values.put("updated_at",
                itemset.getUpdatedAt());

        ItemsetMeta meta = new ItemsetMeta();
        meta.built_in = itemset.isBuiltIn();
        // Category names are stored under category_name and the icon image under
        // category_resource, and cursorToItemset maps them back the same way.
        meta.category_name = itemset.getCategoryNames();
        meta.category_resource = itemset.getIconImage();
        meta.path = itemset.getPath();

        Type recordType = new TypeToken<ItemsetMeta>() {
        }.getType();
        Gson gson = new Gson();
        String metaJson = gson.toJson(meta, recordType);
        values.put("meta", metaJson);
        save(itemset, values);

    }

    @Override
    public void updateRow(StickerPack object, ContentValues contentValues) {
        // The type is part of the match, so a row with this id but a different is_type is not
        // updated.
        final String[] whereArgs = new String[]{String.valueOf(object.getId()), String.valueOf(object.getType())};

        final String where = String.format("%s=? AND %s=?", "id", "is_type");

        database.update("itemset", contentValues, where, whereArgs);
    }

    @Override
    public String keyOf(StickerPack object) {
        return null;
    }

    @Override
    public StickerPack findById(long id) {
        return findItemsetById(id);
    }

    /**
     * アイテムセットを取得
     */
    @Override
    public List<StickerPack> findAll() {

        List<StickerPack> itemsetList = new ArrayList<StickerPack>();

        Cursor cursor = null;

        // Packs are returned grouped by category, then by id.
        final String orderBy = String.format("%s, %s", "category_id", "id");

        try {
            cursor = database.query("itemset", null, null, null,
                    null, null, orderBy);
            if (cursor != null && cursor.getCount() != 0) {

                // Every row is read, starting from before the first. An empty table or a failed
                // query yields an empty list.
                while (cursor.moveToNext()) {

                    StickerPack itemset = cursorToItemset(cursor);
                    itemsetList.add(itemset);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            closeCursor(cursor);
        }
        return itemsetList;
    }

    private StickerPack cursorToItemset(Cursor cursor) {
        StickerPack itemset = new StickerPack();

        itemset.setId(cursor.getInt(cursor.getColumnIndex("id")));
        itemset.setType(cursor
                .getInt(cursor
                        .getColumnIndex("is_type")));
        itemset.setStatus(cursor
                .getInt(cursor.getColumnIndex("status")));
        itemset.setVersion(cursor.getInt(cursor
                .getColumnIndex("version")));
        itemset.setCategoryId(cursor.getInt(cursor
                .getColumnIndex("category_id")));
        // The created_at and updated_at columns are read into their matching fields here.
        itemset.setCreatedAt(cursor.getInt(cursor.getColumnIndex("created_at")));
        itemset.setUpdatedAt(cursor.getInt(cursor.getColumnIndex("updated_at")));
        String metaJson = cursor
                .getString(cursor
                        .getColumnIndex("meta"));

        Type recordType = new TypeToken<ItemsetMeta>() {
        }.getType();

        // Null or malformed meta is logged, and the pack is still returned with its column values
        // but without the meta fields.
        try {
            Gson gson = new Gson();
            ItemsetMeta meta = (ItemsetMeta) gson.fromJson(metaJson, recordType);
            itemset.setCategoryNames(meta.category_name);
            itemset.setIconImage(meta.category_resource);
            itemset.setPath(meta.path);
            itemset.setBuiltIn(meta.built_in);
        } catch (Exception e) {
            Logger.error(e);
        }
        return itemset;
    }

    /**
     * アイテムセットを取得
     */
    private StickerPack findItemsetById(long itemId) {

        // Stays null when no row has this id or when the query fails.
        StickerPack itemset = null;

        Cursor cursor = null;

        String where = String.format("%s = ?", "id");
        String[] whereArgs = new String[] { String.valueOf(itemId) };
        try {
            cursor = database.query("itemset", null, where,
                    whereArgs, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                itemset = cursorToItemset(cursor);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            closeCursor(cursor);
        }
        return itemset;
    }
}
