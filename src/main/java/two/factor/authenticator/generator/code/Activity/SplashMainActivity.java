/*
 * Runs the launch screen: it reads purchase state from Play Billing, fetches ad unit ids from a
 * remote config endpoint, and then sends the user to the right first screen. onCreate starts both
 * billing queries and the config request at once, and none of them waits for another. Billing
 * results are written as SpUtil flags, and the config response or its failure saves ad ids through
 * AdsDetailSaved. Every branch of that response handling then calls nextActivity. nextActivity
 * waits one second, then either loads a splash interstitial or goes straight to startMainActivity,
 * which picks the intro, password, biometric or token screen and finishes this activity.
 */
package two.factor.authenticator.generator.code.Activity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.AdmobAds.AdsIdData;
import two.factor.authenticator.generator.code.MitUtils.ConnectivityReceiver;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;

public class SplashMainActivity extends AppCompatActivity {

    /**
     * Ad unit ids parsed from the config response. When a field reads "null", the hard-coded
     * fallback below is used, and all four are then saved.
     */
    String bannerId, interId, splashInterAdId, openAdId;
    AdsIdData adsIdData;
    AdsDetailSaved AdsIdSaved;
    /**
     * Static, so it outlives this activity. Set true on every route that reaches the next screen
     * with no ad showing, and by the interstitial's dismiss callback once the ad closes.
     */
    public static boolean AdsClose = false;
    /**
     * Ad display mode taken from the "ads" field and saved under key "5". It is 1 when that field
     * reads "null" and on the offline path.
     */
    int isAdsShowType;
    /**
     * Holds whichever client was built last: checkInApp runs after checkSubscription in onCreate,
     * so it ends up holding the in-app query client.
     */
    BillingClient billingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_splash);

        MainApplication.getInstance().LogFirebaseEvent("1", this.getClass().getSimpleName());

        AdsIdSaved = new AdsDetailSaved(getApplicationContext());
        adsIdData = new AdsIdData(getApplicationContext());
        // The two billing checks and the config request are all asynchronous. The routing in
        // nextActivity can therefore run before the billing callbacks have stored this launch's
        // results.
        checkSubscription();
        checkInApp();
        adsApiCall();

        // Notification channels exist only from API 26 (O), so older versions skip this block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("default_notification_channel_id",
                    "default_notification_channel_name",
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }

        // Requests the app set id asynchronously. On success the id is only logged, and no failure
        // listener is attached.
        AppSetIdClient client = AppSet.getClient(getApplicationContext());
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();
        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo appSetIdInfo) {
                String id = appSetIdInfo.getId();
                int scope = appSetIdInfo.getScope();
                Log.e("TAG", "onSuccess: " + id);
            }
        });
    }

    /**
     * POSTs the package name to the ad config endpoint. A response whose name field is not "null"
     * replaces the saved ad ids with the response's ids, using a per-field fallback. A "null"
     * name, malformed JSON, a non-numeric ads value or a network error instead restores the
     * bundled ids through offlineSavedAdsData. Every one of these outcomes then calls
     * nextActivity.
     */
    private void adsApiCall() {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://adconfig.example/api/getAllData.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("TAG", "Ads Response: " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Log.e("TAG", "Ads Response: " + jsonObject);
                            // getString throws JSONException when a key is missing, so an absent
                            // key is handled by the catch block below. A JSON null value comes
                            // back as the text "null", which the matches checks look for.
                            if (jsonObject.getString("name") != null) {
                                if (jsonObject.getString("packagename") != null) {
                                    // matches with a pattern of plain letters compares the whole
                                    // string exactly, so only the text "null" selects the offline
                                    // path; "NULL" or "" would be treated as a real name.
                                    if (jsonObject.getString("name").matches("null")) {
                                        offlineSavedAdsData();
                                        nextActivity();
                                    } else {
                                        //--------------------------------------- get All Ads id ----------------------------------------
                                        //show type
                                        if (!(jsonObject.getString("ads").matches("null"))) {
                                            // Example: "ads":"2" gives isAdsShowType 2, while
                                            // "ads":"x" throws NumberFormatException, which is
                                            // caught below and falls back to the bundled ids.
                                            isAdsShowType = Integer.parseInt(jsonObject.getString("ads"));
                                        } else {
                                            isAdsShowType = 1;
                                        }
                                        if (!(jsonObject.getString("banner").matches("null"))) {
                                            bannerId = jsonObject.getString("banner");
                                        } else {
                                            bannerId = "/6499/app/banner";
                                        }
                                        if (!(jsonObject.getString("Interstitial").matches("null"))) {
                                            interId = jsonObject.getString("Interstitial");
                                        } else {
                                            interId = "/6499/app/interstitial";
                                        }
                                        if (!(jsonObject.getString("splash1").matches("null"))) {
                                            splashInterAdId = jsonObject.getString("splash1");
                                        } else {
                                            splashInterAdId = "/6499/app/interstitial";
                                        }
                                        if (!(jsonObject.getString("appopen").matches("null"))) {
                                            openAdId = jsonObject.getString("appopen");
                                        } else {
                                            openAdId = "/6499/app/app_open_new";
                                        }
                                        //--------------------------------------- Get All Ads id Ended----------------------------------------
                                        AdsIdSaved.savedIntSharedPreferences("5", isAdsShowType);
                                        AdsIdSaved.savedStringSharedPreferences("AdsAppOpenId", openAdId);
                                        AdsIdSaved.savedStringSharedPreferences("AdsBannerID1", bannerId);
                                        AdsIdSaved.savedStringSharedPreferences("AdsInterstitialAd1", interId);
                                        AdsIdSaved.savedStringSharedPreferences("AdsSplashInterstitialAd1", splashInterAdId);
                                        nextActivity();
                                    }
                                } else {
                                    offlineSavedAdsData();
                                    nextActivity();
                                }
                            } else {
                                offlineSavedAdsData();
                                nextActivity();
                            }
                        } catch (JSONException | NumberFormatException e) {
                            Log.e("TAG", "Ads Response: " + e.toString());
                            e.printStackTrace();
                            offlineSavedAdsData();
                            nextActivity();
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or server failure takes the same fallback as a bad response, so the
                // splash continues even when the config cannot be fetched.
                offlineSavedAdsData();
                nextActivity();
                Log.e("Error=====", "==>" + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Values returned from getParams go out as the form-encoded POST body, matching
                // the content type below.
                Map<String, String> params = new HashMap<String, String>();
                // Identifies this app to the config endpoint, which answers with the ad ids for
                // that package.
                params.put("package_name", "two.factor.authenticator.generator.code");
                return params;
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
        };
        MainApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Restores the ad ids bundled in AdsIdData and resets the display mode to 1, under the same
     * keys the online path uses.
     */
    public void offlineSavedAdsData() {
        AdsIdSaved.savedIntSharedPreferences("5", 1);
        //--------------------------------------- Get All Ads id ----------------------------------------
        AdsIdSaved.savedStringSharedPreferences("AdsAppOpenId", adsIdData.getAppOpenAdId());
        AdsIdSaved.savedStringSharedPreferences("AdsBannerID1", adsIdData.getBannerAdId1());
        AdsIdSaved.savedStringSharedPreferences("AdsInterstitialAd1", adsIdData.getInterstitialAdId1());
        AdsIdSaved.savedStringSharedPreferences("AdsSplashInterstitialAd1", adsIdData.getSplashInterstitialAdId1());
    }

    /**
     * Waits 1000 ms on a Handler tied to the calling thread's looper, then decides. With no
     * connectivity, with ads turned off, or for a subscriber or lifetime buyer, it sets AdsClose
     * and moves on directly. Only a connected user with ads on and neither purchase gets
     * loadSplashInterAd.
     */
    public void nextActivity() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ConnectivityReceiver.isConnected()) {
                    if (AdsConstant.isAdShow(getApplicationContext())) {
                        // Subscription is checked before lifetime purchase; both lead to the same
                        // direct route.
                        if (AdsConstant.isSubScribe()) {
                            AdsClose = true;
                            startMainActivity();
                        } else if (AdsConstant.isLifeTimePurchase()) {
                            AdsClose = true;
                            startMainActivity();
                        } else {
                            loadSplashInterAd();
                        }
                    } else {
                        AdsClose = true;
                        startMainActivity();
                    }
                } else {
                    AdsClose = true;
                    startMainActivity();
                }
            }
        }, 1000);
    }

    /**
     * GDPRHandler continues here once consent is settled: the splash goes on as after the config.
     */
    public void LoadMethodScreen() {
        nextActivity();
    }

    /**
     * Routes by priority: the intro on first run, then password login when a non-empty
     * "NewPassword" value is stored, then biometric login when that flag is on, otherwise the
     * token screen. Every branch finishes the splash so Back cannot return to it.
     */
    public void startMainActivity() {
        if (SharedPreferencesHelper.IsFirstTimeIntro(this)) {
            startActivity(new Intent(SplashMainActivity.this, IntroActivity.class));
            finish();
        } else {
            // An empty stored value means no password has been set, so the check falls through to
            // biometric or the token screen.
            if (!(AdsIdSaved.getPwdStringSharedPreferences("NewPassword")).equals("")) {
                startActivity(new Intent(SplashMainActivity.this, LoginPasswordActivity.class));
                finish();
            } else {
                if (SpUtil.getInstance().getBoolean("Biometric")) {
                    startActivity(new Intent(SplashMainActivity.this, BiometricLoginActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashMainActivity.this, TokenGenerateActivity.class));
                    finish();
                }
            }
        }
    }

    /**
     * Skips the ad request when the stored IABTCF_PurposeConsents value is exactly "0". A missing
     * key reads as "null" here, so the ad is still requested. If loading fails, the user moves on
     * without an ad.
     */
    private void loadSplashInterAd() {
        if (!PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("IABTCF_PurposeConsents", "null").equals("0")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(this, adsIdData.getSplashInterstitialAdId1(), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd ad) {
                            // The next screen is started before show() is called, so navigation
                            // does not wait for the ad. AdsClose turns true only when the ad is
                            // dismissed.
                            startMainActivity();
                            ad.show(SplashMainActivity.this);
                            ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    super.onAdDismissedFullScreenContent();
                                    Log.e("Ads======", "onAdDismissedFullScreenContent: ======");
                                    AdsClose = true;
                                }
                            });
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            AdsClose = true;
                            startMainActivity();
                        }
                    });
        } else {
            AdsClose = true;
            startMainActivity();
        }
    }

    /**
     * Left empty so Back does nothing while the splash is still routing.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads active subscriptions once connected. With at least one, only the first product of the
     * first purchase is compared to the yearly id. The first launch that sees it sets is_subscribe
     * false and records Yearly_Restore_Purchase, and later launches set is_subscribe true.
     * Example: a yearly purchase seen on launches 1 and 2 gives false, then true. An empty list
     * clears both flags. A failed setup or query leaves them unchanged.
     */
    void checkSubscription() {
        // Purchase updates are ignored; this client only reads purchases that already exist.
        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {

        };

        BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(purchasesUpdatedListener)
                .build();
        billingClient = finalBillingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {

                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            (billingResult12, list) -> {
                                if (billingResult12.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (list.size() > 0) {
                                        Log.e("TAG", "onBillingSetupFinished====: " + list.size());
                                        Log.e("TAG", "onBillingSetupFinished====: " + list.toString());
                                        String product = list.get(0).getProducts().get(0);
                                        if (product.equals(getString(R.string.YEARLY_PURCHASE_ID))) {
                                            if (!SpUtil.getInstance().getBoolean("Yearly_Restore_Purchase")) {
                                                SpUtil.getInstance().putBoolean("is_subscribe", false);
                                                SpUtil.getInstance().putBoolean("Yearly_Restore_Purchase", true);
                                            } else {
                                                SpUtil.getInstance().putBoolean("is_subscribe", true);
                                                SpUtil.getInstance().putBoolean("Yearly_Restore_Purchase", true);
                                            }
                                        }
                                    } else {
                                        Log.e("TAG", "onBillingSetupFinished====: " + list.size());
                                        Log.e("TAG", "onBillingSetupFinished====: " + list.toString());
                                        SpUtil.getInstance().putBoolean("is_subscribe", false);
                                        SpUtil.getInstance().putBoolean("Yearly_Restore_Purchase", false);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Same pattern for one-time products, but any in-app purchase counts, without checking its
     * product id. The first launch that sees one sets is_life_time_purchased false and
     * Year_Restore_Purchase true, and later launches set it true. An empty list clears both flags.
     */
    void checkInApp() {

        PurchasesUpdatedListener purchasesUpdatedListener = (billingResult, list) -> {

        };

        BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(purchasesUpdatedListener)
                .build();
        billingClient = finalBillingClient;
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                if (billingResult.getResponseCode() ==
                        BillingClient.BillingResponseCode.OK) {

                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build(),
                            (billingResult12, list) -> {
                                if (billingResult12.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    if (list.size() > 0) {
                                        Log.e("TAG", "INAPP====: " + list.size());
                                        Log.e("TAG", "INAPP====: " + list.toString());
                                        if (!SpUtil.getInstance().getBoolean("Year_Restore_Purchase")) {
                                            SpUtil.getInstance().putBoolean("is_life_time_purchased", false);
                                            SpUtil.getInstance().putBoolean("Year_Restore_Purchase", true);
                                        } else {
                                            SpUtil.getInstance().putBoolean("is_life_time_purchased", true);
                                            SpUtil.getInstance().putBoolean("Year_Restore_Purchase", true);
                                        }
                                    } else {
                                        Log.e("TAG", "INAPP----: " + list.size());
                                        Log.e("TAG", "INAPP----: " + list.toString());
                                        SpUtil.getInstance().putBoolean("is_life_time_purchased", false);
                                        SpUtil.getInstance().putBoolean("Year_Restore_Purchase", false);
                                    }
                                }
                            });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }
}
