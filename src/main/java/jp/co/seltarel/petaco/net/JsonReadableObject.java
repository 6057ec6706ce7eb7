/*
 * Wraps a JSONObject behind CommonReadableObject. The strict getters first call get, so a missing
 * or null key gives DataNotFoundException, then let org.json convert the value and turn its
 * failure into DataTypeMismatchException. The OrDefault getters return the default instead of
 * throwing.
 */
package jp.co.seltarel.petaco.net;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** JSONObjectを元にしたCommonReadableObject */
public final class JsonReadableObject implements CommonReadableObject {

	private final JSONObject json;

	public JsonReadableObject(JSONObject json) {
		this.json = json;
	}

	@Override
	public ReadableFormat getFormat() {
		return ReadableFormat.JsonBased;
	}

	@Override
	public boolean hasKey(String name) {
		return json.has(name);
	}

	@Override
	public Iterator<String> keys() {
		return json.keys();
	}

	/**
	 * A missing key (or JSON null) gives DataNotFoundException; a value of another type gives
	 * DataTypeMismatchException.
	 */
	private Object get(String name) throws DataNotFoundException {
		if (json.isNull(name)) {
			throw new DataNotFoundException(name);
		}
		return json.opt(name);
	}

	@Override
	public boolean getBoolean(String name) throws DataNotFoundException, DataTypeMismatchException {
		get(name);
		try {
			// get's result is discarded; it runs only so a missing key is reported before the type
			// check. The text "true" or "false" also reads as a boolean.
			return json.getBoolean(name);
		} catch (JSONException e) {
			throw new DataTypeMismatchException(name);
		}
	}

	@Override
	public int getInt(String name) throws DataNotFoundException, DataTypeMismatchException {
		get(name);
		try {
			// A fractional number is truncated, so 2.9 gives 2.
			return json.getInt(name);
		} catch (JSONException e) {
			throw new DataTypeMismatchException(name);
		}
	}

	@Override
	public long getLong(String name) throws DataNotFoundException, DataTypeMismatchException {
		get(name);
		try {
			return json.getLong(name);
		} catch (JSONException e) {
			throw new DataTypeMismatchException(name);
		}
	}

	@Override
	public String getString(String name) throws DataNotFoundException, DataTypeMismatchException {
		Object value = get(name);
		// A nested object or array is returned as its JSON text instead of failing; numbers and
		// booleans come back as text through getString.
		if (value instanceof JSONObject || value instanceof JSONArray) {
			return value.toString();
		}
		try {
			return json.getString(name);
		} catch (JSONException e) {
			throw new DataTypeMismatchException(name);
		}
	}

	@Override
	public CommonReadableArray getArray(String name) throws DataNotFoundException, DataTypeMismatchException {
		Object value = get(name);
		if (!(value instanceof JSONArray)) {
			throw new DataTypeMismatchException(name);
		}
		return new JsonReadableArray((JSONArray) value);
	}

	@Override
	public CommonReadableObject getObject(String name) throws DataNotFoundException, DataTypeMismatchException {
		Object value = get(name);
		if (!(value instanceof JSONObject)) {
			throw new DataTypeMismatchException(name);
		}
		return new JsonReadableObject((JSONObject) value);
	}

	@Override
	public boolean isNull(String name) {
		return json.isNull(name);
	}

	@Override
	public int getIntOrDefault(String name, int defaultValue) {
		// Missing and null keys give the default. Other values go through optInt, so numeric text
		// is read and anything else also gives the default.
		return json.isNull(name) ? defaultValue : json.optInt(name, defaultValue);
	}

	@Override
	public String getStringOrDefault(String name, String defaultValue) {
		// optString turns any present value into text, so 5 gives "5".
		return json.isNull(name) ? defaultValue : json.optString(name, defaultValue);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
