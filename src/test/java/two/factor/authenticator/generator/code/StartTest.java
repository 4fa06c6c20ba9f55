package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import two.factor.authenticator.generator.code.Activity.IntroActivity;
import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;

/** Job 1: the launcher's route and the main screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private Activity launch() throws Exception {
        return Launch.startAndFollow(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 5000);
    }

    @Test
    public void firstLaunchShowsTheIntro() throws Exception {
        assertEquals(IntroActivity.class, launch().getClass());
    }

    @Test
    public void launchAfterTheIntroShowsTheEmptyTokenScreenAndItsAddKeyDialog() throws Exception {
        SharedPreferencesHelper.setFirstTime(context, false);
        Activity screen = launch();
        assertEquals(TokenGenerateActivity.class, screen.getClass());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_no_token_item).getVisibility());

        screen.findViewById(R.id.btn_generate_new_key).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog.findViewById(R.id.btn_dailog_scan_qr));
    }
}
