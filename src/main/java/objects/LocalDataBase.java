/*
 * Wraps one private SharedPreferences file in typed getters and setters that take the key on every
 * call. An unset key reads as "", false or 0. Every put uses apply, so a read right after a write
 * in the same process sees the new value while the disk write may still be pending.
 */
package objects;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and saved state. Unset keys read as "", false and 0.
 */
public class LocalDataBase {

    private final SharedPreferences preferences;

    public LocalDataBase(Context context) {
        // MainTest seeds saved screens by opening "local_data_base" directly, so this name ties
        // the two together.
        preferences = context.getSharedPreferences("local_data_base", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk later without blocking the
        // caller.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }
}
