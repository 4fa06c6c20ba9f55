/*
 * Drives the intro, settings, language, exit, guide, help and rating screens under Robolectric,
 * with no backend. A test launches the app with launch(), or with main() to skip the intro, then
 * clicks views. It runs the main looper after each click so posted work completes. Robolectric
 * only records the intents that clicks start, so open() starts each recorded screen by hand
 * through Launch. Static choices made on the language and list screens survive a test, so
 * forgetTheLanguageChoice resets them afterwards.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import two.factor.authenticator.generator.code.Activity.BillingProcessActivity;
import two.factor.authenticator.generator.code.Activity.BiometricActivity;
import two.factor.authenticator.generator.code.Activity.CreatePasswordActivity;
import two.factor.authenticator.generator.code.Activity.DisplaySettingActivity;
import two.factor.authenticator.generator.code.Activity.ExitScreenActivity;
import two.factor.authenticator.generator.code.Activity.ImportExportActivity;
import two.factor.authenticator.generator.code.Activity.IntroActivity;
import two.factor.authenticator.generator.code.Activity.LanguageActivity;
import two.factor.authenticator.generator.code.Activity.PasswordManagerActivity;
import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.Activity.howToImportGoogleQrScreen;
import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.BackupRestore.GoogleBackupActivity;
import two.factor.authenticator.generator.code.FAQHelp.AuthFAQAnsScreen;
import two.factor.authenticator.generator.code.FAQHelp.AuthHelpCenterScreen;
import two.factor.authenticator.generator.code.Fragment.TokenGenerateFragment;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;
import two.factor.authenticator.generator.code.guideAuthenticator.Activity.TwoFactorAuthSocialActivity;

/** Jobs 2, 19, 20, 23 to 25, 27 and 28: intro, settings rows, screenshots, language, exit, guide, help, rating. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void forgetTheLanguageChoice() {
        // Static choice of the language screen, and the search flag that a recreated list's search box sets;
        // they outlive the test like they outlive a screen.
        LanguageActivity.LanguageSelectPos = 0;
        LanguageActivity.isLanguageSelected = false;
        TokenGenerateFragment.isSearch = false;
    }

    private Activity launch() throws Exception {
        // Launch timeout for these screens; no network call has to be waited for here.
        return Launch.launch(5000);
    }

    private Activity main() throws Exception {
        // Marks the intro as seen so the launch reaches the token list.
        SharedPreferencesHelper.setFirstTime(context, false);
        return launch();
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Running the looper lets work that the click posted finish before the test checks its
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the view and starts the screen it asked for. */
    private static Activity open(Activity screen, int id) throws Exception {
        click(screen, id);
        // getNextStartedActivity removes the recorded intent, so each open consumes exactly one
        // started screen.
        return Launch.start(shadowOf(screen).getNextStartedActivity());
    }

    private static View row(Activity screen, int recyclerId, int position) {
        RecyclerView list = screen.findViewById(recyclerId);
        // Measures the list exactly at 1080 × 1920 and lays it out so the adapter binds its
        // visible rows. Without layout, findViewHolderForAdapterPosition finds no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static boolean secure(Activity screen) {
        // True when FLAG_SECURE is set in the window's flags.
        return (screen.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    @Test
    public void introEndOpensTheListAndTheNextLaunchSkipsIt() throws Exception {
        Activity intro = launch();
        assertEquals(IntroActivity.class, intro.getClass());
        // The first four clicks page through the intro and start nothing; the fifth opens the
        // token list.
        for (int page = 0; page < 4; page++) click(intro, R.id.nextBtn);
        assertNull(shadowOf(intro).getNextStartedActivity());
        click(intro, R.id.nextBtn);
        assertEquals(TokenGenerateActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        // The intro finishes itself after starting the list.
        assertTrue(intro.isFinishing());
        // The second launch goes straight to the list because finishing the intro marked it as
        // seen.
        assertEquals(TokenGenerateActivity.class, launch().getClass());
    }

    @Test
    public void everySettingsRowStartsItsScreen() throws Exception {
        Activity settings = open(main(), R.id.setting_menu);
        assertEquals(DisplaySettingActivity.class, settings.getClass());
        // The GDPR row is hidden.
        assertEquals(View.GONE, settings.findViewById(R.id.layout_gdpr_setting).getVisibility());
        Object[][] rows = {
                {R.id.btn_no_ads, BillingProcessActivity.class}, {R.id.layout_sync_and_backup, GoogleBackupActivity.class},
                {R.id.layout_2fa_guide, TwoFactorAuthSocialActivity.class}, {R.id.layout_how_to_use, AuthHelpCenterScreen.class},
                {R.id.layout_language, LanguageActivity.class}, {R.id.layout_pwd_generate, PasswordManagerActivity.class},
                {R.id.layout_create_password, CreatePasswordActivity.class}, {R.id.layout_import_export, ImportExportActivity.class},
                {R.id.layout_how_to_import, howToImportGoogleQrScreen.class}, {R.id.layout_biometric, BiometricActivity.class}};
        // Each row is clicked on the same settings screen, and its started intent must name the
        // expected activity.
        for (Object[] row : rows) assertEquals(row[1], open(settings, (int) row[0]).getClass());

        Activity premium = open(settings, R.id.btn_no_ads);
        TextView terms = premium.findViewById(R.id.tv_privacy);
        ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class)[0].onClick(terms);
        assertEquals(context.getString(R.string.terms_of_use_url), shadowOf(premium).getNextStartedActivity().getDataString());

        click(settings, R.id.layout_share_with_friend);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Sharing is wrapped in a chooser; the wrapped intent's text must contain this app's store
        // id.
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("id=" + context.getPackageName()));
        click(settings, R.id.layout_privacy_policy);
        assertEquals(context.getString(R.string.privacy_url), shadowOf(settings).getNextStartedActivity().getDataString());
        click(settings, R.id.layout_more_apps);
        assertEquals(AdsConstant.MORE_APP_LINK, shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void screenshotSwitchSetsAndClearsFlagSecureOnEveryWindow() throws Exception {
        Activity main = main();
        Activity settings = open(main, R.id.setting_menu);
        // Screenshots are blocked by default on both screens.
        assertTrue(secure(main) && secure(settings));

        // Turns screenshots on. Resuming the main screen makes it apply the setting again, and a
        // newly opened screen must also be unblocked.
        settings.findViewById(R.id.switch_allow_ss).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertFalse(secure(settings) || secure(main) || secure(open(settings, R.id.layout_how_to_use)));

        // Turning the switch back blocks screenshots again on all three windows.
        settings.findViewById(R.id.switch_allow_ss).performClick();
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertTrue(secure(settings) && secure(main) && secure(open(settings, R.id.layout_language)));
    }

    @Test
    public void choosingFrenchStoresItAndTheScreensTurnFrench() throws Exception {
        Activity main = main();
        Activity settings = open(main, R.id.setting_menu);
        Activity language = open(settings, R.id.layout_language);
        // Row 1 is French; choosing it stores lang "fr" and pos 1.
        row(language, R.id.languageRecyclerView, 1).performClick();
        assertEquals("fr", SpUtil.getInstance().getString("lang", "en"));
        assertEquals(1, SpUtil.getInstance().getInt("pos", 0));

        language.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings screen is fetched again from getInstance instead of reusing the old
        // reference after the language change.
        settings = DisplaySettingActivity.getInstance();
        Activity next = open(settings, R.id.layout_how_to_use);
        // A screen opened after the change runs with the French locale.
        assertEquals("fr", next.getResources().getConfiguration().getLocales().get(0).getLanguage());
        settings.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Going back shows a main screen that is a different instance from the one first launched.
        assertNotSame(main, TokenGenerateActivity.getInstance());
    }

    @Test
    public void exitYesFinishesTheAppAndNoReturnsToTheList() throws Exception {
        Activity main = main();
        // Back on the list starts the exit screen instead of closing at once.
        main.onBackPressed();
        Intent exitIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(ExitScreenActivity.class.getName(), exitIntent.getComponent().getClassName());

        Activity exit = Launch.start(exitIntent);
        // No closes only the exit screen, keeps the list and starts nothing.
        click(exit, R.id.btn_no);
        assertTrue(exit.isFinishing());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(exit).getNextStartedActivity());

        // The same recorded intent is started again to get a fresh exit screen.
        exit = Launch.start(exitIntent);
        click(exit, R.id.btn_yes);
        assertTrue(exit.isFinishing());
    }

    @Test
    public void theGuideListsItsServicesAndShowsOnesSteps() throws Exception {
        Activity guide = open(main(), R.id.btn_2fa_guide);
        RecyclerView services = guide.findViewById(R.id.recyclerSocialList);
        assertTrue(services.getAdapter().getItemCount() > 1);
        View google = row(guide, R.id.recyclerSocialList, 0);
        assertEquals("Google", ((TextView) google.findViewById(R.id.tv_title)).getText().toString());

        google.performClick();
        // Clicking a service reveals its step list.
        assertEquals(View.VISIBLE, guide.findViewById(R.id.recyclerViewGuideList).getVisibility());
        View step = row(guide, R.id.recyclerViewGuideList, 0);
        assertEquals("Open your Google Account", ((TextView) step.findViewById(R.id.txtStepTitle)).getText().toString());
        assertTrue(((TextView) step.findViewById(R.id.txtSubTitle)).getText().length() > 0);
    }

    @Test
    public void eachFaqAnswerScreenShowsItsOwnAnswer() throws Exception {
        Activity help = open(open(main(), R.id.setting_menu), R.id.layout_how_to_use);
        int[] rows = {R.id.layWhatAuthApp, R.id.layHowAddAccApp, R.id.layHowManyAccAddApp, R.id.layWhatIsTwoFAAcc, R.id.layBenefitsTwoFAAcc, R.id.layHowToEnableTwoFAAcc};
        int[] blocks = {R.id.linQue1, R.id.linQue2, R.id.linQue3, R.id.linQue4, R.id.linQue5, R.id.linQue6};
        int[] titles = {R.string.faq_que1, R.string.faq_que2, R.string.faq_que3, R.string.faq_que4, R.string.faq_que5, R.string.faq_que6};
        for (int q = 0; q < 6; q++) {
            Activity answer = open(help, rows[q]);
            assertEquals(AuthFAQAnsScreen.class, answer.getClass());
            assertEquals(context.getString(titles[q]), ((TextView) answer.findViewById(R.id.headingTxt)).getText().toString());
            // For question q, only block q is shown; each other block stays hidden.
            for (int b = 0; b < 6; b++) assertEquals(b == q, answer.findViewById(blocks[b]).isShown());
        }
        click(help, R.id.cardContactUs);
        // Contact-us wraps its mail intent in a chooser; the recipient is taken from the wrapped
        // intent.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /** The first token added on the main screen brings the like dialog; yes opens the star dialog. */
    private Dialog starDialog(Activity main) {
        // Posts a TokenCodeEvent with an otpauth URI on the app bus, as a scan would, so the main
        // screen adds a token.
        MainApplication.getBus().post(new TokenCodeEvent("otpauth://totp/Issuer:label?secret=JBFHX9CSUMMI2IFV&issuer=Issuer"));
        shadowOf(Looper.getMainLooper()).idle();
        // Yes on the like dialog replaces it with the star dialog, which is then the latest
        // dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.lin_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void fiveStarsOpenTheStore() throws Exception {
        Activity main = main();
        Dialog stars = starDialog(main);
        ((RatingBar) stars.findViewById(R.id.bt_ratingBar)).setRating(5);
        // Five stars open the store page and dismiss the dialog.
        stars.findViewById(R.id.bt_ratingSend_btn).performClick();
        assertEquals("market://details?id=" + context.getPackageName(), shadowOf(main).getNextStartedActivity().getDataString());
        assertFalse(stars.isShowing());
    }

    @Test
    public void noStarsKeepTheDialogAndTwoStarsSendAMail() throws Exception {
        Activity main = main();
        Dialog stars = starDialog(main);
        // With zero stars, the dialog stays open, a toast asks for a rating and nothing is
        // started.
        stars.findViewById(R.id.bt_ratingSend_btn).performClick();
        assertTrue(stars.isShowing());
        assertEquals(context.getString(R.string.select_5_star_rating), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        ((RatingBar) stars.findViewById(R.id.bt_ratingBar)).setRating(2);
        // A low rating opens a mail chooser, and the dialog closes.
        stars.findViewById(R.id.bt_ratingSend_btn).performClick();
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:", mail.getSelector().getDataString());
        assertFalse(stars.isShowing());
    }
}
