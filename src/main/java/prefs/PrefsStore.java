/*
 * Thin wrapper that reads and writes string values in one private preferences file.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings kept in the private preferences file "AppPrefs" (unlock flags, "rate_us").
 */
public class PrefsStore {
    private SharedPreferences preferences;

    public PrefsStore(Context context) {
        this.preferences = context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as "", never null.
     */
    public String getValue(String key) {
        return preferences.getString(key, "");
    }

    public void putValue(String key, String value) {
        // apply writes to disk in the background, but a read right after it already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }
}
