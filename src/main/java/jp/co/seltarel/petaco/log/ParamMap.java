/*
 * HashMap of string pairs with chainable setters; withInt and withLong store decimal strings
 * through with, and a repeated key overwrites the earlier value.
 */
package jp.co.seltarel.petaco.log;

import java.util.HashMap;

public final class ParamMap extends HashMap<String, String> {
	public final ParamMap with(String key, String value) {
		this.put(key, value);
		return this;
	}
	public final ParamMap withInt(String key, int value) {
		this.with(key, String.valueOf(value));
		return this;
	}
	public final ParamMap withLong(String key, long value) {
		this.with(key, String.valueOf(value));
		return this;
	}
}
