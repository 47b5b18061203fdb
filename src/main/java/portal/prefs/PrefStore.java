package portal.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的偏好设置存储（所有 SDK 模块共用一个文件）
 */
public class PrefStore {

    private static final String PREFS_NAME = "pelsabex_sdk";

    private final SharedPreferences prefs;

    public PrefStore(Context context) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).commit();
    }

    public void clear() {
        prefs.edit().clear().commit();
    }
}
