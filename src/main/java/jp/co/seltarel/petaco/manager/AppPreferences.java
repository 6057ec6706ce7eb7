/*
 * Wraps one SharedPreferences file with a write-through in-memory cache. Each put writes to the
 * editor, commits at once and then stores the value in the TypedMap cache. Each get answers from
 * the cache when it holds the key; otherwise it reads storage and caches the result. The shared
 * instance uses the file named AppConfig.preferencePrefix, and the public constructor opens a
 * separate file whose name adds a suffix. Integer maps are stored as Gson JSON strings, JSON
 * objects are parsed from stored strings, and remove clears both storage and the cache.
 */
package jp.co.seltarel.petaco.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import jp.co.seltarel.petaco.application.AppGlobalApplication;
import jp.co.seltarel.petaco.constants.AppConfig;
import jp.co.seltarel.petaco.log.Logger;
import jp.co.seltarel.petaco.util.OnCompleteListener;
import jp.co.seltarel.petaco.util.TypedMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于各种设定的存储和读取的类
 */
public class AppPreferences implements OnCompleteListener
{
    private static AppPreferences instance = null;

    private boolean dirty = false;

    private SharedPreferences prefs = null;

    /**
     * A single editor is kept for the object's lifetime, and every put or remove commits it
     * immediately, so edits are never batched.
     */
    private SharedPreferences.Editor editor = null;

    /**
     * Holds values as written or as first read, including defaults returned for absent keys.
     * Example: getInt("k", 5) on a missing key caches 5, so a later getInt("k", 7) returns 5.
     */
    private TypedMap<String, Object> cache = new TypedMap<String, Object>();

    /**
     * Field initializers run before constructor bodies, so both constructors can use this context
     * to open their file.
     */
    protected Context context = AppGlobalApplication.getInstance();

    private AppPreferences() {
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(AppConfig.preferencePrefix, 0);
        editor = prefs.edit();
    }

    /**
     * Each object built here has its own cache and is separate from the shared instance returned
     * by getInstance.
     */
    public AppPreferences(String suffix) {
        prefs = context.getSharedPreferences(AppConfig.preferencePrefix + suffix, 0);
        editor = prefs.edit();
    }

    /**
     * AppPreferences instance 
     * @return AppPreferences instance
     */
    public static AppPreferences getInstance()
    {
        // Creates the shared instance on first use and registers it with the application's
        // addDisposable.
        if (instance == null) {
            synchronized (AppPreferences.class) {
                instance = new AppPreferences();

                AppGlobalApplication.getInstance().addDisposable(instance);

            }
        }

        return instance;
    }

    /**
     * String value的存储 
     */
    public final boolean putString(String key, String value)
    {
        editor.putString(key, value);
        // commit writes synchronously and returns false on failure; the cache is updated even
        // then, so this process keeps seeing the new value.
        boolean result = editor.commit();
        cache.put(key, value);
        return result;
    }

    /**
     * String value的获取 
     */
    public final String getString(String key, String defValue)
    {
        // When the cache yields null, the stored value is read with defValue, and that result,
        // default included, is cached.
        String result = cache.getString(key);

        if (result == null) {
            result = prefs.getString(key, defValue);
            cache.put(key, result);
        }

        return result;
    }

    public final Map<String, ?> getAll()
    {
        // Reads storage directly and bypasses the cache.
        return prefs.getAll();
    }


    /**
     * int value的存储 
     */
    public final boolean putInt(String key, int value)
    {
        editor.putInt(key, value);
        boolean result = editor.commit();
        cache.put(key, value);
        return result;
    }

    /**
     * int value的获取 
     */
    public final int getInt(String key, int defValue)
    {
        int result;

        // A hit is decided by containsKey because an int has no null, so a cached default also
        // counts as a hit.
        if (cache.containsKey(key)) {
            result = cache.getInt(key);
        } else {
            result = prefs.getInt(key, defValue);
            cache.put(key, result);
        }

        return result;
    }

    /**
     * boolean value的存储 
     */
    public final boolean putBoolean(String key, boolean value)
    {
        editor.putBoolean(key, value);
        boolean result = editor.commit();
        cache.put(key, value);
        return result;
    }

    /**
     * boolean value的获取 
     */
    public final boolean getBoolean(String key, boolean defValue)
    {
        boolean result;

        if (cache.containsKey(key)) {
            result = cache.getBoolean(key);
        } else {
            result = prefs.getBoolean(key, defValue);
            cache.put(key, result);
        }

        return result;
    }

    /**
     * long value的存储 
     */
    public final boolean putLong(String key, long value)
    {
        editor.putLong(key, value);
        boolean result = editor.commit();
        cache.put(key, value);
        return result;
    }

    /**
     * long value的获取 
     */
    public final long getLong(String key, long defValue)
    {
        long result;

        if (cache.containsKey(key)) {
            result = cache.getLong(key);
        } else {
            try {
                result = prefs.getLong(key, defValue);
            } catch (ClassCastException e) {
                // 保存的值不是long时使用默认值
                result = defValue;
            }
            // The fallback default is cached too, so the stored value of the wrong type is not
            // read again until remove clears this key.
            cache.put(key, result);
            Logger.debug("long:%s", result);
        }

        return result;
    }

    /**
     * HashMap整合Integer类型的value时存储 
     */
    public final boolean putIntegerMap(String key, HashMap<String, Integer> value)
    {
        Gson gson = new Gson();
        // The TypeToken keeps the generic HashMap<String, Integer> type for Gson; for example, a
        // map with a=1 is stored as the string {"a":1}.
        String valueData = gson.toJson(value, new TypeToken<HashMap<String, Integer>>() {
        }.getType());
        editor.putString(key, valueData);
        boolean result = editor.commit();
        cache.put(key, value);
        return result;
    }

    /**
     * HashMap整合type Integer的value的获取，采取了缓存机制 
     */
    public final HashMap<String, Integer> getIntegerMap(String key, HashMap<String, Integer> defValue)
    {
        HashMap<String, Integer> result = defValue;

        if (cache.containsKey(key)) {
            Object item = cache.get(key);

            // A cached value of any other type falls through to reading and parsing storage.
            if (item instanceof HashMap) {
                return (HashMap<String, Integer>) item;
            }
        }

        String data = prefs.getString(key, null);
        if (data != null) {
            Gson gson = new Gson();
            result = gson.fromJson(data, new TypeToken<HashMap<String, Integer>>() {
            }.getType());
            // A null parse result falls back to defValue and is not cached; malformed JSON throws
            // a Gson exception that is not caught here.
            if (result != null) {
                cache.put(key, result);
            } else {
                result = defValue;
            }
        }

        return result;
    }

    /**
     * JSONObject value的获取 
     */
    public final JSONObject getJsonObject(String key, JSONObject defValue)
    {
        JSONObject result = null;

        // A JSONObject hit returns at once. Any other cached value, such as a string cached by
        // getString, leads to parsing the stored string again.
        if (cache.containsKey(key)) {
            Object item = cache.get(key);

            if (item instanceof JSONObject) {
                return (JSONObject) item;
            } else {
                String data = prefs.getString(key, null);
                if (data != null) {
                    try {
                        result = new JSONObject(data);
                    } catch (JSONException e) {
                        // A parse error is logged and treated as a missing value, which leads to
                        // defValue.
                        Logger.error(e);
                    }
                }
            }
        } else {
            String data = prefs.getString(key, null);
            if (data != null) {
                try {
                    result = new JSONObject(data);
                } catch (JSONException e) {
                    Logger.error(e);
                }
            }
        }

        // Only a parsed object is cached; defValue never is, so a later call with a different
        // default still reads storage.
        if (result != null) {
            cache.put(key, result);
        } else {
            result = defValue;
        }

        return result;
    }

    /**
     * 删除指定的key 
     */
    public final void remove(String key)
    {
        // The cache entry is cleared as well, so the getters read storage again for this key.
        editor.remove(key);
        editor.commit();
        cache.remove(key);
    }

    @Override
    public void onComplete()
    {
        // Clears only the shared reference; objects made with the suffix constructor are
        // unaffected.
        instance = null;
    }
}
