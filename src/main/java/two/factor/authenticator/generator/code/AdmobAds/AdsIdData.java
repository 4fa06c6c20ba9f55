/*
 * Resolves the ad unit id for each placement. Every getter looks up its own key in the shared ad
 * preferences and falls back to a bundled string resource when that key was never saved.
 * Placements of one kind share a fallback, so the three banner slots all default to BANNER_ID and
 * the three rectangle slots to RECT_BANNER_ID.
 */
package two.factor.authenticator.generator.code.AdmobAds;

import android.content.Context;
import android.content.SharedPreferences;

import two.factor.authenticator.generator.code.R;

/**
 * Ad unit ids: the one saved under its AdsConstant key (by the splash), else the id bundled in
 * the app's strings.
 */
public class AdsIdData {

    Context context;
    SharedPreferences sharedPreferences;

    public AdsIdData(Context context) {
        this.context = context;
        // Opens the same preferences file as AdsDetailSaved, through its PREF_NAME, so ids written
        // there are the ones read here.
        sharedPreferences = context.getSharedPreferences(AdsDetailSaved.PREF_NAME, Context.MODE_PRIVATE);
    }

    private String getId(String key, int bundledId) {
        // The bundled string is resolved on every call even when the key is present. A saved empty
        // string is returned as it is, because only an absent key uses the fallback.
        return sharedPreferences.getString(key, context.getString(bundledId));
    }

    public String getAppOpenAdId() {
        return getId(AdsConstant.AdsAppOpenId, R.string.OPEN_AD_ID);
    }

    public String getBannerAdId1() {
        return getId(AdsConstant.AdsBannerID1, R.string.BANNER_ID);
    }

    public String getBannerAdId2() {
        return getId(AdsConstant.AdsBannerID2, R.string.BANNER_ID);
    }

    public String getBannerAdId3() {
        return getId(AdsConstant.AdsBannerID3, R.string.BANNER_ID);
    }

    public String getInterstitialAdId1() {
        return getId(AdsConstant.AdsInterstitialAd1, R.string.INTER_ID);
    }

    public String getInterstitialAdId2() {
        return getId(AdsConstant.AdsInterstitialAd2, R.string.INTER_ID);
    }

    public String getInterstitialAdId3() {
        return getId(AdsConstant.AdsInterstitialAd3, R.string.INTER_ID);
    }

    public String getSplashInterstitialAdId1() {
        return getId(AdsConstant.AdsSplashInterstitialAd1, R.string.SPLASH_INTER_ID);
    }

    public String getRectBannerAdId1() {
        return getId(AdsConstant.AdsRectBannerID1, R.string.RECT_BANNER_ID);
    }

    public String getRectBannerAdId2() {
        return getId(AdsConstant.AdsRectBannerID2, R.string.RECT_BANNER_ID);
    }

    public String getRectBannerAdId3() {
        return getId(AdsConstant.AdsRectBannerID3, R.string.RECT_BANNER_ID);
    }
}
