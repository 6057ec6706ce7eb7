package jp.co.seltarel.petaco.model;

import java.io.Serializable;
import java.util.Collection;
import java.util.Hashtable;
import java.util.LinkedList;

/**
 * IDが重複しないスタンプリスト.
 */
public final class UniqueStickerList extends LinkedList<Sticker> implements Serializable {

    /** ID管理用ハッシュテーブル. */
    private Hashtable<Long, Boolean> memberIds;

    /**
     * コンストラクタ.
     */
    public UniqueStickerList() {
        super();
        memberIds = new Hashtable<Long, Boolean>();
    }


    /**
     * Every add path registers the id first, so a duplicate id is silently dropped and the list
     * keeps its first entry.
     */
    @Override
    public void add(int index, Sticker sticker) {
        if (registerId(sticker.getId())) {
            super.add(index, sticker);
        }
    }

    @Override
    public boolean add(Sticker e) {
        if (!registerId(e.getId())) {
            return false;
        }
        return super.add(e);
    }

    @Override
    public void addFirst(Sticker e) {
        if (registerId(e.getId())) {
            super.addFirst(e);
        }
    }

    @Override
    public void addLast(Sticker e) {
        addIfNew(e);
    }

    @Override
    public boolean addAll(Collection<? extends Sticker> c) {
        return addAll(size(), c);
    }

    @Override
    public boolean addAll(int index, Collection<? extends Sticker> c) {
        int at = index;
        for (Sticker sticker : c) {
            if (registerId(sticker.getId())) {
                super.add(at++, sticker);
            }
        }
        return at > index;
    }

    /**
     * Removal by index goes through removeAt so the id index stays in step with the list. An id
     * that other removals leave behind is not counted: registerId looks for it in the list.
     */
    @Override
    public Sticker remove(int index) {
        return removeAt(index);
    }

    /**
     * 同じIDのスタンプが存在したら置き換え、無ければ末尾に追加する.
     *
     * @param sticker
     *            スタンプ
     */
    public void addOrReplace(final Sticker sticker) {
        // Replacing removes the old entry and appends the new one at the end, so a replaced
        // sticker loses its position. memberIds already holds the id, so it is not registered
        // again.
        if (memberIds.containsKey(sticker.getId())) {
            // 同じIDのスタンプが存在したら、古いのを消して末尾に追加
            int foundIndex = indexOfId(sticker.getId());
            if (foundIndex >= 0) {
                super.remove(foundIndex);
            }
            super.addLast(sticker);
        } else {
            addIfNew(sticker);
        }
    }

    /**
     * IDからindexを検索.
     * @param id
     * @return index. -1は見つからない
     */
    private int indexOfId(long id) {
        // Linear scan returning the first match; ids are unique, so there is at most one.
        int foundIndex = -1;
        int index = 0;
        for (Sticker stamp : this) {
            if (stamp.getId() == id) {
                foundIndex = index;
                break;
            }
            index++;
        }
        return foundIndex;
    }

    /**
     * IDから取得.
     *
     * @param id
     *            ID
     * @return スタンプ. nullはエラー
     */
    public Sticker getById(final long id) {
        int foundIndex = indexOfId(id);
        return (foundIndex < 0) ? null : get(foundIndex);
    }

    /**
     * まだ重複したIDで無ければ追加.
     *
     * @param sticker
     *            スタンプ
     */
    public void addIfNew(final Sticker sticker) {
        if (registerId(sticker.getId())) {
            super.addLast(sticker);
        }
    }

    /**
     * ID配列更新しつつ、除去.
     *
     * @param index
     *            数値
     * @return スタンプデータ. nullは失敗
     */
    private Sticker removeAt(final int index) {
        Sticker stamp = super.remove(index);
        if (stamp != null) {
            memberIds.remove(stamp.getId());
        }
        return stamp;
    }

    /**
     * IDから除去.
     *
     * @param id
     *            ID
     * @return スタンプ. nullはエラー
     */
    public Sticker removeById(final long id) {
        int foundIndex = indexOfId(id);
        return (foundIndex >= 0) ? removeAt(foundIndex) : null;
    }

    /**
     * IDを登録.
     *
     * @param id スタンプID
     * @return true=登録成功 false=失敗
     */
    private boolean registerId(final long id) {
        boolean ret = true;

        if (memberIds.containsKey(id) && indexOfId(id) >= 0) {
            // 既にある場合はfalse
            ret = false;
        } else {
            memberIds.put(id, true);
        }
        return ret;
    }

}
