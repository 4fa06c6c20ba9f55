/*
 * Collects a token's website, user, secret, type, algorithm, period or counter and icon in a form,
 * then turns them into an otpauth URI posted on the application bus as a TokenCodeEvent. onCreate
 * first finds the views and, when an "EditToken" extra is present, fills the form from it; only
 * after that does initData attach the listeners, so edit values are set before the type listener
 * exists. The chosen icon name travels through the "iconName" shared preference. Edit mode and the
 * icon sheet write it, the save handler reads it into the URI, and both save and back reset it to
 * "no". The Google Drive sign-in callbacks from the base class either keep a repository or log the
 * failure.
 */
package two.factor.authenticator.generator.code.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.api.ApiException;
import com.google.api.services.drive.Drive;

import java.util.Locale;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.BackupRestore.GoogleBackupActivity;
import two.factor.authenticator.generator.code.BackupRestore.google.GoogleDriveActivity;
import two.factor.authenticator.generator.code.BackupRestore.google.GoogleDriveApiDataRepository;
import two.factor.authenticator.generator.code.BottomSheet.ImageIconBottomSheetDialog;
import two.factor.authenticator.generator.code.Interface.MainTokenType;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.ModelClass.ImageModel;
import two.factor.authenticator.generator.code.R;
import two.factor.authenticator.generator.code.Utils.PasswordTransformationMethod;
import two.factor.authenticator.generator.code.Utils.TextSpinnerAdapter;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;

public class AddManualTokenActivity extends GoogleDriveActivity {
    FrameLayout ad_frame_layout;
    EditText et_user_name, et_website_name, et_secret_key, et_token_refresh_time;
    Spinner spinner_token_type, spinner_algorithm;
    RelativeLayout layoutIcon;

    ImageView imgSaveToken;

    ImageView toolbar_back;
    ImageView service_image;


    /**
     * Intent that started this screen; it is set to null once the form is saved or left.
     */
    Intent intentToken;
    /**
     * True only when the intent carried an "EditToken" extra; it decides whether the saved event
     * carries that token's database id.
     */
    boolean isTokenEdit;
    /**
     * issuerExtName stays null for a new token, so the issuer in the URI path then comes from the
     * website field. iconName mirrors the last icon picked from the sheet.
     */
    String iconName, issuerExtName;
    // An edit keeps the token's digits; a new token has 6.
    int digits = 6;
    TextView text_second, token_refresh;

    /**
     * Null until Drive sign-in succeeds.
     */
    GoogleDriveApiDataRepository repository;

    GoogleBackupActivity googleBackupActivity;
    AdsDetailSaved adMobDataGet;

    private ImageIconBottomSheetDialog imageIconBottomSheetDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, ahead of any view inflation.
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);

        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_add_manual_token);
        googleBackupActivity = new GoogleBackupActivity();
        adMobDataGet = new AdsDetailSaved(getApplicationContext());
        MainApplication.getInstance().LogFirebaseEvent("10", getClass().getSimpleName());
        // Views must be found, and edit mode filled, before initData attaches listeners to them.
        initFindViewById();

        initData();

        // A failure while loading the banner through the shared ads object is printed, and the
        // screen still opens.
        try {
            TokenGenerateActivity.admobAdsClass.loadBanner(this, ad_frame_layout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initFindViewById() {
        ad_frame_layout = findViewById(R.id.ad_frame_layout);
        spinner_token_type = findViewById(R.id.spinner_token_type);
        toolbar_back = findViewById(R.id.toolbar_back);
        imgSaveToken = findViewById(R.id.imgSaveToken);
        spinner_algorithm = findViewById(R.id.spinner_algorithm);
        et_website_name = findViewById(R.id.et_website_name);
        et_user_name = findViewById(R.id.et_user_name);
        et_secret_key = findViewById(R.id.et_secret_key);
        et_token_refresh_time = findViewById(R.id.et_token_refresh_time);
        text_second = findViewById(R.id.text_second);
        token_refresh = findViewById(R.id.token_refresh);
        layoutIcon = findViewById(R.id.layoutIcon);
        service_image = findViewById(R.id.service_image);
        // The sheet is created here because initData registers its pick callback on it.
        // setCancelable(false) stops back or an outside touch from dismissing it.
        imageIconBottomSheetDialog = new ImageIconBottomSheetDialog();
        imageIconBottomSheetDialog.setCancelable(false);
        // Set before edit mode selects; its setSelection(pos, false) applies at once, so the type
        // listener that initData adds does not fire and reset the period.
        spinner_token_type.setAdapter(new TextSpinnerAdapter(spinner_token_type.getContext(), R.array.token_types));
        spinner_algorithm.setAdapter(new TextSpinnerAdapter(spinner_algorithm.getContext(), R.array.token_algorithms));
        intentToken = getIntent();
        // The presence of the extra, not its value, decides edit mode; callMethodEditToken still
        // tolerates a null token.
        if (intentToken.hasExtra("EditToken")) {
            isTokenEdit = true;
            callMethodEditToken();
        } else {
            isTokenEdit = false;
        }

    }

    private void callMethodEditToken() {
        Token token = intentToken.getParcelableExtra("EditToken");
        if (token != null) {
            String[] algorithms = getResources().getStringArray(R.array.token_algorithms);
            // The secret cannot be changed in edit mode; it is also masked and greyed below.
            et_secret_key.setEnabled(false);
            // When mIssuerInt is set, the field shows mIssuerInt but issuerExtName keeps
            // mIssuerExt. That kept value becomes the issuer in the saved URI.
            if (token.mIssuerInt != null) {
                issuerExtName = token.mIssuerExt;
                et_website_name.setText(token.mIssuerInt);
            } else {
                issuerExtName = token.getIssuer();
                et_website_name.setText(token.getIssuer());
            }
            // The icon name is resolved to a drawable id by name. The same name is stored in the
            // preference, so saving without picking a new icon keeps it.
            int res = getResources().getIdentifier(token.getStrIcon(), "drawable", getPackageName());
            service_image.setImageResource(res);
            adMobDataGet.savedStringSharedPreferences("iconName", token.getStrIcon());
            et_user_name.setText(token.getLabel());
            et_secret_key.setText(token.getSecret());
            spinner_token_type.setSelection((token.getType() == MainTokenType.TOTP) ? 0 : 1, false);
            // The field holds the period of a TOTP token and the counter of a HOTP token.
            et_token_refresh_time.setText(String.valueOf(token.getType() == MainTokenType.TOTP ? token.getIntervalSec() : token.getCounter()));
            digits = token.getDigits();
            et_secret_key.setTransformationMethod(new PasswordTransformationMethod());
            et_secret_key.setTextColor(getResources().getColor(R.color.grey_font));
            // Matches the token's algorithm case-insensitively against the spinner's array; with
            // no match, the spinner keeps its current entry.
            for (int i = 0; i < algorithms.length; i++) {
                if (algorithms[i].equalsIgnoreCase(token.getAlgorithm())) {
                    spinner_algorithm.setSelection(i);
                    break;
                }
            }
        }

    }

    private void initData() {

        toolbar_back.setOnClickListener(view -> onBackPressed());
        spinner_token_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The view can be null, so the colour is only set when one is given.
                if (view != null) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.white));
                }

                // Position 0 is TOTP. Both branches overwrite the field with 30, so switching type
                // discards a period or counter typed earlier.
                if (position == 0) {
                    token_refresh.setText(R.string.interval);
                    et_token_refresh_time.setText("30");
                    text_second.setText("Seconds");
                } else {
                    token_refresh.setText(R.string.counter);
                    et_token_refresh_time.setText("30");
                    text_second.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner_algorithm.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null) {
                    ((TextView) view).setTextColor(getResources().getColor(R.color.white));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        imgSaveToken.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving needs a non-empty website, a secret of at least 8 characters and a
                // non-empty time, and a TOTP interval must then be at least 30.
                if ((et_website_name.getText().length() > 0) && (et_secret_key.getText().length() >= 8) && (!et_token_refresh_time.getText().toString().equals(""))) {
                    // Item id 0 means TOTP; any other type skips the 30-second floor, so a HOTP
                    // counter of 0 passes. Example: TOTP with "15" fails here and sets the time
                    // error.
                    if (spinner_token_type.getSelectedItemId() != 0 || Integer.parseInt(et_token_refresh_time.getText().toString()) >= 30) {
                        // Every value is URI-encoded so that spaces or colons in a name do not
                        // split the URI; for example, "My Site" becomes My%20Site.
                        String label = Uri.encode(et_website_name.getText().toString());
                        // The issuer in the path uses the kept issuerExtName in edit mode. The
                        // issuer query parameter below always gets the website field, as label.
                        String issuer = issuerExtName != null ? Uri.encode(issuerExtName) : Uri.encode(et_website_name.getText().toString());
                        String user = Uri.encode(et_user_name.getText().toString());
                        String secret = Uri.encode(et_secret_key.getText().toString());
                        String type = spinner_token_type.getSelectedItemId() == 0 ? "totp" : "hotp";
                        // The text is lower-cased with Locale.US so that locale case rules cannot
                        // alter the algorithm name.
                        String algorithm = spinner_algorithm.getSelectedItem().toString().toLowerCase(Locale.US);
                        int token_time = Integer.parseInt(et_token_refresh_time.getText().toString());
                        String url = String.format(Locale.US, "otpauth://%s/%s:%s?secret=%s&icon=%s&algorithm=%s&digits=%d&issuer=%s",
                                type, issuer, user, secret, adMobDataGet.getStringSharedPreferences("iconName"), algorithm, digits, label);
                        // The same number becomes period for TOTP and counter for HOTP.
                        url += (type.equals("totp")) ? String.format(Locale.US, "&period=%d", token_time) : String.format(Locale.US, "&counter=%d", token_time);
                        // An edit re-reads the extra to attach the token's database id; a new
                        // token's event carries only the URL.
                        if (isTokenEdit) {
                            MainApplication.getBus().post(new TokenCodeEvent(url, ((Token) intentToken.getParcelableExtra("EditToken")).getDatabaseId()));
                        } else {
                            MainApplication.getBus().post(new TokenCodeEvent(url));
                        }

                        // Cleared before finish, the same as in onBackPressed.
                        intentToken = null;
                        adMobDataGet.savedStringSharedPreferences("iconName", "no");
                        finish();
                        MainApplication.getInstance().clickLogFirebaseEvent("Click_1", getClass().getSimpleName(), "click_save_token");
                    } else {
                        et_token_refresh_time.setError("Please enter token time 30 second or more than 30 seconds.");
                    }
                } else {
                    // Reports only the first failing check, in this order: website, empty time,
                    // TOTP time below 30, empty secret, short secret, long secret. Example:
                    // website "X", time "30" and secret "abc" pass the first four checks and get
                    // the short-secret error.
                    if (et_website_name.getText().length() == 0) {
                        et_website_name.setError("Please Enter Your Website Name.");
                    } else if (et_token_refresh_time.getText().toString().equals("")) {
                        et_token_refresh_time.setError("Please enter token time 30 second or more than 30 seconds.");
                    } else if (spinner_token_type.getSelectedItemId() == 0 && Integer.parseInt(et_token_refresh_time.getText().toString()) < 30) {
                        et_token_refresh_time.setError("Please enter token time 30 second or more than 30 seconds.");
                    } else if (et_secret_key.getText().length() == 0) {
                        et_secret_key.setError("Please Enter Your Secret Key.");
                    } else if (et_secret_key.getText().length() < 8) {
                        et_secret_key.setError("Secret key Must be grater than 8 character.");
                    } else if (et_secret_key.getText().length() > 200) {
                        et_secret_key.setError("Secret key Must be less than 200 character.");
                    }

                }
            }
        });
        layoutIcon.setOnClickListener(v -> {
            // The visibility check stops a second tap from showing the sheet again while it is
            // already up.
            if (!imageIconBottomSheetDialog.isVisible()) {
                imageIconBottomSheetDialog.show(getSupportFragmentManager(), "IconImage");
            }
        });
        imageIconBottomSheetDialog.ClickIt(new ImageIconBottomSheetDialog.RecyclerOnclick() {
            @Override
            public void ClickGuide(ImageModel imageModel) {
                // A pick replaces the preference value, so the next save uses this icon.
                iconName = imageModel.getImageName();
                adMobDataGet.savedStringSharedPreferences("iconName", iconName);
                int res = getResources().getIdentifier(imageModel.getImageName(), "drawable", getPackageName());
                service_image.setImageResource(res);
            }
        });

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        intentToken = null;
        // As on save, so the next form does not inherit this icon.
        adMobDataGet.savedStringSharedPreferences("iconName", "no");
    }

    @Override
    protected void onGoogleDriveSignedInSuccess(Drive driveService) {
        Log.e("TAG=====", "onGoogleDriveSignedInSuccess: " + driveService.toString());

        // Keeps a repository wrapping the signed-in Drive service.
        repository = new GoogleDriveApiDataRepository(driveService);
    }

    @Override
    protected void onGoogleDriveSignedInFailed(ApiException e) {
        Log.e("LOG_TAG", "error google drive sign in", e);
    }
}
