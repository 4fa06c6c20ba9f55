/*
 * Compares the typed text with the value read through AdsDetailSaved under the key "NewPassword".
 * A match replaces this screen with TokenGenerateActivity. Anything else marks the field with an
 * error and keeps the user here.
 */
package two.factor.authenticator.generator.code.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.R;

/**
 * Lock screen at start when a password is stored. Only the stored "NewPassword" opens the token
 * screen.
 */
public class LoginPasswordActivity extends AppCompatActivity {

    EditText etEnterPassword;
    Button btnUnlockPassword;
    AdsDetailSaved adsDetailSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_login_password);
        adsDetailSaved = new AdsDetailSaved(getApplicationContext());

        etEnterPassword = findViewById(R.id.etEnterPassword);
        btnUnlockPassword = findViewById(R.id.btnUnlockPassword);

        btnUnlockPassword.setOnClickListener(view -> {
            // The match is exact and case-sensitive, with no trimming, so "abc " does not equal a
            // stored "abc".
            if (etEnterPassword.getText().toString().equals(adsDetailSaved.getPwdStringSharedPreferences("NewPassword"))) {
                startActivity(new Intent(LoginPasswordActivity.this, TokenGenerateActivity.class));
                // Finishing stops Back from returning to the lock screen.
                finish();
            } else {
                etEnterPassword.setError(getString(R.string.the_password_you_entered_is_wrong_please_try_again));
            }
        });
    }
}
