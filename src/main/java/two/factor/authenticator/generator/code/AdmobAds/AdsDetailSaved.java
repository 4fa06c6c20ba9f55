package two.factor.authenticator.generator.code.AdmobAds;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values the app keeps in its "ads detail" preferences: the ad ids and show type the splash
 * saves, the chosen token icon, the stored password and counts.
 */
public class AdsDetailSaved {

    static final String PREF_NAME = "ads_detail";
    SharedPreferences sharedPreferences;

    public AdsDetailSaved(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void savedIntSharedPreferences(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * 0 when unset.
     */
    public int getIntSharedPreferences(String key) {
        return sharedPreferences.getInt(key, 0);
    }

    public void savedStringSharedPreferences(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * "no" when unset, the value AddManualTokenActivity stores for "no icon chosen".
     */
    public String getStringSharedPreferences(String key) {
        return sharedPreferences.getString(key, "no");
    }

    /**
     * "" when unset, which callers read as "no password stored".
     */
    public String getPwdStringSharedPreferences(String key) {
        return sharedPreferences.getString(key, "");
    }

    public void savedBooleanSharedPreferences(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void savedLongSharedPreferences(String key, long value) {
        sharedPreferences.edit().putLong(key, value).apply();
    }
}
