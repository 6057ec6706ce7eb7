/*
 * Holds every item set and item in memory, loaded once from ItemsetStore and ItemStore2 when the
 * singleton is first built, and answers lookups and filtered lists from those maps. Items are
 * keyed by id and also attached to their set, so each set carries its own item list. The type
 * filters return only sets whose hasStatus is true, and the grouping methods split that filtered
 * list into runs of consecutive sets that share a category id. addItem updates memory at once and
 * saves through the IO task queue. onComplete clears the singleton so the next getInstance reloads
 * from storage.
 */
package jp.co.seltarel.petaco.manager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.ItemKind;
import jp.co.seltarel.petaco.dao.ItemStore2;
import jp.co.seltarel.petaco.dao.ItemsetStore;
import jp.co.seltarel.petaco.model.ItemsetList;
import jp.co.seltarel.petaco.model.Sticker2;
import jp.co.seltarel.petaco.model.StickerPack;
import jp.co.seltarel.petaco.util.IOTaskQueue;
import jp.co.seltarel.petaco.util.IOTaskQueue$NamedRunnable;
import jp.co.seltarel.petaco.util.OnCompleteListener;

/**
 * アイテム管理クラス。
 * 
 */
public class ItemManager implements OnCompleteListener {
    private static ItemManager instance = null;

    /**
     * LinkedHashMap keeps the load order, and the grouping methods depend on that order to find
     * runs of the same category.
     */
    private Map<Long, StickerPack> itemSets = new LinkedHashMap<Long, StickerPack>();

    private Map<Long, Sticker2> items = new LinkedHashMap<Long, Sticker2>();

    private ItemManager() {
        loadItems();
    }

    /**
     * アイテムセットとアイテムデータ
     */
    private void loadItems() {
        // Sets are loaded before items because each item is attached by looking up its set in
        // itemSets, so every stored item needs its set already present.
        List<StickerPack> sets = ItemsetStore.loadAll();
        for (StickerPack set : sets) {
            itemSets.put(set.getId(), set);
        }

        List<Sticker2> items = ItemStore2.loadAll();
        for (Sticker2 item : items) {
            this.items.put(item.getId(), item);
            StickerPack set = itemSets.get(item.getItemsetId());
            set.addItem(item);
        }
    }

    public static ItemManager getInstance() {
        if (instance == null) {
            synchronized (ItemManager.class) {
                instance = new ItemManager();
                AppGlobalApplication.getInstance().addDisposable(instance);
            }
        }
        return instance;
    }

    public final Sticker2 getItem(long id) {
        // An unknown id never yields null: it gives a fresh placeholder with only the id set, and
        // the placeholder is not stored in the map.
        Sticker2 apds = items.get(id);
        if (apds == null) {
            apds = new Sticker2();
            apds.setId(id);
        }
        return apds;
    }

    public final StickerPack getItemSet(long id) {
        return itemSets.get(id);
    }

    public final StickerPack getActiveItemSet(long id) {
        StickerPack itemSets = getItemSet(id);
        // Returns null both for an unknown id and for a set whose hasStatus is false.
        if (itemSets == null || !itemSets.hasStatus()) {
            return null;
        }
        return itemSets;
    }

    private List<StickerPack> getItemSetsOfType(ItemKind type) {
        List<StickerPack> result = new ArrayList<StickerPack>();
        for (Map.Entry<Long, StickerPack> entry : itemSets.entrySet()) {
            StickerPack itemSets = entry.getValue();
            final ItemKind itemSetsType = ItemKind.fromValue(itemSets.getType());
            if (itemSetsType == type && itemSets.hasStatus()) {
                result.add(itemSets);
            }
        }
        return result;
    }

    public final List<Sticker2> getItemsOfType(ItemKind type) {
        List<Sticker2> result = new ArrayList<Sticker2>();
        for (Map.Entry<Long, Sticker2> entry : items.entrySet()) {
            Sticker2 apds = entry.getValue();
            StickerPack itemSets = getItemSet(apds.getItemsetId());
            // An item's kind and visibility come from its set, not from the item itself.
            final ItemKind itemType = ItemKind.fromValue(itemSets.getType());
            if (itemType == type && itemSets.hasStatus()) {
                result.add(apds);
            }
        }
        return result;
    }

    /***
     * 指定した種別のアイテムセットをカテゴリごとにグループ化して取得する
     * 
     * @return グループ化したアイテムリスト
     */
    public final List<ItemsetList> getGroupedItemSets(ItemKind type) {
        List<StickerPack> allItemSets = getItemSetsOfType(type);
        List<ItemsetList> result = new ArrayList<ItemsetList>();
        // An empty filtered list gives an empty result.
        if (allItemSets.size() > 0) {
            StickerPack tmpItemSets = allItemSets.get(0);
            ItemsetList il = null;
            for (StickerPack itemSets : allItemSets) {
                // A set joins the current group when its category equals that of the set that
                // opened the group. The identity check forces the very first set to open a group,
                // since il is still null then. Categories 1,1,2,1 give groups [1,1], [2], [1], so
                // a category that reappears later starts a new group.
                if (tmpItemSets.getCategoryId() == itemSets.getCategoryId() && allItemSets.get(0) != itemSets) {
                    il.addItem(itemSets);
                } else {
                    tmpItemSets = itemSets;
                    il = new ItemsetList(itemSets);
                    result.add(il);
                }
            }
        }
        return result;
    }

    /***
     * スタンプのアイテムセットのうちカテゴリIDが5または6のものをグループ化して取得する
     * 
     * @return グループ化したアイテムリスト
     */
    public final List<ItemsetList> getGroupedStamps() {
        List<StickerPack> allItemSets = getItemSetsOfType(ItemKind.STAMP);
        List<ItemsetList> result = new ArrayList<ItemsetList>();
        if (allItemSets.size() > 0) {
            StickerPack tmpItemSets = allItemSets.get(0);
            ItemsetList il = null;
            for (StickerPack itemSets : allItemSets) {
                // カテゴリIDが5または6のもののみ対象にする
                if (itemSets.getCategoryId() == 6L
                        || itemSets.getCategoryId() == 5L) {
                    // The same rule applies only to sets of category 5 or 6, and skipped sets do
                    // not break a run. Categories 5,6,3,6 give [5] and [6,6].
                    if (tmpItemSets.getCategoryId() == itemSets.getCategoryId() && allItemSets.get(0) != itemSets) {
                        il.addItem(itemSets);
                    } else {
                        tmpItemSets = itemSets;
                        il = new ItemsetList(itemSets);
                        result.add(il);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public final void onComplete() {
        instance = null;
    }

    public final void addItem(final Sticker2 item) {
        // The item is visible in the map immediately, before the queued save runs. It is not added
        // to its set's item list.
        items.put(item.getId(), item);
        IOTaskQueue.getInstance().post(new IOTaskQueue$NamedRunnable() {
            @Override
            public void run() {
                ItemStore2.save(item);
            }
        });
    }

    /**
     * スタンプセットに利用可能なアイテムがあるかどうか
     * 
     * @param itemSet スタンプセット
     * @return 利用可能なアイテムが1個でもあればtrue、でなければfalse
     */
    public static boolean containsEnabledItem(StickerPack itemSet) {
        // Returns true at the first item whose isNew is true, and a set with no items gives false.
        for (Sticker2 item : itemSet.getItems()) {
            if (item.isNew()) {
                return true;
            }
        }
        return false;
    }
}
