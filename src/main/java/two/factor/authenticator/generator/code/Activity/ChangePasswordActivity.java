/*
 * Checks the three fields in a fixed order and reports only the first problem: the current
 * password differs from the stored one, the new one is shorter than 8 characters, or the
 * confirmation differs. Only when all three checks pass is the new password written over
 * "NewPassword" through AdsDetailSaved and the screen closed.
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
 * Changes the app password. The current password must match the stored "NewPassword"; the new
 * one follows the same rules as on creation.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    EditText etOldPassword, etNewEnterPassword, etConfirmPassword;
    Button btnUpdatePassword;
    ImageView toolbar_back;
    AdsDetailSaved adsDetailSaved;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_chnage_password);
        // Built on the application context, so it does not keep a reference to this activity.
        adsDetailSaved = new AdsDetailSaved(getApplicationContext());

        etOldPassword = findViewById(R.id.etOldPassword);
        etNewEnterPassword = findViewById(R.id.etNewEnterPassword);
        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        btnUpdatePassword = findViewById(R.id.btnUpdatePassword);
        toolbar_back = findViewById(R.id.toolbar_back);

        toolbar_back.setOnClickListener(view -> onBackPressed());
        btnUpdatePassword.setOnClickListener(view -> {
            String oldPassword = etOldPassword.getText().toString();
            String newPassword = etNewEnterPassword.getText().toString();
            String confirmPassword = etConfirmPassword.getText().toString();
            // Plain text equality against the stored value, so case and trailing spaces count.
            if (!oldPassword.equals(adsDetailSaved.getPwdStringSharedPreferences("NewPassword"))) {
                etOldPassword.setError(getString(R.string.invalid_current_password));
            } else if (newPassword.length() < 8) {
                etNewEnterPassword.setError(getString(R.string.please_enter_more_than_8_character));
            } else if (!newPassword.equals(confirmPassword)) {
                // The confirmation is only compared once the length check has passed, so at most
                // one field shows an error per tap.
                etConfirmPassword.setError(getString(R.string.password_does_not_match_please_try_again));
            } else {
                // The stored value is replaced with no further prompt, and finishing returns to
                // the screen that opened this one.
                adsDetailSaved.savedStringSharedPreferences("NewPassword", newPassword);
                finish();
            }
        });
    }
}
