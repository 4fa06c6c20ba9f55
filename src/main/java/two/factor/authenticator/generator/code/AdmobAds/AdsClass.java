/*
 * Loads and shows Google Mobile Ads interstitials and banners for one Activity. Most entry points
 * return early when the user has a subscription or lifetime purchase, or when AdsConstant.isAdShow
 * is false. The constructor picks one of two interstitial modes: a single normal slot, or a floor
 * waterfall that tries three ad unit ids in turn and records in Inter_Failed_Floor which step
 * loaded. Show_Inter and Show_Inter_Floor show the cached ad only while a network is reachable and
 * then start a fresh load, so callers just call them, or a Navigation_Count method, wherever an ad
 * may appear. Banners are created in code and added to a FrameLayout that the caller supplies.
 */
package two.factor.authenticator.generator.code.AdmobAds;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdsClass {
    /**
     * Cached interstitials. Load_Inter fills the normal slot, and the high, medium and regular
     * waterfall steps fill the three floor slots. A slot is null until its load succeeds, and it
     * is set back to null when a later load of that slot fails.
     */
    public InterstitialAd InterstialAd_Normal, InterstialAd_High_Floor, InterstialAd_Medium_Floor, InterstialAd_Regular_Floor;
    /**
     * Load state of this instance's ads, so a load made from one screen does not decide what
     * Show_Inter or Show_Inter_Floor does on another.
     */
    public int Inter_Failed_Normal, Inter_Failed_Floor;
    /**
     * Adaptive banners from loadBanner, loadBanner2 and loadBanner3; each call replaces its field
     * with a new view.
     */
    public AdView adView1, adView2, adView3;
    /**
     * Medium-rectangle banners from the three loadRectBanner methods; each call replaces its field
     * with a new view.
     */
    public AdView RectAdView1, RectAdView2, RectAdView3;

    /**
     * Connected calls since the last normal interstitial shown through Navigation_Count. The field
     * is static, so the count carries across screens and AdsClass instances for the life of the
     * process.
     */
    public static int Counting_Normal = 0;
    /**
     * Floor-mode counterpart of Counting_Normal, used only by Navigation_Count_Floor.
     */
    public static int Counting_Floor = 0;
    /**
     * Activity passed to the constructor, used only for the first load there; the other methods
     * work on their own Activity argument.
     */
    Activity context;
    ConnectivityManager connecion_check;

    /**
     * Source of all ad unit ids, built once per instance from the constructor's Activity.
     */
    AdsIdData adsIdData;

    public AdsClass(Activity context, int adsTypes) {
        this.context = context;
        // Initialization is requested with an empty listener, and the first load starts right
        // after it without waiting for it to finish.
        MobileAds.initialize(this.context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        adsIdData = new AdsIdData(context);
        connecion_check = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 1 selects the normal slot and 2 the three-step floor waterfall; any other value falls
        // back to the normal slot, so 0 and 1 behave the same.
        if (adsTypes == 1) {
            Load_Inter(this.context);
        } else if (adsTypes == 2) {
            Load_Inter_Floor(this.context);
        } else {
            Load_Inter(this.context);
        }
    }

    //---------------For Normal Admob Inters------------------------
    public void Load_Inter(Activity context) {
        // The purchase checks come first so paying users never trigger a request; isAdShow then
        // lets a stored setting turn ads off for everyone.
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        // Reads the stored TCF purpose consents string. Only an exact "0" blocks the request; a
        // missing key yields "null" and the request goes ahead.
        String strValue = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "null");
        if (!strValue.equals("0")) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The load is asynchronous and returns before either callback runs. A Show_Inter
                // made before onAdLoaded runs finds the slot null and shows nothing.
                InterstitialAd.load(context, adsIdData.getInterstitialAdId1(), adRequest, new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // 0 marks a ready ad and 1 marks a failed load. Before any callback the
                        // int is already 0, so the null check in Show_Inter is what
                        // prevents a show.
                        Inter_Failed_Normal = 0;
                        InterstialAd_Normal = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Clearing the slot together with setting 1 keeps Show_Inter from showing
                        // an ad left over from an earlier successful load.
                        InterstialAd_Normal = null;
                        Inter_Failed_Normal = 1;
                    }
                });
            } catch (Exception ignored) {
            }

        }
    }

    /**
     * Shows the cached normal ad if there is one, then requests the next one, so each call both
     * spends and refills the slot. Offline, nothing is shown or loaded.
     */
    public void Show_Inter(Activity context) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        String strValue = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "null");
        if (!strValue.equals("0")) {
            if (isNetworkConnected(context)) {
                if (Inter_Failed_Normal == 0) {
                    if (InterstialAd_Normal != null) {
                        InterstialAd_Normal.show(context);
                    }
                }
                // The reload runs even when no ad was shown, which also retries after a failed
                // load.
                Load_Inter(context);
            }
        }
    }

    /**
     * Shows the cached ad without the purchase, isAdShow or consent checks and without starting a
     * new load, so the slot still holds the same ad object afterwards.
     */
    public void Show_Inter_No_Load(Activity context) {
        if (isNetworkConnected(context)) {
            if (Inter_Failed_Normal == 0) {
                if (InterstialAd_Normal != null) {
                    InterstialAd_Normal.show(context);
                }
            }
        }
    }

    /**
     * The counter starts at 0, and an ad is shown when it equals frequency, so one appears on
     * every (frequency + 1)th connected call. With frequency 2, calls one and two raise the count
     * to 1 and 2, and the third call shows an ad and resets it to 0. With frequency 0, every
     * connected call shows an ad; calls made offline do not count.
     */
    public void Navigation_Count(Activity context, int frequency) {
        if (isNetworkConnected(context)) {
            if (frequency == Counting_Normal) {
                Show_Inter(context);
                // The reset follows Show_Inter whether or not an ad was actually displayed.
                Counting_Normal = 0;
            } else {
                Counting_Normal = Counting_Normal + 1;
            }
        }
    }


    //----------------------For All Admob Inters Floor----------------
    public void Load_Inter_Floor(Activity context) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        // Step one of the waterfall. In Inter_Failed_Floor, 3, 2 and 1 mean the high, medium or
        // regular slot loaded, and 33, 22 and 11 mean that step failed. A failure at one step
        // starts the next, so after a full pass the code reflects whichever step ended the chain.
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, adsIdData.getInterstitialAdId1(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Inter_Failed_Floor = 3;
                    InterstialAd_High_Floor = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    InterstialAd_High_Floor = null;
                    Inter_Failed_Floor = 33;
                    Floor_Load_Inter_Medium(context);
                }
            });
        } catch (Exception ignored) {
            // A load call that throws moves on to the medium step just as a failed load does.
            Floor_Load_Inter_Medium(context);
        }
    }

    public void Floor_Load_Inter_Medium(Activity context) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The medium step uses the second interstitial id; its failure hands off to the
            // regular step.
            InterstitialAd.load(context, adsIdData.getInterstitialAdId2(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Inter_Failed_Floor = 2;
                    InterstialAd_Medium_Floor = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    InterstialAd_Medium_Floor = null;
                    Inter_Failed_Floor = 22;
                    Floor_Load_Inter_Regular(context);
                }
            });
        } catch (Exception ignored) {
            Floor_Load_Inter_Regular(context);
        }
    }

    public void Floor_Load_Inter_Regular(Activity context) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The regular step uses the third interstitial id.
            InterstitialAd.load(context, adsIdData.getInterstitialAdId3(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    Inter_Failed_Floor = 1;
                    InterstialAd_Regular_Floor = interstitialAd;
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    InterstialAd_Regular_Floor = null;
                    // This is the last step; after 11 no floor ad is ready until Load_Inter_Floor
                    // runs again.
                    Inter_Failed_Floor = 11;
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Inter_Failed_Floor holds one code at a time, so at most one of the three checks below shows
     * an ad, chosen by the step that reported last. For example, a code of 2 means the high step
     * failed and the medium slot holds the ad.
     */
    public void Show_Inter_Floor(Activity context) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        if (isNetworkConnected(context)) {
            if (Inter_Failed_Floor == 3) {
                if (InterstialAd_High_Floor != null) {
                    InterstialAd_High_Floor.show(context);
                }
            }
            if (Inter_Failed_Floor == 2) {
                if (InterstialAd_Medium_Floor != null) {
                    InterstialAd_Medium_Floor.show(context);
                }
            }
            if (Inter_Failed_Floor == 1) {
                if (InterstialAd_Regular_Floor != null) {
                    InterstialAd_Regular_Floor.show(context);
                }
            }
            // Restarts the waterfall from the high step after every connected call, shown or not.
            // The codes keep their old value until a new callback arrives.
            Load_Inter_Floor(context);
        }
    }

    /**
     * Chooses the slot the same way as Show_Inter_Floor but starts no reload, so repeated calls
     * offer the same ad object.
     */
    public void Show_Inter_Floor_No_Load(Activity context) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        if (isNetworkConnected(context)) {
            if (Inter_Failed_Floor == 3) {
                if (InterstialAd_High_Floor != null) {
                    InterstialAd_High_Floor.show(context);
                }
            }
            if (Inter_Failed_Floor == 2) {
                if (InterstialAd_Medium_Floor != null) {
                    InterstialAd_Medium_Floor.show(context);
                }
            }
            if (Inter_Failed_Floor == 1) {
                if (InterstialAd_Regular_Floor != null) {
                    InterstialAd_Regular_Floor.show(context);
                }
            }
        }
    }

    /**
     * Counts the same way as Navigation_Count, but on its own static counter and through the floor
     * waterfall.
     */
    public void Navigation_Count_Floor(Activity context, int frequency) {
        if (isNetworkConnected(context)) {
            if (frequency == Counting_Floor) {
                Show_Inter_Floor(context);
                Counting_Floor = 0;
            } else {
                Counting_Floor = Counting_Floor + 1;
            }
        }
    }

    /**
     * True while a network is connected or still connecting; false when there is no active
     * network.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Builds a new adaptive banner on each call and adds it to frameLayout before the request, so
     * repeated calls on one layout add more views. This is the only banner method that repeats the
     * TCF consent check from Load_Inter.
     */
    public void loadBanner(Activity context, FrameLayout frameLayout) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        String strValue = PreferenceManager.getDefaultSharedPreferences(context).getString("IABTCF_PurposeConsents", "null");
        if (!strValue.equals("0")) {
            adView1 = new AdView(context);
            adView1.setAdUnitId(adsIdData.getBannerAdId1());
            frameLayout.addView(adView1);
            AdRequest adRequest = new AdRequest.Builder().build();
            Log.e("TAG", "loadBanner: " + adView1.getAdUnitId());
            // The SDK needs the size and unit id set before loadAd; the width comes from
            // getAdSize.
            adView1.setAdSize(getAdSize(context));
            adView1.loadAd(adRequest);
            adView1.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.e("TAG", "loadBanner onAdFailedToLoad: " + loadAdError.getMessage());
                }
            });

        }
    }

    /**
     * Banner step with a fallback: on failure the third banner id is loaded into the same
     * frameLayout, and adView2 is left in it.
     */
    private void loadBanner2(Activity context, FrameLayout frameLayout) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        adView2 = new AdView(context);
        adView2.setAdUnitId(adsIdData.getBannerAdId2());
        frameLayout.addView(adView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "loadBanner: " + adView2.getAdUnitId());
        adView2.setAdSize(getAdSize(context));
        adView2.loadAd(adRequest);
        adView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG===", "loadBanner2 onAdToLoad: =====");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", "loadBanner onAdFailedToLoad: " + loadAdError.getMessage());

                loadBanner3(context, frameLayout);

            }
        });
    }

    /**
     * Last banner step; a failure here is only logged.
     */
    private void loadBanner3(Activity context, FrameLayout frameLayout) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        adView3 = new AdView(context);
        adView3.setAdUnitId(adsIdData.getBannerAdId3());
        Log.e("TAG", "loadBanner3: " + adView3.getAdUnitId());
        frameLayout.addView(adView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView3.setAdSize(getAdSize(context));
        adView3.loadAd(adRequest);
        adView3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG===", "loadBanner3 onAdToLoad: =====");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", "loadBanner3 onAdFailedToLoad: " + loadAdError.getMessage());
            }
        });
    }

    /**
     * The anchored adaptive banner width in dp is the screen width in pixels divided by density,
     * truncated. For example, 1080 px at density 2.75 gives 392.7, so 392 dp. The SDK picks the
     * height for the current orientation.
     */
    private AdSize getAdSize(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth);
    }

    /**
     * Fixed medium-rectangle banner (300 x 250 dp) with no fallback; a failure is only logged.
     */
    public void loadRectBanner(Activity context, FrameLayout frameLayout) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        RectAdView1 = new AdView(context);
        RectAdView1.setAdUnitId(adsIdData.getRectBannerAdId1());
        frameLayout.addView(RectAdView1);
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "loadRectBanner1: " + RectAdView1.getAdUnitId());
        RectAdView1.setAdSize(AdSize.MEDIUM_RECTANGLE);
        RectAdView1.loadAd(adRequest);
        RectAdView1.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG===", "loadRectBanner1 onAdToLoad: =====");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", "loadRectBanner1 onAdFailedToLoad: " + loadAdError.getMessage());
            }
        });
    }

    /**
     * Rectangle banner step whose failure moves on to loadRectBanner3 in the same frameLayout.
     */
    private void loadRectBanner2(Activity context, FrameLayout frameLayout) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        RectAdView2 = new AdView(context);
        RectAdView2.setAdUnitId(adsIdData.getRectBannerAdId2());
        frameLayout.addView(RectAdView2);
        AdRequest adRequest = new AdRequest.Builder().build();
        Log.e("TAG", "loadRectBanner2: " + RectAdView2.getAdUnitId());
        RectAdView2.setAdSize(AdSize.MEDIUM_RECTANGLE);
        RectAdView2.loadAd(adRequest);
        RectAdView2.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG===", "loadRectBanner2 onAdToLoad: =====");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", "loadRectBanner2 onAdFailedToLoad: " + loadAdError.getMessage());
                loadRectBanner3(context, frameLayout);
            }
        });
    }

    /**
     * Last rectangle step; a failure here is only logged.
     */
    private void loadRectBanner3(Activity context, FrameLayout frameLayout) {
        if (AdsConstant.isSubScribe()) return;
        if (AdsConstant.isLifeTimePurchase()) return;
        if (!AdsConstant.isAdShow(context))
            return;
        RectAdView3 = new AdView(context);
        RectAdView3.setAdUnitId(adsIdData.getRectBannerAdId3());
        Log.e("TAG", "loadRectBanner3: " + RectAdView3.getAdUnitId());
        frameLayout.addView(RectAdView3);
        AdRequest adRequest = new AdRequest.Builder().build();
        RectAdView3.setAdSize(AdSize.MEDIUM_RECTANGLE);
        RectAdView3.loadAd(adRequest);
        RectAdView3.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.e("TAG===", "loadRectBanner3 onAdToLoad: =====");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.e("TAG", "loadRectBanner3 onAdFailedToLoad: " + loadAdError.getMessage());
            }
        });
    }


}
