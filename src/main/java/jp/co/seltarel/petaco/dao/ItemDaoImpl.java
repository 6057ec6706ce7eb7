/*
 * Stores Sticker2 objects in the item table: id, itemset_id, created_at and updated_at go in their
 * own columns, and every other field is packed with Gson into one JSON string in the meta column.
 * save builds the column values and passes them to the inherited save(item, values), and updateRow
 * is the override that matches an existing row by both id and itemset_id. findById and findAll
 * query the table and rebuild each object through cursorToItem, which reverses the meta packing.
 */
package jp.co.seltarel.petaco.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.model.ItemMeta;
import jp.co.seltarel.petaco.model.Sticker2;

/**
 * アイテムのDao Providerを集めたDaoクラスまとめ
 * 
 */

public final class ItemDaoImpl extends BaseDao<Sticker2> implements ItemDao {


    /**
     * Uses the BaseDao constructor that takes only a table name, unlike ItemsetDaoImpl, which also
     * has one that takes a database.
     */
    public ItemDaoImpl() {
        super("item");
    }

    @Override
    public void save(Sticker2 item) {
        ContentValues values = new ContentValues();

        values.put("id", item.getId());
        values.put("itemset_id", item.getItemsetId());
        values.put("created_at", item.getCreatedAt());
        values.put("updated_at", item.getUpdatedAt());

        ItemMeta meta = new ItemMeta();
        meta.resource = item.getResource();
        meta.list_resource = item.getListResource();
        meta.icon_resource = item.getIconResource();
        meta.built_in = item.isBuiltIn();
        meta.contents_black = item.isContentsBlack();
        meta.background_color = item.getBackgroundColor();
        // size holds [width, height] and label_position holds [x, y].
        meta.size = new Double[2];
        meta.size[0] = item.getWidth();
        meta.size[1] = item.getHeight();
        meta.label_position = new Integer[2];
        meta.label_position[0] = item.getLabelPositionX();
        meta.label_position[1] = item.getLabelPositionY();
        // list_position is laid out as [column, row, columnSpan, rowSpan], even though index 2 is
        // written before index 1, and cursorToItem reads the same indices. For example, column 0,
        // row 3, spanning 2 columns by 1 row is stored as [0, 3, 2, 1].
        meta.list_position = new Integer[4];
        meta.list_position[0] = item.getListColumn();
        meta.list_position[2] = item.getListColumnSpan();
        meta.list_position[1] = item.getListRow();
        meta.list_position[3] = item.getListRowSpan();
        meta.is_new = item.isNew();
        meta.ninepatch = item.isNinePatch();
        meta.campaign_id = item.getCampaignId();


        // The TypeToken gives Gson the ItemMeta type, and by default Gson names each JSON key
        // after the matching ItemMeta field.
        Type recordType = new TypeToken<ItemMeta>() {
        }.getType();
        Gson gson = new Gson();
        String metaJson = gson.toJson(meta, recordType);
        values.put("meta", metaJson);
        save(item, values);
    }

    @Override
    public void updateRow(Sticker2 object, ContentValues values) {
        // Both keys are bound as string arguments through ? placeholders, and only a row that
        // matches id and itemset_id together is updated.
        final String[] whereArgs = new String[]{String.valueOf(object.getId()), String.valueOf(object.getItemsetId())};
        final String where = String.format("%s=? AND %s=?", "id", "itemset_id");
        database.update("item", values, where, whereArgs);
    }


    @Override
    public String keyOf(Sticker2 object) {
        return null;
    }

    @Override
    public Sticker2 findById(long id) {
        return findItemById(id);
    }

    /**
     * アイテムを取得
     */
    private Sticker2 findItemById(long itemId) {

        // Stays null when no row matches or the query throws, and exceptions go to
        // Logger.callerLocation instead of propagating.
        Sticker2 item = null;

        String whereSt = String.format("%s = ?", "id");
        String itemIdSt = String.valueOf(itemId);
        String[] whereArgs = new String[]{itemIdSt};
        Cursor cursor = null;

        try {
            cursor = database.query("item", null, whereSt, whereArgs,
                    null, null, null);

            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                item = cursorToItem(cursor);
            } else {
                Logger.debug(String.format("item notfound! itemId: %s", itemId));
            }

        } catch (Exception e) {
            Logger.callerLocation(e);
        } finally {
            closeCursor(cursor);
        }

        return item;
    }

    /**
     * アイテムを取得
     */
    @Override
    public List<Sticker2> findAll() {

        List<Sticker2> itemList = new ArrayList<Sticker2>();

        Cursor crs = null;

        // Rows come back grouped by itemset, and by id within each itemset.
        final String orderBy = String.format("%s, %s", "itemset_id", "id");

        try {
            crs = database.query("item", null, null, null, null,
                    null, orderBy);
            if (crs != null && crs.getCount() != 0) {

                // A new cursor sits before the first row, so moveToNext visits every row. An empty
                // or failed query returns an empty list, not null.
                while (crs.moveToNext()) {

                    Sticker2 item = cursorToItem(crs);
                    itemList.add(item);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            closeCursor(crs);
        }
        return itemList;
    }

    private Sticker2 cursorToItem(Cursor cursor) {
        Sticker2 item = new Sticker2();

        item.setId(cursor.getLong(cursor.getColumnIndex("id")));
        item.setItemsetId(cursor.getInt(cursor
                .getColumnIndex("itemset_id")));
        item.setCreatedAt(cursor
                .getLong(cursor
                        .getColumnIndex("created_at")));
        item.setUpdatedAt(cursor
                .getLong(cursor
                        .getColumnIndex("updated_at")));

        // If meta is null, Gson returns null and the first setter below throws. That case,
        // malformed JSON, or a short array is logged, and the item comes back with its plain
        // columns and whatever meta fields were set before the failure.
        String metaJson = cursor.getString(cursor
                .getColumnIndex("meta"));
        Type recordType = new TypeToken<ItemMeta>() {
        }.getType();


        try {
            Gson gson = new Gson();
            ItemMeta meta = gson.fromJson(metaJson, recordType);
            item.setResource(meta.resource);
            item.setListResource(meta.list_resource);
            item.setIconResource(meta.icon_resource);
            item.setBuiltIn(meta.built_in);
            item.setContentsBlack(meta.contents_black);
            item.setBackgroundColor(meta.background_color);
            item.setWidth(meta.size[0].doubleValue());
            item.setHeight(meta.size[1].doubleValue());
            item.setLabelPositionX(meta.label_position[0].intValue());
            item.setLabelPositionY(meta.label_position[1].intValue());
            item.setListColumn(meta.list_position[0].intValue());
            item.setListRow(meta.list_position[1].intValue());
            item.setListColumnSpan(meta.list_position[2].intValue());
            item.setListRowSpan(meta.list_position[3].intValue());
            item.setNew(meta.is_new);
            item.setNinePatch(meta.ninepatch);
            item.setCampaignId(meta.campaign_id);
        } catch (Exception e) {
            Logger.error(e);
        }
        return item;
    }

}
