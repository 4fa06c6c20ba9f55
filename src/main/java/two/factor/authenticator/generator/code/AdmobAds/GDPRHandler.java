/*
 * Runs the User Messaging Platform consent check for SplashMainActivity and then hands control
 * back to it. The constructor starts the check at once: a consent-info update, then loading the
 * form if one is available, then showing it while consent is REQUIRED. Most branches record that
 * the first run is over and call LoadMethodScreen. A failed info update instead sets
 * SplashMainActivity.AdsClose and calls startMainActivity.
 */
package two.factor.authenticator.generator.code.AdmobAds;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import two.factor.authenticator.generator.code.Activity.SplashMainActivity;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;

public class GDPRHandler {

    ConsentInformation consentInformation;

    ConsentRequestParameters params;

    SplashMainActivity activity;

    /**
     * The check starts in the constructor, so creating the handler is enough to begin the flow,
     * and callbacks can reach the activity later.
     */
    public GDPRHandler(SplashMainActivity activity) {
        this.activity = activity;
        consentFormLoading();
    }

    public void consentFormLoading() {
        // The request marks the user as not under the age of consent.
        params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // With no form to show, the splash moves on straight away and records that
                        // the first run is done.
                        if (consentInformation.isConsentFormAvailable()) {
                            loadForm();
                            Log.e("GDPR", "onConsentInfoUpdateSuccess: =====");
                        } else {
                            SharedPreferencesHelper.setFirstTime(activity, false);
                            activity.LoadMethodScreen();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        Log.e("TAG", "onConsentInfoUpdateFailure: " + formError.getMessage());
                        // If the info update fails, ads are flagged as closed and the splash goes
                        // to the main activity without clearing the first-time flag.
                        SplashMainActivity.AdsClose = true;
                        activity.startMainActivity();
                    }
                });
    }


    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                activity,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // The form is shown only when the status is REQUIRED. Any other status
                        // skips it and moves on.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            consentForm.show(
                                    activity,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Only OBTAINED advances from here. Any other status
                                            // reloads the form, which keeps reappearing while it
                                            // stays REQUIRED.
                                            if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                                                SharedPreferencesHelper.setFirstTime(activity, false);
                                                activity.LoadMethodScreen();
                                            } else {
                                                loadForm();
                                            }
                                        }
                                    }
                            );
                        } else {
                            // Consent is not required here, so the flow continues exactly as it
                            // does after consent is obtained.
                            SharedPreferencesHelper.setFirstTime(activity, false);
                            activity.LoadMethodScreen();
                            Log.e("GDPR", "onConsentFormDismissed: =====");
                        }
                    }
                },

                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        Log.e("GDPR", "onConsentFormLoadFailure: =====");
                        // If the form fails to load, the flow still continues to LoadMethodScreen,
                        // but the first-time flag is not cleared on this path.
                        activity.LoadMethodScreen();
                    }
                }
        );
    }
}
