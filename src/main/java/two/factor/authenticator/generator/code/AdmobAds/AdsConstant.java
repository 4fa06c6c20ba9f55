/*
 * Holds app-wide constants, namely preference key names, ad unit id key names and shared static
 * lists, plus helpers used by the ad and screen code. The purchase checks read SpUtil and cache
 * the answer in public static flags, and isAdShow reads an int through AdsDetailSaved. setLanguage
 * applies the saved language and stores it in the static locale, which setRTLanguage later reads,
 * so setLanguage has to run before setRTLanguage. The remaining helpers set screenshot protection
 * and detect tablets.
 */
package two.factor.authenticator.generator.code.AdmobAds;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Locale;

import two.factor.authenticator.generator.code.MitUtils.AdsGridServiceUtils.AdsGridDataGetSet;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;

public class AdsConstant {
    /**
     * final fixes which list objects these fields point to; their contents can still be changed by
     * any code.
     */
    public static final ArrayList<AdsGridDataGetSet> arrTopAdData = new ArrayList<AdsGridDataGetSet>();
    public static final ArrayList<AdsGridDataGetSet> arrRecommendedAdData = new ArrayList<AdsGridDataGetSet>();
    public static final ArrayList<AdsGridDataGetSet> arrAppAdData = new ArrayList<AdsGridDataGetSet>();
    public static final ArrayList<AdsGridDataGetSet> arrSingleIconAdData = new ArrayList<AdsGridDataGetSet>();

    /**
     * Copies of the last value read by isLifeTimePurchase and isSubScribe, rewritten on each of
     * those calls.
     */
    public static boolean IS_Life_Time_Ads_Enable = false;
    public static boolean IS_SubScribe_Enable = false;
    public static final String Yearly_Restore_Purchase = "Yearly_Restore_Purchase";
    public static final String Life_Time_Restore_Purchase = "Year_Restore_Purchase";

    public static final String IS_SUBSCRIBE = "is_subscribe";
    public static final String IS_LIFE_TIME_PURCHASED = "is_life_time_purchased";

    public static final String IS_REMIND_ME_LATER = "is_remind_me_later";

    public static final String DATE_FIRST_LAUNCH_RATE = "date_first_launch_rate";
    public static String MORE_APP_LINK = "https://play.google.com/store/apps/developer?id=Example+Developer";

    public static Locale locale;
    public static Configuration config;

    public static final String StartScreenCount = "StartScreenCount";

    public static final String AdsInterstitialAd1 = "AdsInterstitialAd1";
    public static final String AdsInterstitialAd2 = "AdsInterstitialAd2";
    public static final String AdsInterstitialAd3 = "AdsInterstitialAd3";

    public static final String AdsSplashInterstitialAd1 = "AdsSplashInterstitialAd1";
    public static final String AdsSplashInterstitialAd2 = "AdsSplashInterstitialAd2";
    public static final String AdsSplashInterstitialAd3 = "AdsSplashInterstitialAd3";

    public static final String AdsNativeId1 = "AdsNativeId1";
    public static final String AdsNativeId2 = "AdsNativeId2";
    public static final String AdsNativeId3 = "AdsNativeId3";

    public static final String AdsAppOpenId = "AdsAppOpenId";

    public static final String AdsBannerID1 = "AdsBannerID1";
    public static final String AdsBannerID2 = "AdsBannerID2";
    public static final String AdsBannerID3 = "AdsBannerID3";
    public static final String AdsRectBannerID1 = "AdsRectBannerID1";
    public static final String AdsRectBannerID2 = "AdsRectBannerID2";
    public static final String AdsRectBannerID3 = "AdsRectBannerID3";

    /**
     * Preference key read by isAdShow and isAdShowBack.
     */
    public static final String IsAdShow = "5";

    public static final String PREFS_NAME = "auths";
    public static final String DATE_FIRST_LAUNCH = "date_first_launch";
    public static final String PREF_KEY_TOKEN_COUNT = "next_token_orders";
    public static final String ThemeColor = "ThemeColor";
    public static final String ADClick = "ad_click";

    /**
     * Ads are on only when the stored int is exactly 1; any other stored value turns them off.
     */
    public static boolean isAdShow(Context context) {
        AdsDetailSaved adsDetailSaved = new AdsDetailSaved(context);
        int value;
        value = adsDetailSaved.getIntSharedPreferences(IsAdShow);
        return value == 1;
    }

    /**
     * Reads the same key as isAdShow and returns the same result.
     */
    public static boolean isAdShowBack(Context context) {
        AdsDetailSaved adsDetailSaved = new AdsDetailSaved(context);
        int value;
        value = adsDetailSaved.getIntSharedPreferences(IsAdShow);
        return value == 1;
    }

    /**
     * Reads the preference on each call instead of returning IS_SubScribe_Enable, so a change to
     * the stored flag takes effect on the next check.
     */
    public static boolean isSubScribe() {
        IS_SubScribe_Enable = SpUtil.getInstance().getBoolean(AdsConstant.IS_SUBSCRIBE);
        return IS_SubScribe_Enable;
    }

    public static boolean isLifeTimePurchase() {
        IS_Life_Time_Ads_Enable = SpUtil.getInstance().getBoolean(AdsConstant.IS_LIFE_TIME_PURCHASED);
        return IS_Life_Time_Ads_Enable;
    }

    /**
     * config is the Activity's own Configuration object, changed in place, and its new locale is
     * pushed into the base context's resources. The language falls back to "en" when nothing is
     * stored or null comes back.
     */
    public static void setLanguage(Activity mActivity) {
        config = mActivity.getResources().getConfiguration();
        SpUtil sharePrefUtil = SpUtil.getInstance();
        if (sharePrefUtil != null) {
            String currentLang = "en";
            currentLang = sharePrefUtil.getString("lang", "en");
            if (currentLang == null) {
                currentLang = "en";
            }
            locale = new Locale(currentLang);
            Locale.setDefault(locale);
            config.locale = locale;
            mActivity.getBaseContext().getResources().updateConfiguration(config,
                    mActivity.getBaseContext().getResources().getDisplayMetrics());
        } else {
            // In this branch locale keeps its previous value, and setRTLanguage will use that
            // value.
            Log.e("setLanguage", "SharePrefUtil instance is null");
        }
    }

    /**
     * Lays the screen out in the direction of the locale setLanguage applied.
     */
    public static void setRTLanguage(Activity mActivity) {
        mActivity.getWindow().getDecorView().setLayoutDirection(TextUtils.getLayoutDirectionFromLocale(locale));
    }

    /**
     * FLAG_SECURE keeps the window out of screenshots and screen recordings. It is cleared when
     * the user setting allows screenshots and set otherwise.
     */
    public static void setScreenShotFlag(Activity mActivity) {
        if (SharedPreferencesHelper.isScreenshotAllowed(mActivity)) {
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    public static int position = 0;

    /**
     * A tablet here means a smallest screen side of at least 600 dp. For example, 1080 x 2340 px
     * at density 2.75 gives 392.7 dp, so false; 1600 x 2560 px at density 2.0 gives 800 dp, so
     * true.
     */
    public static boolean isTablet(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return Math.min(displayMetrics.widthPixels / displayMetrics.density, displayMetrics.heightPixels / displayMetrics.density) >= 600;
    }

    public static final String AdsLink = "http://ads.example/api/getAllData.php";
}
