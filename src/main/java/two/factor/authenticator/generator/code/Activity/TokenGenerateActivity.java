/*
 * Runs the main screen of the authenticator: it hosts a TokenGenerateFragment in R.id.frameLayout
 * and wires the header buttons and the add-key panel to the manual-entry, scanner, settings,
 * password, backup and guide screens. On create it merges a legacy "PasswordManagerDatabase" file
 * into NoteWebsiteDatabaseService's database, then asks a remote version service whether an update
 * exists and may show an update dialog with a seven-day "Remind Me Later" delay. The Android 13
 * notification permission request, the UMP consent flow and a time-gated rating prompt run from
 * onCreate, onResume and the permission callback. The fragment talks back through
 * tokenListGenerate and the static operationHandler, and the static instance field lets other
 * classes reach the current activity.
 */
package two.factor.authenticator.generator.code.Activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.api.ApiException;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.google.api.services.drive.Drive;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import two.factor.authenticator.generator.code.AdmobAds.AdsClass;
import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.BackupRestore.GoogleBackupActivity;
import two.factor.authenticator.generator.code.BackupRestore.google.GoogleDriveActivity;
import two.factor.authenticator.generator.code.BackupRestore.google.GoogleDriveApiDataRepository;
import two.factor.authenticator.generator.code.BuildConfig;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Fragment.TokenGenerateFragment;
import two.factor.authenticator.generator.code.Interface.TokenHideOperationHandler;
import two.factor.authenticator.generator.code.Interface.tokenGenerateEventListener;
import two.factor.authenticator.generator.code.MitUtils.AdsGridServiceUtils.MitGridAds;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.MitUtils.PlayStoreLinkGo;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.NewFontUtil;
import two.factor.authenticator.generator.code.Utils.RatingDialog;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;
import two.factor.authenticator.generator.code.guideAuthenticator.Activity.TwoFactorAuthSocialActivity;

public class TokenGenerateActivity extends GoogleDriveActivity implements MitGridAds.OnMitAdsLoad, tokenGenerateEventListener {

    /**
     * Static, so it survives between activity instances in the same process. The manual-add and
     * scanner handlers share it and flip it on each launch, so an interstitial is attempted on
     * every second launch across both buttons combined.
     */
    public static boolean adManualButtonInterShow;
    public static boolean isButtonShow;
    /**
     * Replaced on every onCreate with an AdsClass bound to the new activity. It serves the banner
     * in onCreate and the interstitials in the add handlers.
     */
    public static AdsClass admobAdsClass;
    /**
     * Set in onCreate and returned by getInstance, so it points at the most recently created
     * activity.
     */
    public static TokenGenerateActivity instance;
    /**
     * Number of days the update dialog stays hidden after "Remind Me Later";
     * getAppVersionAvailable turns it into milliseconds.
     */
    private static final int AFTER_DAYS = 7;
    /**
     * Process-scoped and never reset here. The "Remind Me Later" handler writes preferences only
     * while this is 0, so only the first tap in a process records a time.
     */
    private static long launchFirstDate = 0;
    /**
     * Filled in by DataBaseOldTransfer with the legacy file's path, which the ATTACH statement
     * then uses.
     */
    private static String FIRST_DB_PATH;
    /**
     * Starts true; the hide/show button sets it to false after asking operationHandler to toggle
     * hidden items.
     */
    public static boolean showHiddenItem = true;
    /**
     * Set through setTokenHandler. The hide/show click calls it without a null check, so it must
     * be set before that button is tapped.
     */
    public static TokenHideOperationHandler operationHandler;
    /**
     * Holds the dialog most recently built by showNewUpdateDialog.
     */
    public static AlertDialog updateVersionDialog;
    public AdsDetailSaved adMobDataGet;
    FrameLayout ad_frame_layout;
    ImageView btn_add_manual;
    ImageView btn_no_ads;
    ImageView setting_menu;
    ImageView btn_2fa_guide;
    RelativeLayout btn_hide_show_item;
    RelativeLayout btn_pwd_generator;
    RelativeLayout btn_backup_restore;
    LinearLayout linAddNewKey;
    CardView scannerCard;
    CardView addManualCard;
    Fragment fragment;
    MitGridAds gridAds;
    /**
     * Base address set in initUpdateAvailable. getAppVersionAvailable appends the endpoint name,
     * so it must be set before that request is built.
     */
    private String APP_GRID_URL = "";
    Boolean updateRemindMeLater;
    boolean updateAvailableOrNot;
    Activity updateContext;
    boolean isDbExisting;
    Fragment mainFragment;
    NoteWebsiteDatabaseService noteWebsiteDatabaseService;
    /**
     * Tracks whether linAddNewKey is visible. Every path that shows or hides the panel updates it,
     * and the toggles read it to pick the next state.
     */
    boolean isLayoutOpen;
    public static boolean isGoogleExport;
    GoogleBackupActivity googleBackupActivity;
    ConsentForm consentForm;
    /**
     * Assigned in preLoadForm and read inside loadForm's callbacks, so loadForm only works after
     * preLoadForm has run.
     */
    ConsentInformation consentInformation;
    public static boolean isSwitchAutoBackup;
    /**
     * Stays null until onGoogleDriveSignedInSuccess builds it from the signed-in Drive service.
     */
    public GoogleDriveApiDataRepository repository;
    /**
     * The two dialogs are kept in fields so onPause can dismiss whichever is open.
     */
    Dialog doYouLikedialog;
    RatingDialog ratingDialog;

    /**
     * Reapplies purchase state and consent or permission steps on every return to the screen, then
     * checks whether the rating prompt is due.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Either kind of purchase hides both the purchase button and the banner container. Without
        // one, nothing is changed here and initData's visibility stays.
        if (AdsConstant.isSubScribe()) {
            btn_no_ads.setVisibility(View.GONE);
            ad_frame_layout.setVisibility(View.GONE);
        } else if (AdsConstant.isLifeTimePurchase()) {
            btn_no_ads.setVisibility(View.GONE);
            ad_frame_layout.setVisibility(View.GONE);
        }

        // From Android 13 the consent form is loaded from the notification permission result
        // (request code 1000), or from onCreate when permission is already granted. On older
        // versions it loads on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (SplashMainActivity.AdsClose == true) {
                if (!checkPostNotificationPermission()) {
                    // A Handler built without a Looper uses the calling thread's looper, so the
                    // request runs on the main thread one second later.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            requestPostNotificationPermission();
                        }
                    }, 1000);
                }
            }
        } else {

            preLoadForm();

        }
        AdsConstant.setScreenShotFlag(this);
        // In this class the key is written true only by the two like-dialog buttons.
        // showRatingDialog then applies its own time windows.
        if (SpUtil.getInstance().getBoolean("isRateDialogShowKey")) {

            showRatingDialog();
        }
    }

    /**
     * setLanguage runs before super.onCreate and setContentView, so whatever it configures is in
     * place before the layout is inflated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_token_generate);
        isLayoutOpen = false;

        MainApplication.getInstance().LogFirebaseEvent("2", getClass().getSimpleName());
        instance = this;
        admobAdsClass = new AdsClass(this, 1);
        noteWebsiteDatabaseService = new NoteWebsiteDatabaseService(TokenGenerateActivity.this);
        // A failure here is only printed, so screen creation continues.
        try {
            noteWebsiteDatabaseService.AllTokenHiddenDataShow(TokenGenerateActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Checks only that the legacy file exists on disk; its contents are not looked at.
        isDbExisting = isDatabaseExists(getApplicationContext(), "PasswordManagerDatabase");
        if (isDbExisting) {
            // A failed merge keeps the old file for a later launch, and the screen still opens.
            try {
                DataBaseOldTransfer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        googleBackupActivity = new GoogleBackupActivity();
        adMobDataGet = new AdsDetailSaved(getApplicationContext());
        // With permission already granted on Android 13+, consent loading starts here. Otherwise
        // onResume's permission request leads to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (checkPostNotificationPermission() == true) {
                preLoadForm();
            }
        }

        // Views are bound before initFragment and initData, since initData attaches listeners to
        // them and onResume also changes their visibility.
        initFindViewById();
        initFragment(savedInstanceState);
        initData();
        initUpdateAvailable();
        // A banner load failure is swallowed so the screen still opens.
        try {
            admobAdsClass.loadBanner(this, ad_frame_layout);
        } catch (Exception e) {
        }

    }

    /**
     * After a restore it takes the fragment stored under "fragment" by onSaveInstanceState;
     * otherwise it creates a new one with false. Either way setMainFragment installs it and
     * records it for the next save.
     */
    private void initFragment(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mainFragment = getSupportFragmentManager().getFragment(savedInstanceState, "fragment");

        } else {

            mainFragment = TokenGenerateFragment.createInstance(false);
        }

        setMainFragment(mainFragment);
    }

    /**
     * updateContext is set first because the request parameters and the update dialog both read
     * it, and the URL is set before getAppVersionAvailable builds the request.
     */
    private void initUpdateAvailable() {
        updateContext = this;
        gridAds = new MitGridAds(this);
        APP_GRID_URL = "http://appgrid.example/appmaster/api/v1/";
        getAppVersionAvailable();
    }

    /**
     * Sets the purchase button's visibility, then attaches every click handler of the screen.
     */
    private void initData() {

        if (AdsConstant.isSubScribe()) {
            btn_no_ads.setVisibility(View.GONE);
        } else if (AdsConstant.isLifeTimePurchase()) {
            btn_no_ads.setVisibility(View.GONE);
        } else {
            btn_no_ads.setVisibility(View.VISIBLE);
        }

        btn_hide_show_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                operationHandler.onToggleHiddenItems(true);
                showHiddenItem = false;

            }
        });

        btn_no_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_" + 1, getClass().getSimpleName(), "mainScreen_purchase_click");
                Intent i = new Intent(getApplicationContext(), BillingProcessActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.purchase_fade_in, R.anim.purchase_fade_out);
            }
        });

        // Clicking the panel itself toggles it with the same isLayoutOpen logic, so a click while
        // it is shown hides it.
        linAddNewKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isLayoutOpen) {
                    linAddNewKey.setVisibility(View.VISIBLE);
                    isLayoutOpen = true;
                } else {
                    linAddNewKey.setVisibility(View.INVISIBLE);
                    isLayoutOpen = false;
                }
            }
        });

        // Opens the add-key panel when closed and hides it when open, logging a click event each
        // time.
        btn_add_manual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_" + 2, getClass().getSimpleName(), "main_option_click");
                if (!isLayoutOpen) {

                    linAddNewKey.setVisibility(View.VISIBLE);
                    isLayoutOpen = true;
                } else {
                    linAddNewKey.setVisibility(View.INVISIBLE);
                    isLayoutOpen = false;
                }
            }
        });

        // Closes the panel before starting AddManualTokenActivity, then runs the alternating
        // interstitial step.
        addManualCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                MainApplication.getInstance().clickLogFirebaseEvent("Click_" + 7, getClass().getSimpleName(), "add_manual_click");

                linAddNewKey.setVisibility(View.INVISIBLE);
                isLayoutOpen = false;

                Intent intent = new Intent(getApplicationContext(), AddManualTokenActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                // Example: flag false, first tap sets it true and shows no ad; second tap calls
                // Show_Inter and resets it to false. A manual add followed by a scan shows the ad
                // on the scan.
                if (!adManualButtonInterShow) {
                    adManualButtonInterShow = true;
                } else if (adManualButtonInterShow) {
                    try {
                        admobAdsClass.Show_Inter(TokenGenerateActivity.this);
                    } catch (Exception e) {
                    }
                    adManualButtonInterShow = false;
                }
            }
        });

        // Without camera permission it asks for it with request code 1, and
        // onRequestPermissionsResult then opens the scanner without the interstitial step. With
        // permission it starts the scanner for result code 283.
        scannerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                linAddNewKey.setVisibility(View.INVISIBLE);
                isLayoutOpen = false;

                if (checkCameraPermission() == false) {
                    allowCameraPermission();
                    Toast.makeText(getApplicationContext(), "Allow camara permission", Toast.LENGTH_LONG).show();
                } else {


                    Intent i = new Intent(getApplicationContext(), BarcodeScanNewActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(i, 283);

                    if (!adManualButtonInterShow) {
                        adManualButtonInterShow = true;
                    } else if (adManualButtonInterShow) {
                        try {
                            admobAdsClass.Show_Inter(TokenGenerateActivity.this);
                        } catch (Exception e) {
                        }
                        adManualButtonInterShow = false;
                    }
                }
            }
        });

        // The remaining buttons each log a numbered click event and start one screen; backup and
        // the guide open without extra flags.
        setting_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_" + 3, getClass().getSimpleName(), "setting_click");
                Intent intent = new Intent(getApplicationContext(), DisplaySettingActivity.class);
                startActivity(intent);

            }
        });

        btn_pwd_generator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_" + 4, getClass().getSimpleName(), "main_pwd_generate_click");
                Intent intent = new Intent(getApplicationContext(), PasswordManagerActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        btn_backup_restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_" + 5, getClass().getSimpleName(), "main_backup_click");
                startActivity(new Intent(getApplicationContext(), GoogleBackupActivity.class));

            }
        });
        btn_2fa_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                MainApplication.getInstance().clickLogFirebaseEvent("Click_" + 6, getClass().getSimpleName(), "main_guide_click");
                startActivity(new Intent(getApplicationContext(), TwoFactorAuthSocialActivity.class));
            }
        });
    }

    private void initFindViewById() {
        ad_frame_layout = findViewById(R.id.ad_frame_layout);
        btn_add_manual = findViewById(R.id.btn_add_manual);
        btn_pwd_generator = findViewById(R.id.btn_pwd_generator);
        btn_no_ads = findViewById(R.id.btn_no_ads);
        setting_menu = findViewById(R.id.setting_menu);
        btn_hide_show_item = findViewById(R.id.btn_hide_show_item);
        btn_backup_restore = findViewById(R.id.btn_backup_restore);
        btn_2fa_guide = findViewById(R.id.btn_2fa_guide);
        linAddNewKey = findViewById(R.id.linAddNewKey);
        scannerCard = findViewById(R.id.scannerCard);
        addManualCard = findViewById(R.id.addManualCard);
    }

    /**
     * Callback from the fragment with the token count. 0 hides the add button, 1 shows it and
     * hides hide/show, and any other count, for example 3, changes nothing.
     */
    @Override
    public void tokenListGenerate(int listOfToken, boolean isHiddenItemAvail) {

        if (listOfToken == 0) {
            btn_add_manual.setVisibility(View.INVISIBLE);
        } else if (listOfToken == 1) {
            btn_add_manual.setVisibility(View.VISIBLE);
            btn_hide_show_item.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Stored in a static field, so a handler registered by the fragment stays reachable after this
     * activity is recreated.
     */
    public void setTokenHandler(TokenHideOperationHandler handler) {
        operationHandler = handler;
    }

    /**
     * Saves the fragment recorded by setMainFragment under the "fragment" key that initFragment
     * reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "fragment", fragment);
    }

    /**
     * Applies the app font to the menu items; returning true keeps the menu displayed.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        NewFontUtil.setTypefaceOnMenu(menu);

        return true;
    }

    /**
     * The replace transaction removes whatever fragment was in frameLayout. commit() runs it
     * asynchronously, not immediately.
     */
    public void setMainFragment(Fragment fragment) {
        this.fragment = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
    }

    public static TokenGenerateActivity getInstance() {
        return instance;
    }

    /**
     * Acts only on the scanner result (request code 283) with RESULT_OK and forwards the "ExtraQr"
     * string to subscribers as a TokenCodeEvent on the app bus.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_CANCELED) {
            if (requestCode == 283) {
                if (resultCode == Activity.RESULT_OK) {
                    // Posting through a Handler delivers the event on a later turn of the main
                    // message loop, not inside this callback.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {

                            MainApplication.getBus().post(new TokenCodeEvent(data.getStringExtra("ExtraQr")));
                        }
                    });
                }
            }
        }

    }

    /**
     * ContextCompat performs the camera check the same way on every API level.
     */
    private boolean checkCameraPermission() {
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);
        return cameraPermission == PackageManager.PERMISSION_GRANTED;
    }

    private void allowCameraPermission() {


        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);

    }

    /**
     * Request code 1 is the camera request from the scanner button and opens the scanner once
     * granted. Code 1000 is the notification request and starts the consent flow once granted. A
     * denial of either does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent i = new Intent(getApplicationContext(), BarcodeScanNewActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(i, 283);
            }
        }

        if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            if (requestCode == 1000) {
                preLoadForm();

            }
        }
    }

    @Override
    public void onMitGridLoading() {

    }

    /**
     * POSTs the package name and version code to "check_version_code" and reads the boolean "flag"
     * from the JSON reply. With no remind-later flag the dialog shows at once. With it set, the
     * dialog waits until AFTER_DAYS after the saved time. Example: 7*24*60*60 = 604800 fits an
     * int, and *1000L makes it the long 604,800,000 ms, so a time saved at T shows the dialog from
     * T+604,800,000 on.
     */
    public void getAppVersionAvailable() {
        try {
            StringRequest postRequest = new StringRequest(Request.Method.POST, APP_GRID_URL + "check_version_code", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    Log.e("TAG", "onResponse: " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // getBoolean throws JSONException when "flag" is missing or not boolean;
                        // the catch below then skips the dialog.
                        updateAvailableOrNot = jsonObject.getBoolean("flag");
                        updateRemindMeLater = SpUtil.getInstance().getBoolean("is_remind_me_later");
                        Long getSaveTime = SpUtil.getInstance().getLong("date_first_launch", 0);

                        if (updateAvailableOrNot == true) {
                            if (updateRemindMeLater == true) {
                                final long now = System.currentTimeMillis();

                                // 7 days
                                if (now >= getSaveTime + (AFTER_DAYS * 24 * 60 * 60 * 1000L)) {
                                    showNewUpdateDialog(updateContext);
                                }
                            } else {
                                showNewUpdateDialog(updateContext);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                // Network failures are only logged and no dialog appears.
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("Error Grid Ads", "==>" + error.getMessage());
                }
            }) {
                // The form-encoded content type matches the body Volley builds from getParams.
                @Override
                public String getBodyContentType() {
                    return "application/x-www-form-urlencoded; charset=UTF-8";
                }

                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    params.put("package_name", updateContext.getPackageName());
                    params.put("version_code", String.valueOf(BuildConfig.VERSION_CODE));
                    return params;
                }
            };
            // Volley delivers both listeners on the main thread, so showing the dialog from
            // onResponse is allowed.
            MainApplication.getInstance().addToRequestQueue(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "Update" clears the remind-later flag and opens the store page. "Remind Me Later" stores the
     * current time and sets the flag, but only while launchFirstDate is 0. Closing the cancelable
     * dialog any other way stores nothing, so the next check shows it again.
     */
    public static void showNewUpdateDialog(Activity mContext) {
        updateVersionDialog = new AlertDialog.Builder(mContext, R.style.MyAlertDialogStyle)
                .setTitle("New update available!")
                .setMessage("New Update Availble to download. \nPlease Update This app to enjoy latest features.We have removed some minor bugs for you. \nThanks you.")
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SpUtil.getInstance().putBoolean("is_remind_me_later", false);
                        PlayStoreLinkGo.onClickToGoPlayStore(mContext, mContext.getPackageName());
                        dialog.dismiss();
                    }
                }).setNegativeButton("Remind Me Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (launchFirstDate == 0) {
                            launchFirstDate = System.currentTimeMillis();
                            SpUtil.getInstance().putLong("date_first_launch", launchFirstDate);
                            SpUtil.getInstance().putBoolean("is_remind_me_later", true);
                        }
                        dialogInterface.dismiss();
                    }
                }).create();
        updateVersionDialog.setCancelable(true);
        updateVersionDialog.show();
    }

    /**
     * super is not called, so Back opens ExitScreenActivity instead of finishing this activity;
     * the add-key panel is closed first.
     */
    @Override
    public void onBackPressed() {

        linAddNewKey.setVisibility(View.INVISIBLE);
        isLayoutOpen = false;

        Intent intent = new Intent(TokenGenerateActivity.this, ExitScreenActivity.class);
        startActivity(intent);
    }

    /**
     * Request code 1000 is the one onRequestPermissionsResult maps to preLoadForm. Below Android
     * 13 there is no runtime permission to ask, so the consent flow starts directly.
     */
    private void requestPostNotificationPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1000);
        } else {
            preLoadForm();
        }

    }

    private boolean checkPostNotificationPermission() {
        int notificationPermission = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
        return notificationPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * getDatabasePath only builds the path and creates no file, so this reports existence without
     * side effects.
     */
    public boolean isDatabaseExists(Context context, String dbName) {
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * Creates the website and notes tables in the service database if absent, attaches the legacy
     * file, copies all rows of both tables, detaches it and deletes it. SELECT * copies by column
     * position, so the legacy tables must have the same column count and order. Ids are copied
     * as-is, so a primary-key clash throws before deleteDatabase is reached.
     */
    public void DataBaseOldTransfer() {

        FIRST_DB_PATH = getDatabasePath("PasswordManagerDatabase").getPath();

        SQLiteDatabase db = noteWebsiteDatabaseService.getWritableDatabase();

        db.execSQL("CREATE TABLE IF NOT EXISTS website (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, login TEXT, password TEXT, url TEXT, description TEXT, date TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, date TEXT)");
        // The path is placed inside single quotes in the SQL text because ATTACH takes the file
        // name as a string literal.
        db.execSQL("ATTACH DATABASE '" + FIRST_DB_PATH + "' AS tempDb");
        db.execSQL("INSERT INTO main. website SELECT * FROM tempDb. website");
        db.execSQL("INSERT INTO main. notes SELECT * FROM tempDb. notes");
        db.execSQL("DETACH tempDb");

        this.deleteDatabase("PasswordManagerDatabase");
    }

    /**
     * Returns the private "auths" preferences file.
     */
    public SharedPreferences getPrefs() {
        return getSharedPreferences("auths", MODE_PRIVATE);
    }

    /**
     * Loads a UMP consent form and shows it while consent status is REQUIRED. After each dismissal
     * it initializes MobileAds once consent is OBTAINED and calls loadForm again, so a new form is
     * loaded and shown again only if consent is still REQUIRED.
     */
    public void loadForm() {
        // Loads a consent form.
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        TokenGenerateActivity.this.consentForm = consentForm;
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    TokenGenerateActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
                                                    @Override
                                                    public void onInitializationComplete(InitializationStatus initializationStatus) {

                                                    }
                                                });
                                            }
                                            loadForm();
                                        }
                                    });
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    // A load failure is ignored; nothing retries it from here.
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {

                    }
                });
    }

    /**
     * Refreshes consent information with the not-under-age tag and calls loadForm only when a form
     * is available. Each call replaces consentInformation, which loadForm's callbacks read.
     */
    public void preLoadForm() {

        Log.e("===========", "preLoadForm: ======= GDPR Dialog");
        // Set tag for under age of consent. false means users are not under age
        // of consent.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        if (consentInformation.isConsentFormAvailable()) {
                            Log.e("============", "onConsentInfoUpdateSuccess: ");
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e("=============", "onConsentInfoUpdateFailure: " + formError.getMessage());
                    }
                });
    }

    @Override
    protected void onGoogleDriveSignedInSuccess(Drive googleDriveService) {
        repository = new GoogleDriveApiDataRepository(googleDriveService);
    }

    /**
     * A failed sign-in leaves repository unchanged.
     */
    @Override
    protected void onGoogleDriveSignedInFailed(ApiException exception) {

    }

    /**
     * Copies the last rating-prompt time into the fragment's static field and records the first
     * run in "current_date" when it is still 0. It asks "do you like" only within 15 days of that
     * first run and more than 2 days after the last prompt. Example: first run D, prompt time R =
     * D+2 days; at D+5 days, 5 < 15 and 5 > 2+2, so the dialog shows. From D+15 days
     * (1,296,000,000 ms) on, it never shows.
     */
    private void showRatingDialog() {

        Log.e("TAG", "showRatingDialog: =========");
        TokenGenerateFragment.date_firstLaunch_rate = SpUtil.getInstance().getLong("date_first_launch_rate", 0);
        // if SpUtil.getInstance().getLong("current_date") returns 0 it is the first app run
        if (SpUtil.getInstance().getLong("current_date") == 0) {
            SpUtil.getInstance().putLong("current_date", System.currentTimeMillis());
        }
        Log.e("TAG", "showRatingDialog: " + TokenGenerateFragment.date_firstLaunch_rate);
        // 15days
        if (System.currentTimeMillis() < SpUtil.getInstance().getLong("current_date") + (15 * 24 * 60 * 60 * 1000L)) {
            if (System.currentTimeMillis() > TokenGenerateFragment.date_firstLaunch_rate + (2 * 24 * 60 * 60 * 1000L)) {
                showDoYouLikeAppDialog();
            }
        }

    }

    /**
     * Not cancelable, so only the two buttons close it. "Cancel" stores the current time as the
     * last prompt and restarts the two-day wait. "Yes" opens RatingDialog without updating that
     * time.
     */
    public void showDoYouLikeAppDialog() {
        doYouLikedialog = new Dialog(TokenGenerateActivity.this);
        doYouLikedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        doYouLikedialog.setContentView(R.layout.dialog_app_like);
        doYouLikedialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        doYouLikedialog.setCancelable(false);

        LinearLayout lin_cancel = (LinearLayout) doYouLikedialog.findViewById(R.id.lin_cancel);
        LinearLayout lin_yes = (LinearLayout) doYouLikedialog.findViewById(R.id.lin_yes);

        lin_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doYouLikedialog.dismiss();
                SpUtil.getInstance().putBoolean("isRateDialogShowKey", true);
                TokenGenerateFragment.date_firstLaunch_rate = System.currentTimeMillis();
                SpUtil.getInstance().putLong("date_first_launch_rate", TokenGenerateFragment.date_firstLaunch_rate);
            }
        });

        lin_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doYouLikedialog.dismiss();
                ratingDialog = new RatingDialog(TokenGenerateActivity.this);
                ratingDialog.show();

                SpUtil.getInstance().putBoolean("isRateDialogShowKey", true);
            }
        });
        doYouLikedialog.show();
    }

    /**
     * Dismisses either dialog if one was created, so none stays attached to a paused activity. The
     * fields keep their references, and onResume may build the like dialog again.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (ratingDialog != null) {

            ratingDialog.dismiss();
        }

        if (doYouLikedialog != null) {
            doYouLikedialog.dismiss();
        }
    }

}
