/*
 * Validates two fields in order, length first and then match, and sets the error on the field at
 * fault. On success it saves the password through AdsDetailSaved and finishes. Nothing here checks
 * whether a password is already stored, so a successful save replaces any earlier value.
 */
package two.factor.authenticator.generator.code.Activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.R;

/**
 * Creates the app password. A password of at least 8 characters, entered twice alike, is stored
 * under "NewPassword"; otherwise the field shows why and nothing is stored.
 */
public class CreatePasswordActivity extends AppCompatActivity {

    EditText etEnterPassword, etConfirmPassword;
    Button btnCreatePassword;
    ImageView toolbar_back;
    AdsDetailSaved adsDetailSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_create_password);
        adsDetailSaved = new AdsDetailSaved(getApplicationContext());

        etEnterPassword = findViewById(R.id.etEnterPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        btnCreatePassword = findViewById(R.id.btnCreatePassword);
        toolbar_back = findViewById(R.id.toolbar_back);

        toolbar_back.setOnClickListener(view -> onBackPressed());
        btnCreatePassword.setOnClickListener(view -> {
            String password = etEnterPassword.getText().toString();
            String confirmPassword = etConfirmPassword.getText().toString();
            // Counted in chars: "abcdefg" (7) is refused and "abcdefgh" (8) is accepted.
            if (password.length() < 8) {
                etEnterPassword.setError(getString(R.string.please_enter_more_than_8_character));
            } else if (!password.equals(confirmPassword)) {
                etConfirmPassword.setError(getString(R.string.password_does_not_match_please_try_again));
            } else {
                // The password is saved as typed, and the same key is what ChangePasswordActivity
                // compares against.
                adsDetailSaved.savedStringSharedPreferences("NewPassword", password);
                finish();
            }
        });
    }
}
