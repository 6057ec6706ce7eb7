/*
 * Pairs a user id with a ReactionType and converts a map of these to and from a JSON array of
 * {"user_id", "type"} objects, with the type stored as its integer value.
 */
package jp.co.seltarel.petaco.model;

import java.io.Serializable;
import java.util.HashMap;

import jp.co.seltarel.petaco.constants.ReactionType;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Member implements Serializable {

    private long userId;
    private ReactionType type;

    public Member(final long userId, final ReactionType type) {
        this.userId = userId;
        this.type = type;
    }

    public ReactionType getType() {
        return this.type;
    }

    public static JSONArray toJsonArray(HashMap<Long, Member> memberMap) {
        JSONArray arr = new JSONArray();
        // Entries come out in the HashMap's iteration order, not sorted; the map key itself is not
        // written, only the member's own userId.
        for (Long id : memberMap.keySet()) {
            Member member = memberMap.get(id);
            JSONObject obj = new JSONObject();
            try {
                obj.put("user_id", member.userId);
                obj.put("type", member.type.getValue());
            } catch (Exception e) {
                obj = new JSONObject();
            }
            arr.put(obj);
        }
        return arr;
    }

    public static HashMap<Long, Member> fromJsonArray(JSONArray arr) {
        HashMap<Long, Member> memberMap = new HashMap<Long, Member>();
        for (int i = 0; i < arr.length(); i++) {
            try {
                JSONObject obj = arr.getJSONObject(i);
                long userId = obj.getLong("user_id");
                ReactionType type = ReactionType.fromValue(obj.getInt("type"));
                // Keyed by user_id, so if the array holds the same user twice, the later entry
                // replaces the earlier one.
                memberMap.put(userId, new Member(userId, type));
            } catch (Exception e) {
                memberMap = new HashMap<Long, Member>();
            }
        }
        return memberMap;
    }

}
