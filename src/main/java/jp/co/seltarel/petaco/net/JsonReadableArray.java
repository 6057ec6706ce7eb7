/*
 * Wraps a JSONArray so callers read elements by index, with missing data and wrong types reported
 * as separate exceptions that carry the index.
 */
package jp.co.seltarel.petaco.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSONArrayを元にしたCommonReadableArray */
public final class JsonReadableArray implements CommonReadableArray {

	private final JSONArray json;

	public JsonReadableArray(JSONArray json) {
		this.json = json;
	}

	@Override
	public int size() {
		return json.length();
	}

	private void check(int index) throws DataNotFoundException {
		// isNull is also true past the end of the array, so an out-of-range index gives
		// DataNotFoundException.
		if (json.isNull(index)) {
			throw new DataNotFoundException(index);
		}
	}

	@Override
	public int getIntAt(int index) throws DataNotFoundException, DataTypeMismatchException {
		check(index);
		try {
			// org.json coerces here: numeric text such as "7" gives 7, and 7.9 gives 7.
			return json.getInt(index);
		} catch (JSONException e) {
			throw new DataTypeMismatchException(index);
		}
	}

	@Override
	public long getLongAt(int index) throws DataNotFoundException, DataTypeMismatchException {
		check(index);
		try {
			return json.getLong(index);
		} catch (JSONException e) {
			throw new DataTypeMismatchException(index);
		}
	}

	@Override
	public CommonReadableObject getObjectAt(int index) throws DataNotFoundException, DataTypeMismatchException {
		check(index);
		Object value = json.opt(index);
		// A nested array or any plain value fails here, since only a JSONObject can be wrapped.
		if (!(value instanceof JSONObject)) {
			throw new DataTypeMismatchException(index);
		}
		return new JsonReadableObject((JSONObject) value);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
