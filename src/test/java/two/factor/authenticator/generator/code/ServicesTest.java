/*
 * Exercises the app's network-backed services under Robolectric: the backend, ad configuration,
 * update checks, billing, push messages and cross-promotion lists. Before each test a
 * BackendServer is started on a temporary copy of a JSON data file, and its URL is put in the
 * security.backend system property. After each test the earlier property value is restored. Tests
 * change what the backend answers through editBackend, then open screens through Launch. Because
 * answers arrive on real threads, the tests pump the main looper with idleUntil. Static state that
 * outlives a test must be cleared: the update dialog, the AdsConstant lists and
 * BillingClient.OWNED_PURCHASES_FOR_TESTS.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import standin.BackendServer;
import two.factor.authenticator.generator.code.Activity.BillingProcessActivity;
import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.AdmobAds.AdsConstant;
import two.factor.authenticator.generator.code.AdmobAds.AdsDetailSaved;
import two.factor.authenticator.generator.code.MitUtils.SpUtil;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;

/** Jobs 1, 21, 26, 29 and 30 on the stand-ins: the backend (stubs/standin), billing, ads and push. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    /**
     * Key of this app's entry in the backend data file, and the package id expected in store
     * links.
     */
    private static final String APP = "two.factor.authenticator.generator.code";
    /**
     * One day in milliseconds (24 × 60 × 60 × 1000 = 86,400,000); the long suffix keeps the
     * product in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context context = RuntimeEnvironment.getApplication();
    private File data;
    private BackendServer backend;
    /**
     * The property value from before this test touched it, or null if it was unset. JUnit builds a
     * new instance for each test, so this is read before startBackend overwrites the property.
     */
    private final String unstarted = System.getProperty("security.backend");

    @Before
    public void startBackend() throws Exception {
        // Marks the intro as seen so launch() lands past it; SettingsTest shows that an unmarked
        // first launch stops at IntroActivity.
        SharedPreferencesHelper.setFirstTime(context, false);
        // Each test works on its own copy, so edits made by editBackend never reach the checked-in
        // file and every test starts from the same data.
        data = File.createTempFile("backend", ".json");
        Files.copy(new File("stubs/standin/backend.json").toPath(), data.toPath(), StandardCopyOption.REPLACE_EXISTING);
        backend = BackendServer.start(data, 0);
        System.setProperty("security.backend", backend.url());
    }

    @After
    public void stopBackend() {
        // A null capture means the property did not exist, so it is removed rather than set to an
        // empty value.
        if (unstarted == null) System.clearProperty("security.backend");
        else System.setProperty("security.backend", unstarted);
        backend.stop();
        data.delete();
        // Purchases placed by a test are static, so without this a subscriber test would leak its
        // purchase into every later test.
        BillingClient.OWNED_PURCHASES_FOR_TESTS.clear();
    }

    /** Changes this app's entry of the backend's data file (read by it on every request). */
    private void editBackend(Consumer<JsonObject> edit) throws Exception {
        // Reads and parses the whole file. The app's object is handed to edit and changed in
        // place, because Gson returns the live child object. The whole tree is then written back.
        // For example, addProperty("version_code", 32) replaces that field of the APP entry only.
        JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(all.getAsJsonObject(APP));
        Files.write(data.toPath(), all.toString().getBytes(StandardCharsets.UTF_8));
    }

    private Activity launch() throws Exception {
        return Launch.launch(20_000);
    }

    /** Runs the main looper (Volley and WorkManager answer on real threads) until done, for at most a minute. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long start = System.currentTimeMillis();
        // Each round sleeps 20 ms of real time so worker threads can post their answers, then runs
        // 100 ms of looper time. The loop stops silently after 60 seconds, so callers assert
        // afterwards; if done is already true, nothing runs.
        while (!done.getAsBoolean() && System.currentTimeMillis() - start < 60_000) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private Activity openTokenScreen() throws Exception {
        return Launch.start(new Intent(context, TokenGenerateActivity.class));
    }

    /** Runs the looper until the backend has had the given number of update checks, and two seconds more. */
    private void idleAfterCheck(int checks) throws InterruptedException {
        // Waits until the backend has counted at least checks requests named check_version_code.
        idleUntil(() -> backend.calls("check_version_code") >= checks);
        long start = System.currentTimeMillis();
        // The extra two seconds give the answer to that check time to arrive and open a dialog.
        // Tests use this to prove that no dialog appeared.
        idleUntil(() -> System.currentTimeMillis() - start > 2000);
    }

    /** Runs the looper until an update dialog other than the given one has been shown, and returns it. */
    private static AlertDialog newUpdateDialog(AlertDialog old) throws InterruptedException {
        // Compares by identity. updateVersionDialog is static and keeps the last dialog across
        // screens, so only a new object counts as a new dialog.
        idleUntil(() -> TokenGenerateActivity.updateVersionDialog != old);
        assertTrue(TokenGenerateActivity.updateVersionDialog.isShowing());
        return TokenGenerateActivity.updateVersionDialog;
    }

    @Test
    public void launchSavesTheBackendsAdConfigAndReachesTheTokenList() throws Exception {
        // The show type is sent as the string "2"; the test expects it to be saved as the int 2
        // under key "5".
        editBackend(app -> app.getAsJsonObject("config").addProperty("ads", "2"));
        Activity screen = launch();
        assertEquals(TokenGenerateActivity.class, screen.getClass());
        AdsDetailSaved saved = new AdsDetailSaved(context);
        assertEquals(2, saved.getIntSharedPreferences("5"));
        assertEquals("ca-app-pub-0000000000000000/1000000001", saved.getStringSharedPreferences("AdsBannerID1"));
        assertEquals("ca-app-pub-0000000000000000/1000000002", saved.getStringSharedPreferences("AdsInterstitialAd1"));
        assertEquals("ca-app-pub-0000000000000000/1000000006", saved.getStringSharedPreferences("AdsSplashInterstitialAd1"));
        assertEquals("ca-app-pub-0000000000000000/1000000004", saved.getStringSharedPreferences("AdsAppOpenId"));
        // With no purchase recorded, the no-ads button stays visible.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_no_ads).getVisibility());
    }

    @Test
    public void launchWithANonNumericShowTypeOrTheBackendDownSavesTheBundledIdsAndStillArrives() throws Exception {
        // A show type that is not a number must not stop the launch; the bundled banner id is
        // saved instead.
        editBackend(app -> app.getAsJsonObject("config").addProperty("ads", "many"));
        assertEquals(TokenGenerateActivity.class, launch().getClass());
        assertEquals(context.getString(R.string.BANNER_ID), new AdsDetailSaved(context).getStringSharedPreferences("AdsBannerID1"));

        // Binding port 0 gets a free port, and closing the socket leaves nothing listening there.
        // Requests to that URL are therefore refused, which acts as a backend that is down;
        // stopBackend restores the property afterwards.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("security.backend", "http://127.0.0.1:" + closed.getLocalPort());
        }
        Activity screen = launch();
        assertEquals(TokenGenerateActivity.class, screen.getClass());
        AdsDetailSaved saved = new AdsDetailSaved(context);
        // With the backend unreachable, the show type falls back to 1 and every id to the app's
        // bundled string resources.
        assertEquals(1, saved.getIntSharedPreferences("5"));
        assertEquals(context.getString(R.string.BANNER_ID), saved.getStringSharedPreferences("AdsBannerID1"));
        assertEquals(context.getString(R.string.INTER_ID), saved.getStringSharedPreferences("AdsInterstitialAd1"));
        assertEquals(context.getString(R.string.SPLASH_INTER_ID), saved.getStringSharedPreferences("AdsSplashInterstitialAd1"));
        assertEquals(context.getString(R.string.OPEN_AD_ID), saved.getStringSharedPreferences("AdsAppOpenId"));
    }

    @Test
    public void updateDialogShowsForANewerVersionRemindMeLaterWaitsSevenDaysAndUpdateOpensTheStore() throws Exception {
        // Captures whatever dialog earlier tests left in the static field, so that only a dialog
        // from this test counts.
        AlertDialog before = TokenGenerateActivity.updateVersionDialog;
        openTokenScreen();
        // With the unchanged data the check shows no dialog, so the field still holds the captured
        // object.
        idleAfterCheck(1);
        assertSame(before, TokenGenerateActivity.updateVersionDialog);

        // Version 32 is treated as newer than the installed app, so the next check opens the
        // update dialog.
        editBackend(app -> app.addProperty("version_code", 32));
        openTokenScreen();
        AlertDialog first = newUpdateDialog(before);
        // The negative button is remind-me-later; it must set is_remind_me_later.
        first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SpUtil.getInstance().getBoolean("is_remind_me_later"));

        openTokenScreen();
        // The third check falls inside the reminder period, so the field must still hold the first
        // dialog.
        idleAfterCheck(3);
        assertSame(first, TokenGenerateActivity.updateVersionDialog);

        // Moves date_first_launch back seven days (7 × 86,400,000 = 604,800,000 ms) so the
        // reminder period counts as over.
        SpUtil.getInstance().putLong("date_first_launch", SpUtil.getInstance().getLong("date_first_launch") - 7 * DAY);
        Activity screen = openTokenScreen();
        newUpdateDialog(first).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Other intents may have been recorded first, so entries are skipped until the ACTION_VIEW
        // store link.
        Intent store = shadowOf(screen).getNextStartedActivity();
        while (!Intent.ACTION_VIEW.equals(store.getAction())) store = shadowOf(screen).getNextStartedActivity();
        assertEquals("market://details?id=" + APP, store.getDataString());
    }

    @Test
    public void premiumScreenShowsUnknownPricesAndNoPurchaseOrRestorePasses() throws Exception {
        Activity tokens = openTokenScreen();
        tokens.findViewById(R.id.btn_no_ads).performClick();
        Activity premium = Launch.start(shadowOf(tokens).getNextStartedActivity());
        assertEquals(BillingProcessActivity.class, premium.getClass());
        // With no product details from billing, both price labels show the Unknown Price text.
        assertEquals("Unknown Price", ((TextView) premium.findViewById(R.id.txtPrice)).getText().toString());
        assertEquals("Unknown Price", ((TextView) premium.findViewById(R.id.txtYearlyPrice)).getText().toString());

        // The default plan is tried first; both the purchase and the restore must fail with their
        // messages.
        premium.findViewById(R.id.btn_start_plan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to process billing", ShadowToast.getTextOfLatestToast());
        premium.findViewById(R.id.txtRestore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.visibleTexts(premium.getWindow().getDecorView()).contains("Restore Subscription Fail"));

        premium.findViewById(R.id.lifeTimeRadioButton).performClick();
        // Clears the earlier toast so the next assertion cannot pass on the first failure's text.
        ShadowToast.reset();
        premium.findViewById(R.id.btn_start_plan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Unable to process billing", ShadowToast.getTextOfLatestToast());
        premium.findViewById(R.id.txtRestore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Launch.visibleTexts(premium.getWindow().getDecorView()).contains("Restore Purchase Fail"));

        // The screen stays open and neither purchase flag was set.
        assertFalse(premium.isFinishing());
        assertFalse(SpUtil.getInstance().getBoolean("is_subscribe"));
        assertFalse(SpUtil.getInstance().getBoolean("is_life_time_purchased"));
    }

    @Test
    public void aSubscriberSeesNoNoAdsButtonAndNoBanner() throws Exception {
        // Records one owned subscription whose JSON holds only the yearly product id, with an
        // empty signature.
        BillingClient.OWNED_PURCHASES_FOR_TESTS.put(BillingClient.ProductType.SUBS,
                Collections.singletonList(new Purchase("{\"productId\":\"" + context.getString(R.string.YEARLY_PURCHASE_ID) + "\"}", "")));
        launch(); // the splash reads the purchases without waiting for them; the next launch sees the flags
        Activity screen = launch();
        assertEquals(TokenGenerateActivity.class, screen.getClass());
        assertEquals(View.GONE, screen.findViewById(R.id.btn_no_ads).getVisibility());
        ViewGroup banner = screen.findViewById(R.id.ad_frame_layout);
        assertEquals(View.GONE, banner.getVisibility());
        // No ad view was added to the banner frame.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aDataMessageRunsMyWorkerAndANotificationOnlyMessageSchedulesNothing() throws Exception {
        WorkManager workManager = WorkManager.getInstance(context);
        // A message with only a notification body must schedule no work under MyWorker's tag.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("gcm.notification.body", "Hello")).create().startCommand(0, 1);
        assertEquals(0, workManager.getWorkInfosByTag(MyWorker.class.getName()).get().size());

        // A message carrying a data extra must schedule exactly one MyWorker run, which must
        // finish successfully.
        Robolectric.buildService(MyFirebaseMessagingService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("sync", "tokens")).create().startCommand(0, 2);
        idleUntil(() -> {
            try {
                List<WorkInfo> work = workManager.getWorkInfosByTag(MyWorker.class.getName()).get();
                return work.size() == 1 && work.get(0).getState() == WorkInfo.State.SUCCEEDED;
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so failures of Future.get are
                // rethrown unchecked and end the test.
                throw new AssertionError(e);
            }
        });
        // Checked again here because idleUntil returns without failing when its minute runs out.
        List<WorkInfo> work = workManager.getWorkInfosByTag(MyWorker.class.getName()).get();
        assertEquals(1, work.size());
        assertEquals(WorkInfo.State.SUCCEEDED, work.get(0).getState());
    }

    @Test
    public void theTokenScreenFillsTheFourCrossPromotionListsAndCountsTheInstall() throws Exception {
        // The four lists are static; clearing them makes the sizes below reflect only this
        // screen's fetch.
        AdsConstant.arrRecommendedAdData.clear();
        AdsConstant.arrTopAdData.clear();
        AdsConstant.arrAppAdData.clear();
        AdsConstant.arrSingleIconAdData.clear();
        openTokenScreen();
        // Waits for the last list to fill and for the install to be counted, since both answers
        // arrive on other threads.
        idleUntil(() -> !AdsConstant.arrSingleIconAdData.isEmpty() && backend.calls("download_app") > 0);
        assertEquals(2, AdsConstant.arrRecommendedAdData.size());
        assertEquals("Sample Scanner", AdsConstant.arrRecommendedAdData.get(1).app_name);
        assertEquals("com.example.vault", AdsConstant.arrTopAdData.get(0).package_name);
        assertEquals("icons/calendar.png", AdsConstant.arrAppAdData.get(0).app_icon);
        assertEquals("Sample Clock", AdsConstant.arrSingleIconAdData.get(0).app_name);
        // The install is counted exactly once per opening of the screen.
        assertEquals(1, backend.calls("download_app"));
    }
}
