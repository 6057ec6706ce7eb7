package jp.co.seltarel.petaco.util;

import java.util.HashMap;

/**
 * Insertの他に、目的の型で取り出すメソッドを備えた{@link HashMap}です。
 */
@SuppressWarnings("serial")
public final class TypedMap<K, V> extends HashMap<K, V> {

    /**
     * booleanで値を所得する
     *
     * @param key KEY
     * @return VALUE
     */
    public final boolean getBoolean(String key) {
        // A missing key gives null, which reads as false. Only "true", ignoring case, gives true.
        return Boolean.valueOf(getString(key));
    }

    /**
     * intで値を所得する
     *
     * @param key KEY
     * @return VALUE
     */
    public final int getInt(String key) {
        // A missing key or non-numeric text throws NumberFormatException.
        return Integer.valueOf(getString(key));
    }

    /**
     * longで値を所得する
     *
     * @param key KEY
     * @return VALUE
     */
    public final long getLong(String key) {
        return Long.valueOf(getString(key));
    }

    /**
     * Any value is converted through String.valueOf. Returns null when the key is absent or maps
     * to null.
     */
    public final String getString(String key) {
        String s = null;
        V v = get(key);
        if (v != null) {
            s = String.valueOf(v);
        }
        return s;
    }
}
