package two.factor.authenticator.generator.code.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The first-run flag (intro not yet seen) and the screenshot switch.
 */
public class SharedPreferencesHelper {

    private static final String PREF_NAME = "app_settings";
    private static final String KEY_FIRST_TIME = "IsFirstTimeIntro";
    private static final String KEY_SCREENSHOT_ALLOWED = "isScreenshotAllowed";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * True until setFirstTime(context, false) is called.
     */
    public static boolean IsFirstTimeIntro(Context context) {
        return getPreferences(context).getBoolean(KEY_FIRST_TIME, true);
    }

    public static void setFirstTime(Context context, boolean isFirstTime) {
        getPreferences(context).edit().putBoolean(KEY_FIRST_TIME, isFirstTime).apply();
    }

    /**
     * False until the user allows screenshots in Settings, so screens are secure by default.
     */
    public static boolean isScreenshotAllowed(Context context) {
        return getPreferences(context).getBoolean(KEY_SCREENSHOT_ALLOWED, false);
    }

    public static void setScreenshotAllowed(Context context, boolean isAllowed) {
        getPreferences(context).edit().putBoolean(KEY_SCREENSHOT_ALLOWED, isAllowed).apply();
    }
}
