/*
 * Marks a readable object as JSON-backed or map-backed, as getFormat returns.
 */
package jp.co.seltarel.petaco.net;

public enum ReadableFormat {
	JsonBased, MapBased,
}
