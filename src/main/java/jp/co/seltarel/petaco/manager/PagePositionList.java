package jp.co.seltarel.petaco.manager;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list that represents the page objects and its current positions
 */
public final class PagePositionList {

	/**
	 * Entries are contained here - Key is the ID of the page, while the value is the position of the entry
	 */
	private List<Map.Entry<Long, Integer>> entries;
	
	/**
	 * Constructor
	 */
	public PagePositionList() {
		
		// Entries keep insertion order and duplicates are allowed; toJson emits them as added.
		entries = new ArrayList<Map.Entry<Long, Integer>>();
	}
	
	/**
	 * Adds page to the list
	 * @param pageId The page id
	 * @param stickerId The position of the page 
	 */
	public final void add(long pageId, int stickerId) {
		
		Map.Entry<Long, Integer> entry = new AbstractMap.SimpleEntry<Long, Integer>(pageId, stickerId);
		
		entries.add(entry);
	}
	
	/**
	 * Gets the number of entries
	 * @return The number of entries in the list
	 */
	public final int size() {
		
		return entries.size();
	}
	
	/**
	 * Converts list to a JSON array
	 * @return JSONArray representation of the list
	 */
	public final JSONArray toJson() {
		
		JSONArray json = new JSONArray();
		
		try {
			for (Map.Entry<Long, Integer> entry : entries) {
				
				JSONObject obj = new JSONObject();
				obj.put("id",  entry.getKey());
				obj.put("position", entry.getValue());
				
				// Appending at json.length() keeps entries in list order.
				json.put(json.length(), obj);
			}
		} catch (JSONException e) {
			
		}
		
		return json;
	}
}
