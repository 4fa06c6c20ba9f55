/*
 * Builds the settings screen: on creation it starts a consent-information update, looks up every
 * row and icon, then sets each row's label, visibility or tint from stored state and attaches
 * click handlers that log an analytics event and open another screen. The purchase button and the
 * biometric icon tint are set in initData and set again in onResume, so changes made on other
 * screens show up on return. The consent object created in setDailogConsent is later read by
 * isPrivacyOptionsRequired and used by setReset, so setDailogConsent must run before initData. A
 * static instance and a reference to the token screen are shared with other activities, and
 * onBackPressed uses that reference to recreate the token screen after a language change.
 */
package two.factor.authenticator.generator.code.Activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.BackupRestore.GoogleBackupActivity;
import two.factor.authenticator.generator.code.FAQHelp.AuthHelpCenterScreen;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.MitUtils.PlayStoreLinkGo;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;
import two.factor.authenticator.generator.code.guideAuthenticator.Activity.TwoFactorAuthSocialActivity;

public class DisplaySettingActivity extends AppCompatActivity {

    /**
     * Set to the most recently created instance in onCreate and returned by getInstance. It is
     * never cleared in this class.
     */
    @SuppressLint("StaticFieldLeak")
    public static DisplaySettingActivity instance;
    /**
     * Captured once in onCreate and may be null; onBackPressed checks it before calling recreate.
     */
    TokenGenerateActivity tokenGenerateActivity;

    RelativeLayout btn_no_ads, layout_sync_and_backup, layout_2fa_guide, layout_how_to_use, layout_share_with_friend;
    RelativeLayout layout_privacy_policy, layout_more_apps, layout_language, layout_pwd_generate;
    RelativeLayout layout_create_password, layout_import_export,layout_gdpr_setting,layout_how_to_import,layout_biometric;
    ImageView toolbar_back,imgBiometric;
    TextView txtCreatePassword;
    SwitchCompat switch_allow_ss;
    AdsDetailSaved adsDetailSaved;
    ConsentInformation consentInformation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, so it takes effect ahead of any view inflation.
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_display_setting);
        MainApplication.getInstance().LogFirebaseEvent("30", getClass().getSimpleName());
        instance = DisplaySettingActivity.this;
        // Reads the token screen's static instance once, at creation; later changes to that static
        // field are not seen here.
        tokenGenerateActivity = TokenGenerateActivity.getInstance();
        adsDetailSaved = new AdsDetailSaved(this);


        // Must come before initData, because isPrivacyOptionsRequired there reads the
        // consentInformation field assigned by this call.
        setDailogConsent();

        initFindViewById();
        initData();
    }


    private void initFindViewById() {

        toolbar_back = findViewById(R.id.toolbar_back);
        btn_no_ads = findViewById(R.id.btn_no_ads);
        layout_sync_and_backup = findViewById(R.id.layout_sync_and_backup);
        layout_2fa_guide = findViewById(R.id.layout_2fa_guide);
        layout_how_to_use = findViewById(R.id.layout_how_to_use);
        layout_share_with_friend = findViewById(R.id.layout_share_with_friend);
        layout_privacy_policy = findViewById(R.id.layout_privacy_policy);
        layout_more_apps = findViewById(R.id.layout_more_apps);
        layout_language = findViewById(R.id.layout_language);
        layout_pwd_generate = findViewById(R.id.layout_pwd_generate);
        switch_allow_ss = findViewById(R.id.switch_allow_ss);
        layout_create_password = findViewById(R.id.layout_create_password);
        txtCreatePassword = findViewById(R.id.txtCreatePassword);
        layout_import_export = findViewById(R.id.layout_import_export);
        layout_gdpr_setting = findViewById(R.id.layout_gdpr_setting);
        layout_how_to_import = findViewById(R.id.layout_how_to_import);
        layout_biometric = findViewById(R.id.layout_biometric);
        imgBiometric = findViewById(R.id.imgBiometric);

    }

    private void initData() {


        // Both the subscription branch and the lifetime-purchase branch hide the button; otherwise
        // it keeps the visibility set in the layout. onResume repeats this check, so a purchase
        // made on the billing screen hides the button on return.
        if (AdsConstant.isSubScribe()) {
            btn_no_ads.setVisibility(View.GONE);
        } else if (AdsConstant.isLifeTimePurchase()) {
            btn_no_ads.setVisibility(View.GONE);
        }

        // The stored "Biometric" flag picks the icon tint: green when set, the normal text color
        // otherwise. onResume repeats this so a change made in BiometricActivity is reflected.
        if (SpUtil.getInstance().getBoolean("Biometric")){
            imgBiometric.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.ligth_green)));
        }else {
            imgBiometric.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.txt_color)));
        }

        // A non-empty stored "NewPassword" value means a password already exists, so the row reads
        // "change" instead of "create". The click handler below runs the same test to choose the
        // screen.
        if (!adsDetailSaved.getPwdStringSharedPreferences("NewPassword").equals("")) {
            txtCreatePassword.setText(getResources().getString(R.string.change_password));
        } else {
            txtCreatePassword.setText(getResources().getString(R.string.create_password));
        }

        // This is evaluated synchronously, while the consent update started in onCreate may still
        // be pending, so it uses whatever status ConsentInformation holds at this moment.
        if (isPrivacyOptionsRequired()){
            layout_gdpr_setting.setVisibility(View.VISIBLE);
        }else {
            layout_gdpr_setting.setVisibility(View.GONE);
        }

        layout_gdpr_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setReset();
            }
        });

        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_0",getClass().getSimpleName(),"setting_back_click");
                onBackPressed();
            }
        });

        layout_sync_and_backup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_0",getClass().getSimpleName(),"setting_backup_click");
                Intent intent = new Intent(getApplicationContext(), GoogleBackupActivity.class);
                startActivity(intent);
            }
        });


        btn_no_ads.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_1",getClass().getSimpleName(),"setting_pro_click");
                Intent intent = new Intent(getApplicationContext(), BillingProcessActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.purchase_fade_in, R.anim.purchase_fade_out);
            }
        });


        layout_2fa_guide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_2",getClass().getSimpleName(),"setting_guide_click");
                startActivity(new Intent(getApplicationContext(), TwoFactorAuthSocialActivity.class));
            }
        });

        layout_how_to_use.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_3",getClass().getSimpleName(),"setting_how_to_use_click");
                startActivity(new Intent(getApplicationContext(), AuthHelpCenterScreen.class));
            }
        });


        layout_language.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_4",getClass().getSimpleName(),"setting_language_click");
                startActivity(new Intent(getApplicationContext(), LanguageActivity.class));
            }
        });


        layout_share_with_friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_4",getClass().getSimpleName(),"setting_share_click");
                PlayStoreLinkGo.onClickShare(DisplaySettingActivity.this);
            }
        });


        layout_privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_5",getClass().getSimpleName(),"setting_privacy_click");
                PlayStoreLinkGo.onClickPrivacy(DisplaySettingActivity.this);
            }
        });


        layout_more_apps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_6",getClass().getSimpleName(),"setting_more_apps_click");
                PlayStoreLinkGo.onClickMoreApps(DisplaySettingActivity.this);
            }
        });


        layout_pwd_generate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication.getInstance().clickLogFirebaseEvent("Click_7",getClass().getSimpleName(),"setting_rate_click");
                Intent intent = new Intent(getApplicationContext(), PasswordManagerActivity.class);
                startActivity(intent);
            }
        });


        // The switch is set before its listener is attached, so restoring the saved state does not
        // trigger a write back.
        switch_allow_ss.setChecked(SharedPreferencesHelper.isScreenshotAllowed(this));

        switch_allow_ss.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The new choice is saved first, and then the window flag is reapplied so the
                // change takes effect on this screen immediately rather than on the next onCreate
                // or onResume.
                SharedPreferencesHelper.setScreenshotAllowed(DisplaySettingActivity.this, isChecked);
                AdsConstant.setScreenShotFlag(DisplaySettingActivity.this);
            }
        });

        layout_create_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked on every click instead of reusing the label decision, so a password
                // created since the screen opened leads to the change-password screen.
                if (!adsDetailSaved.getPwdStringSharedPreferences("NewPassword").equals("")) {
                    startActivity(new Intent(DisplaySettingActivity.this, ChangePasswordActivity.class));
                } else {
                    startActivity(new Intent(DisplaySettingActivity.this, CreatePasswordActivity.class));
                }
            }
        });

        layout_import_export.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DisplaySettingActivity.this, ImportExportActivity.class));
            }
        });

        layout_how_to_import.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), howToImportGoogleQrScreen.class));
            }
        });

        layout_biometric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), BiometricActivity.class);
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the purchase check from initData so that returning from the billing screen hides
        // the button.
        if (AdsConstant.isSubScribe()) {
            btn_no_ads.setVisibility(View.GONE);
        } else if (AdsConstant.isLifeTimePurchase()) {
            btn_no_ads.setVisibility(View.GONE);
        }
        // Reapplies the screenshot flag in case the setting was changed while another screen was
        // in front.
        AdsConstant.setScreenShotFlag(this);

        if (SpUtil.getInstance().getBoolean("Biometric")){
            imgBiometric.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.ligth_green)));
        }else {
            imgBiometric.setImageTintList(ColorStateList.valueOf(getResources().getColor(R.color.txt_color)));
        }

    }

    @Override
    public void onBackPressed() {
        // When LanguageActivity has recorded a selection, the token screen captured in onCreate is
        // recreated and the flag is cleared, so this happens once per selection.
        if (LanguageActivity.isLanguageSelected) {
            if (tokenGenerateActivity != null) {
                tokenGenerateActivity.recreate();
            }
            LanguageActivity.isLanguageSelected = false;
        }
        super.onBackPressed();
    }

    public static DisplaySettingActivity getInstance() {
        return instance;
    }

    /**
     * Shows the UMP privacy options form. An error is shown as a toast and logged as "code:
     * message". A successful dismissal closes this screen and starts SplashMainActivity in a new
     * task with the old task cleared and no transition animation.
     */
    public void  setReset(){

        UserMessagingPlatform.showPrivacyOptionsForm(
                DisplaySettingActivity.this,
                formError -> {
                    if (formError != null) {
                        Toast.makeText(this, formError.getMessage(), Toast.LENGTH_SHORT).show();
                        Log.w("TAG",
                                String.format(
                                        "%s: %s",
                                        formError.getErrorCode(),
                                        formError.getMessage()));
                    }else {
                        Intent intent = new Intent(this, SplashMainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                        // This screen is finished before the splash start; the clear-task flags
                        // then remove the remaining activities of the task.
                        finish();
                        startActivity(intent);
                    }
                });



    }

    /**
     * Fetches the consent information for this activity and requests an update with the
     * under-age-of-consent tag turned off. When the update succeeds, the consent form is loaded
     * and shown only if UMP reports that one is required. When it fails, the error code and
     * message are logged.
     */
    public void setDailogConsent(){

        consentInformation = UserMessagingPlatform.getConsentInformation(this);

        // Create a ConsentRequestParameters object.
        ConsentRequestParameters paramsmain = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation.requestConsentInfoUpdate(
                this,
                paramsmain,
                (ConsentInformation.OnConsentInfoUpdateSuccessListener) () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                        DisplaySettingActivity.this,
                        formError -> {
                            if (formError != null) {
                                consentInformation.canRequestAds();
                            }
                        }
                ),
                (ConsentInformation.OnConsentInfoUpdateFailureListener) formError -> {
                    Log.w("TAG",
                            String.format(
                                    "%s: %s",
                                    formError.getErrorCode(),
                                    formError.getMessage()));
                }
        );


    }

    /**
     * Returns true only when the current status is REQUIRED. UNKNOWN and NOT_REQUIRED both give
     * false, which hides the GDPR row.
     */
    public boolean isPrivacyOptionsRequired() {
        return consentInformation.getPrivacyOptionsRequirementStatus() ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED;
    }

}
