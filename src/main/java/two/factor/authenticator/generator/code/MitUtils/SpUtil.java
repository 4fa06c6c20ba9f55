/*
 * Reads and writes typed values in one private preferences file through a single shared instance.
 * Each call fetches the file from the application, so MainApplication must have been created
 * first.
 */
package two.factor.authenticator.generator.code.MitUtils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide preferences (purchase flags, language, rate and update dates, switches), kept in one
 * private preferences file of the application.
 */
public class SpUtil {

    private static final String PREF_NAME = "sp_util";
    /**
     * Eager singleton with no state of its own; all data lives in the preferences file.
     */
    private static final SpUtil instance = new SpUtil();

    public static SpUtil getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences() {
        return MainApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false, and getLong without a default reads as 0.
     */
    public boolean getBoolean(String key) {
        return getPreferences().getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public long getLong(String key) {
        return getPreferences().getLong(key, 0);
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    /**
     * getInt and getString have no default-free form, so callers pass the default.
     */
    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
