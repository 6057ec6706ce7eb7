/*
 * Collects long IDs in the order added, duplicates kept, and turns them into a JSONArray of
 * numbers. getIds hands out the live list itself, so changes made through it show up in size and
 * toJSONArray.
 */
package jp.co.seltarel.petaco.manager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * <p>
 * IDをリストで管理する
 */
public final class IdList {

    private List<Long> ids;

    public IdList() {
        ids = new ArrayList<Long>();
    }

    public final void add(long id) {
        ids.add(id);
    }

    public final int size() {
        return ids.size();
    }

    public final JSONArray toJSONArray() {
        JSONArray a = new JSONArray();
        try {
            for (long v : ids) {
                // Putting at index a.length() appends, so the array keeps list order; if put
                // throws, the array built so far is returned.
                a.put(a.length(), v);
            }
        } catch (JSONException e) {
        }
        return a;
    }

    public final List<Long> getIds() {
        return ids;
    }
}
