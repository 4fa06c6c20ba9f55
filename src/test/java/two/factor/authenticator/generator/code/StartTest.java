/*
 * Checks under Robolectric that, with the first-run flag already cleared, launching ends on the
 * token screen with its empty-list layout visible. It also checks that the add-key button opens a
 * dialog offering QR scanning. The flag is written before the launch, so that launch reads it.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;

/** Job 1: the launcher's route and the main screen it reaches (the first launch's intro: SettingsTest). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void launchAfterTheIntroShowsTheEmptyTokenScreenAndItsAddKeyDialog() throws Exception {
        SharedPreferencesHelper.setFirstTime(context, false);
        Activity screen = Launch.launch(5000);
        assertEquals(TokenGenerateActivity.class, screen.getClass());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_token_item).getVisibility());

        screen.findViewById(R.id.btn_generate_new_key).performClick();
        // The click shows its dialog through posted work, so the paused main looper is drained
        // before the latest dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Finding the scan-QR button shows that the latest dialog is the add-key one and not some
        // earlier dialog.
        assertNotNull(dialog.findViewById(R.id.btn_dailog_scan_qr));
    }
}
