/*
 * Builds one BiometricPrompt bound to this activity, with its callbacks delivered on the main
 * thread, and shows it as soon as the screen is created. On success it opens TokenGenerateActivity
 * and finishes, so Back does not return to this screen. Only success is overridden, so errors,
 * cancels and failed attempts keep the default no-op, and the retry button is the way to call
 * authenticate again.
 */
package two.factor.authenticator.generator.code.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.R;

/**
 * Lock screen at start when "Biometric" is on. A successful biometric prompt opens the token
 * screen; after an error or cancel the screen stays and retry shows the prompt again.
 */
public class BiometricLoginActivity extends AppCompatActivity {

    Button retry_biometric;
    BiometricPrompt biometricPrompt;
    BiometricPrompt.PromptInfo promptInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AdsConstant.setLanguage(this);
        super.onCreate(savedInstanceState);
        AdsConstant.setScreenShotFlag(this);
        setContentView(R.layout.activity_biometric_login_screen);

        retry_biometric = findViewById(R.id.retry_biometric);

        // The prompt is created in onCreate, before the activity is started, which BiometricPrompt
        // requires because its result handling is registered with the activity.
        biometricPrompt = new BiometricPrompt(this, ContextCompat.getMainExecutor(this), new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
                startActivity(new Intent(BiometricLoginActivity.this, TokenGenerateActivity.class));
                finish();
            }
        });
        // A negative button text is required when device credentials are not allowed, and build
        // would throw without it. Tapping it ends as an authentication error, which this callback
        // ignores.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.prompt_info_title))
                .setNegativeButtonText(getString(R.string.cancel))
                .build();

        retry_biometric.setOnClickListener(view -> biometricPrompt.authenticate(promptInfo));
        // The first prompt opens right away; the retry button reuses the same prompt and prompt
        // info.
        biometricPrompt.authenticate(promptInfo);
    }
}
