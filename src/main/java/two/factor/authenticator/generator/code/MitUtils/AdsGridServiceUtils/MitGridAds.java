/*
 * Loads cross-promotion app lists from a remote ad server and reports each loaded group to a
 * callback. The constructor reads the network country and picks up the hosting activity as the
 * listener if it implements `OnMitAdsLoad`. When connected, it sends a one-time download-counter
 * request on first run and an ad request on every run. Both requests go through the shared Volley
 * queue in `MainApplication`. The ad response is parsed into `AdsGridDataGetSet` entries that are
 * appended to static lists in `AdsConstant`, and then the callback is notified.
 */
package two.factor.authenticator.generator.code.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.MitUtils.ConnectivityReceiver;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;

public class MitGridAds {

    private static String INSTALL_PREF = "install_pref";
    /**
     * The activity serves as the `Context` for preferences, the package name and telephony, and
     * becomes the listener if it implements `OnMitAdsLoad`.
     */
    Activity mContext;
    /**
     * Read once in the constructor and sent as the `country` form field with every ad request.
     */
    String countryCodeValue;
    private int success = 0;
    /**
     * Holds the body of the most recent download-counter response; nothing in this class reads it
     * back.
     */
    private String result = "";
    private String clickedpackagename = "";
    private String APP_URL = "";
    /**
     * Receives `onMitGridLoading` once per recognised ad place in a response; stays null when the
     * activity does not implement the interface and `setListener` is never called.
     */
    public OnMitAdsLoad onMitAdsLoad;

    public MitGridAds(Activity context) {
        this.mContext = context;

        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // `getNetworkCountryIso` reports the country of the registered mobile network, not the SIM
        // or device locale.
        countryCodeValue = tm.getNetworkCountryIso();

        APP_URL = "https://adserver.example/appmaster/api/v1/";

        // The field is still null at this point, so this call leaves it null; the listener comes
        // only from the `instanceof` check below or a later `setListener` call.
        setListener(onMitAdsLoad);
        if (mContext instanceof OnMitAdsLoad) {
            onMitAdsLoad = (OnMitAdsLoad) mContext;
        }

        // Without connectivity no request is sent, and this class does not retry; a caller can
        // invoke `setAdsGridContent` again later.
        if (ConnectivityReceiver.isConnected()) {
            setAdsGridContent();
        }
    }

    public void setAdsGridContent() {

        // `checkNewInstall` returns the stored flag as it was before this call, so only the very
        // first run posts the download counter. For example, first run: the flag reads false and
        // is set to true, the method returns false, and the counter is sent; every later run reads
        // true and skips it.
        if (!checkNewInstall()) {
            updateDownloadCounter();
        }

        // The ad request goes out on every call, whether or not this is the first install.
        getAdData();
    }

    /**
     * Uses a flag in the app's package-named private preferences to tell a first run from later
     * runs, and marks the install as seen on the first call.
     */
    private boolean checkNewInstall() {
        SharedPreferences settings = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        boolean installed = settings.getBoolean(INSTALL_PREF, false);

        if (!installed) {

            // `apply` writes to disk asynchronously, but the in-memory preferences already hold
            // `true`, so a second call in the same process returns `true`.
            settings.edit().putBoolean(INSTALL_PREF, true).apply();
        }
        return installed;
    }

    private void getAdData() {

        try {

            String REQUEST_ADS = APP_URL + "display_ads";

            StringRequest stringRequest =
                    new StringRequest(Request.Method.POST, REQUEST_ADS,
                            new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Volley delivers responses on the main thread, so parsing and
                                    // the listener callbacks run on the UI thread.
                                    setGridAdsResponse(response);
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // A failed ad request is only logged; the static lists and the
                                    // listener are left untouched.
                                    Log.e("Error Grid Ads","==>"+error.getMessage());
                                }
                            }) {
                        @Override
                        public String getBodyContentType() {
                            return "application/x-www-form-urlencoded; charset=UTF-8";
                        }

                        @Override
                        protected Map<String, String> getParams() {

                            // Volley form-encodes these pairs into the POST body, which matches
                            // the content type declared above.
                            Map<String, String> params = new HashMap<>();

                            params.put("package_name", mContext.getPackageName());
                            params.put("country", countryCodeValue);

                            return params;
                        }

                    };
            MainApplication.getInstance().addToRequestQueue(stringRequest);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects a JSON object whose `places` array holds objects with an `id` and an `ads` array of
     * `{name, package_name, icon}` items. Each recognised place is mapped to its own static list,
     * and the listener is then notified.
     */
    private void setGridAdsResponse(String response) {
        try {


            JSONObject jsonObject = new JSONObject(response);

            // A missing `places` key throws `JSONException`, so the whole response is ignored.
            JSONArray jsonArray = jsonObject.getJSONArray("places");

            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObjectInternal = jsonArray.getJSONObject(i);

                // Place ids are compared as strings, ignoring case. Any place whose id matches
                // none of the four branches is skipped, and each place can match at most one
                // branch.
                if (jsonObjectInternal.getString("id").equalsIgnoreCase("9")) { // recommended apps ads

                    JSONArray recommendedAppsJsonArray = jsonObjectInternal.getJSONArray("ads");

                    for (int j=0;j<recommendedAppsJsonArray.length();j++){

                        JSONObject jsonObject1 = recommendedAppsJsonArray.getJSONObject(j);

                        String app_name = jsonObject1.getString("name");
                        String package_name = jsonObject1.getString("package_name");
                        String app_icon = jsonObject1.getString("icon");

                        AdsGridDataGetSet adsGridDataGetSet = new AdsGridDataGetSet();
                        adsGridDataGetSet.setApp_name(app_name);
                        adsGridDataGetSet.setPackage_name(package_name);
                        adsGridDataGetSet.setApp_icon(app_icon);

                        // This method only appends, so entries from an earlier response stay in
                        // the shared list alongside the new ones.
                        AdsConstant.arrRecommendedAdData.add(adsGridDataGetSet);

                    }
                    // Runs after the whole place has been copied, so the listener sees the
                    // complete list. A response with all four places triggers the callback four
                    // times.
                    showRecommendedAppAd();

                    Log.e("TAG", "arrRecommendedAdData: "+AdsConstant.arrRecommendedAdData.size());

                }

                if (jsonObjectInternal.getString("id").equalsIgnoreCase("10")) { // top apps ads

                    JSONArray topAppsJsonArray = jsonObjectInternal.getJSONArray("ads");

                    for (int j=0;j<topAppsJsonArray.length();j++){

                        JSONObject jsonObject1 = topAppsJsonArray.getJSONObject(j);

                        String app_name = jsonObject1.getString("name");
                        String package_name = jsonObject1.getString("package_name");
                        String app_icon = jsonObject1.getString("icon");

                        AdsGridDataGetSet adsGridDataGetSet = new AdsGridDataGetSet();
                        adsGridDataGetSet.setApp_name(app_name);
                        adsGridDataGetSet.setPackage_name(package_name);
                        adsGridDataGetSet.setApp_icon(app_icon);

                        AdsConstant.arrTopAdData.add(adsGridDataGetSet);

                    }
                    showTopAppAd();

                    Log.e("TAG", "arrTopAdData: "+AdsConstant.arrTopAdData.size());

                }

                if (jsonObjectInternal.getString("id").equalsIgnoreCase("12")) { // side menu app ads

                    JSONArray mitronAdJsonArray = jsonObjectInternal.getJSONArray("ads");

                    for (int j=0;j<mitronAdJsonArray.length();j++){

                        JSONObject jsonObject1 = mitronAdJsonArray.getJSONObject(j);

                        String app_name = jsonObject1.getString("name");
                        String package_name = jsonObject1.getString("package_name");
                        String app_icon = jsonObject1.getString("icon");

                        AdsGridDataGetSet adsGridDataGetSet = new AdsGridDataGetSet();
                        adsGridDataGetSet.setApp_name(app_name);
                        adsGridDataGetSet.setPackage_name(package_name);
                        adsGridDataGetSet.setApp_icon(app_icon);

                        AdsConstant.arrAppAdData.add(adsGridDataGetSet);

                        Log.e("TAG", "arrSideMenuAdData: "+AdsConstant.arrAppAdData.get(j).app_name);
                    }
                    showSideMenuAppAd();

                    Log.e("TAG", "arrSideMenuAdData: "+AdsConstant.arrAppAdData.size());

                }

                if (jsonObjectInternal.getString("id").equalsIgnoreCase("13")) { // single icon app ads

                    JSONArray toolsAppsJsonArray = jsonObjectInternal.getJSONArray("ads");

                    for (int j=0;j<toolsAppsJsonArray.length();j++){

                        JSONObject jsonObject1 = toolsAppsJsonArray.getJSONObject(j);

                        String app_name = jsonObject1.getString("name");
                        String package_name = jsonObject1.getString("package_name");
                        String app_icon = jsonObject1.getString("icon");

                        AdsGridDataGetSet adsGridDataGetSet = new AdsGridDataGetSet();
                        adsGridDataGetSet.setApp_name(app_name);
                        adsGridDataGetSet.setPackage_name(package_name);
                        adsGridDataGetSet.setApp_icon(app_icon);

                        AdsConstant.arrSingleIconAdData.add(adsGridDataGetSet);


                    }
                    showSingleIconAppAd();

                    Log.e("TAG", "arrSingleIconAdData: "+AdsConstant.arrSingleIconAdData.size());

                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the package name to the server's download counter. It is called only on the first run,
     * as decided in `setAdsGridContent`, and any error is dropped without logging.
     */
    private void updateDownloadCounter() {

        try {
            String REQUEST_DOWNLOAD_COUNT = APP_URL+ "download_app";

            StringRequest stringRequest = new StringRequest(Request.Method.POST, REQUEST_DOWNLOAD_COUNT,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {

                            // Runs on the main thread and overwrites any earlier stored response.
                            result = response;
                            Log.e("TAG", "Response :" + result);
                        }
                    },
                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }) {


                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("package_name", mContext.getPackageName());
                    return params;
                }
            };
            MainApplication.getInstance().addToRequestQueue(stringRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showRecommendedAppAd() {

        // The list is never null at this point, so the listener, when attached, fires even when
        // the place had no ads.
        if (AdsConstant.arrRecommendedAdData != null && onMitAdsLoad != null) {
            onMitAdsLoad.onMitGridLoading();
        }
    }

    private void showTopAppAd() {

        if (AdsConstant.arrTopAdData != null && onMitAdsLoad != null) {
            onMitAdsLoad.onMitGridLoading();
        }
    }

    private void showSideMenuAppAd() {

        if (AdsConstant.arrAppAdData != null && onMitAdsLoad != null) {
            onMitAdsLoad.onMitGridLoading();
        }
    }

    private void showSingleIconAppAd() {

        if (AdsConstant.arrSingleIconAdData != null && onMitAdsLoad != null) {
            onMitAdsLoad.onMitGridLoading();
        }
    }

    /**
     * The request is asynchronous, so a listener set after construction still receives callbacks
     * for responses that arrive later. Passing null stops notifications.
     */
    public void setListener(OnMitAdsLoad listener) {
        this.onMitAdsLoad = listener;
    }

    /**
     * Implemented by an activity or set through `setListener` to learn when a place's ads have
     * been copied into `AdsConstant`.
     */
    public interface OnMitAdsLoad {
        void onMitGridLoading();
    }
}
