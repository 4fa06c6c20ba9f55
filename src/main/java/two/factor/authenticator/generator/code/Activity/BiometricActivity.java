/*
 * Screen with two buttons that write the boolean "Biometric" through SpUtil. Allow asks
 * BiometricManager whether weak-class biometrics can authenticate right now. On success it saves
 * true and closes the screen; for any other status it saves false and shows a toast for that
 * status. Disable saves false and closes the screen.
 */
package two.factor.authenticator.generator.code.Activity;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricManager;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.R;

/**
 * Turns the biometric lock ("Biometric") on and off. It is turned on only when the device can
 * authenticate; otherwise the reason is shown and it stays off.
 */
public class BiometricActivity extends AppCompatActivity {

    Button allow_biometric, disable_biometric;
    ImageView toolbar_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setLanguage runs before super.onCreate, so it takes effect before any view of this
        // activity is built.
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_biometric_screen);

        allow_biometric = findViewById(R.id.allow_biometric);
        disable_biometric = findViewById(R.id.disable_biometric);
        toolbar_back = findViewById(R.id.toolbar_back);

        toolbar_back.setOnClickListener(view -> onBackPressed());
        allow_biometric.setOnClickListener(view -> {
            int message;
            // The answer is read on every tap, not cached, so enrolling biometrics and tapping
            // again can succeed. BIOMETRIC_WEAK also accepts strong biometrics, but a device
            // credential alone does not count.
            switch (BiometricManager.from(this).canAuthenticate(BiometricManager.Authenticators.BIOMETRIC_WEAK)) {
                case BiometricManager.BIOMETRIC_SUCCESS:
                    SpUtil.getInstance().putBoolean("Biometric", true);
                    finish();
                    return;
                case BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE:
                    message = R.string.message_no_hardware_available;
                    break;
                case BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED:
                    message = R.string.message_no_enrolled_biometrics;
                    break;
                case BiometricManager.BIOMETRIC_ERROR_SECURITY_UPDATE_REQUIRED:
                    message = R.string.message_error_security_update_required;
                    break;
                case BiometricManager.BIOMETRIC_ERROR_UNSUPPORTED:
                    message = R.string.message_no_support_biometrics;
                    break;
                // Statuses not listed above, such as an unknown status, fall back to this generic
                // message.
                default:
                    message = R.string.your_device_isn_t_enchanted_with_the_mystical_powers_of_biometrics;
                    break;
            }
            // A failed check also stores false, so a true saved earlier is cleared rather than
            // kept.
            SpUtil.getInstance().putBoolean("Biometric", false);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        });
        disable_biometric.setOnClickListener(view -> {
            SpUtil.getInstance().putBoolean("Biometric", false);
            finish();
        });
    }
}
