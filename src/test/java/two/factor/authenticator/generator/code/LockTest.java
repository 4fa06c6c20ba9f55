/*
 * Runs the password and biometric lock flows through real screens. Each test launches the app as
 * the launcher does (Launch.launch), goes from the main token screen to Settings, and turns a lock
 * on. It then launches again to see which screen the launcher route reaches and whether that
 * screen lets the user through. Robolectric keeps one list of started intents for all activities,
 * so tap and launch empty it first; the next intent read then belongs to that click. Biometric
 * availability is set on Robolectric's BiometricManager shadow, and prompt outcomes are injected
 * through ShadowBiometricPrompt.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import two.factor.authenticator.generator.code.Activity.BiometricActivity;
import two.factor.authenticator.generator.code.Activity.BiometricLoginActivity;
import two.factor.authenticator.generator.code.Activity.ChangePasswordActivity;
import two.factor.authenticator.generator.code.Activity.CreatePasswordActivity;
import two.factor.authenticator.generator.code.Activity.LoginPasswordActivity;
import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;

/** Jobs 15 and 16 and the lock routes of job 1: password and biometric lock, set up from Settings. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void pastTheIntroWithNotificationsAllowed() {
        // Both steps happen before any screen starts. The intro is skipped, and the app finds
        // notification permission already granted when it launches.
        SharedPreferencesHelper.setFirstTime(context, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private Activity launch() throws Exception {
        // Without this, startAndFollow could pick up an intent left over from an earlier launch in
        // the same test.
        forgetStartedScreens();
        return Launch.launch(5000);
    }

    /** Forgets the screens started so far (Robolectric keeps one list for all activities). */
    private void forgetStartedScreens() {
        // The empty body is intended: each call removes one recorded intent until none is left.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    /** Taps the view; returns the screen it started (started as the system would), or null. */
    private Activity tap(Activity screen, int id) throws Exception {
        forgetStartedScreens();
        screen.findViewById(id).performClick();
        // Idling lets work the click posts, including any startActivity, run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        // Null means the click started no screen, which the unlock tests use to show a rejected
        // password.
        return next == null ? null : Launch.start(next);
    }

    private void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private String error(Activity screen, int id) {
        // String.valueOf turns a missing error into "null", so a wrong expectation fails as an
        // unequal string rather than a NullPointerException.
        return String.valueOf(((EditText) screen.findViewById(id)).getError());
    }

    private Activity settings(Activity tokens) throws Exception {
        // Settings is reached only from the main token screen, so the caller must already be past
        // any lock.
        assertEquals(TokenGenerateActivity.class, tokens.getClass());
        return tap(tokens, R.id.setting_menu);
    }

    private Activity unlock(Activity login, String password) throws Exception {
        type(login, R.id.etEnterPassword, password);
        return tap(login, R.id.btnUnlockPassword);
    }

    private void biometricDevice(boolean able) {
        ((ShadowBiometricManager) Shadow.extract(context.getSystemService(BiometricManager.class))).setCanAuthenticate(able);
    }

    @Test
    public void passwordCreatedInSettingsLocksTheNextLaunch() throws Exception {
        // With no lock set, the first launch goes straight to the main screen.
        Activity create = tap(settings(launch()), R.id.layout_create_password);
        assertEquals(CreatePasswordActivity.class, create.getClass());

        // Five characters fail the 8-character minimum, reported on the first field.
        type(create, R.id.etEnterPassword, "short");
        type(create, R.id.etConfirmPassword, "short");
        tap(create, R.id.btnCreatePassword);
        assertEquals(context.getString(R.string.please_enter_more_than_8_character),
                error(create, R.id.etEnterPassword));
        // Long enough but unequal, so the error moves to the confirm field and the screen stays
        // open.
        type(create, R.id.etEnterPassword, "secret123");
        type(create, R.id.etConfirmPassword, "secret124");
        tap(create, R.id.btnCreatePassword);
        assertEquals(context.getString(R.string.password_does_not_match_please_try_again),
                error(create, R.id.etConfirmPassword));
        assertFalse(create.isFinishing());

        type(create, R.id.etConfirmPassword, "secret123");
        tap(create, R.id.btnCreatePassword);
        assertTrue(create.isFinishing());

        // With a password stored, the launcher route now ends on the login screen.
        Activity login = launch();
        assertEquals(LoginPasswordActivity.class, login.getClass());
        // A wrong password starts nothing and leaves its error on the field.
        assertNull(unlock(login, "secret124"));
        assertEquals(context.getString(R.string.the_password_you_entered_is_wrong_please_try_again),
                error(login, R.id.etEnterPassword));
        assertFalse(login.isFinishing());
        assertEquals(TokenGenerateActivity.class, unlock(login, "secret123").getClass());
        assertTrue(login.isFinishing());
    }

    @Test
    public void changePasswordNeedsTheOldOneAndThenTheNewOneUnlocks() throws Exception {
        // The password is written straight to preferences under "NewPassword", so the first launch
        // already asks for it.
        new AdsDetailSaved(context).savedStringSharedPreferences("NewPassword", "oldpass11");
        Activity settings = settings(unlock(launch(), "oldpass11"));
        // When a password exists, the settings item reads Change password and opens
        // ChangePasswordActivity.
        assertEquals(context.getString(R.string.change_password), ((TextView) settings.findViewById(R.id.txtCreatePassword)).getText().toString());
        Activity change = tap(settings, R.id.layout_create_password);
        assertEquals(ChangePasswordActivity.class, change.getClass());

        // The new and confirm fields match; only the old password is wrong, so that is the one
        // error shown.
        type(change, R.id.etOldPassword, "wrongpass");
        type(change, R.id.etNewEnterPassword, "newpass22");
        type(change, R.id.etConfirmPassword, "newpass22");
        tap(change, R.id.btnUpdatePassword);
        assertEquals(context.getString(R.string.invalid_current_password),
                error(change, R.id.etOldPassword));
        assertFalse(change.isFinishing());

        type(change, R.id.etOldPassword, "oldpass11");
        tap(change, R.id.btnUpdatePassword);
        assertTrue(change.isFinishing());

        Activity login = launch();
        // After the change, the old password no longer unlocks.
        assertNull(unlock(login, "oldpass11"));
        assertEquals(TokenGenerateActivity.class, unlock(login, "newpass22").getClass());
    }

    @Test
    public void biometricTurnedOnOnAnAbleDeviceLocksTheNextLaunch() throws Exception {
        // The BiometricManager shadow reports that the device can authenticate, so turning
        // biometrics on is allowed.
        biometricDevice(true);
        Activity biometric = tap(settings(launch()), R.id.layout_biometric);
        assertEquals(BiometricActivity.class, biometric.getClass());
        tap(biometric, R.id.allow_biometric);
        assertTrue(SpUtil.getInstance().getBoolean("Biometric"));

        Activity login = launch();
        assertEquals(BiometricLoginActivity.class, login.getClass());
        // A failed prompt result starts no screen and keeps the login open.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE, "error");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());

        // Retry starts no screen of its own; it opens a new prompt session, which the next line
        // completes successfully.
        assertNull(tap(login, R.id.retry_biometric));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();
        // A successful prompt sends the user to the main screen and finishes the biometric login.
        assertEquals(TokenGenerateActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void deviceWithoutBiometricsLeavesTheLockOffAndSaysWhy() throws Exception {
        // With biometrics unavailable, the switch stays off and a toast gives the reason. The next
        // launch then skips any lock.
        biometricDevice(false);
        Activity biometric = tap(settings(launch()), R.id.layout_biometric);
        tap(biometric, R.id.allow_biometric);
        assertFalse(SpUtil.getInstance().getBoolean("Biometric"));
        assertEquals(context.getString(R.string.message_no_hardware_available), ShadowToast.getTextOfLatestToast());
        assertEquals(TokenGenerateActivity.class, launch().getClass());
    }
}
