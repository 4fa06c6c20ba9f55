/*
 * Tests Google Drive backup and restore against a local DriveServer, whose address reaches the app
 * through the DRIVE_ROOT_URL_PROPERTY system property, and tests file export and import through
 * ImportExportActivity. The main screen is kept as an ActivityController so it can be paused and
 * stopped while another screen covers it, then restarted and resumed when that screen finishes.
 * For this reason openFromMain or openOverMain must be followed by backToMain before the list is
 * checked. Drive calls answer on background threads, so waitFor and Launch.settle alternate real
 * sleeps with advancing the main looper's clock. Tokens are added by posting TokenCodeEvent URIs
 * to the application bus.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.SignInStandInActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.DriveServer;
import two.factor.authenticator.generator.code.Activity.ImportExportActivity;
import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.BackupRestore.google.GoogleDriveActivity;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Databse.TokenProvider;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.ModelClass.ModelNote;
import two.factor.authenticator.generator.code.ModelClass.ModelWebsite;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;

/** Jobs 17 and 18: Google Drive backup and restore (stand-in Drive server on this machine), import and export. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    /**
     * Two TOTP tokens in otpauth URI form, with issuers Mail and Bank, posted in this order so
     * they become the first and second rows.
     */
    private static final String ALICE = "otpauth://totp/Mail:alice?secret=GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ&issuer=Mail";
    private static final String BOB = "otpauth://totp/Bank:bob?secret=JBFHX9CSUMMI2IFV&issuer=Bank";

    private final Context context = RuntimeEnvironment.getApplication();
    private DriveServer drive;
    private ActivityController<TokenGenerateActivity> main;

    @Before
    public void startDrive() throws Exception {
        // Port 0 lets the server take any free port, so its URL is read back from the server
        // rather than fixed.
        drive = DriveServer.start(0);
        // Set before any screen starts, so every GoogleDriveActivity in the test reads the local
        // server's address.
        System.setProperty(GoogleDriveActivity.DRIVE_ROOT_URL_PROPERTY, drive.url());
    }

    @After
    public void stopDrive() {
        // Cleared after each test so later tests in the same JVM do not reach a stopped server.
        System.clearProperty(GoogleDriveActivity.DRIVE_ROOT_URL_PROPERTY);
        drive.stop();
    }

    /** Runs the main looper (and its clock) until the condition holds, while Drive calls run in the background. */
    private static void waitFor(BooleanSupplier condition) throws Exception {
        // At most 250 steps of 20 ms, about 5 seconds. On timeout the method simply returns, and
        // the caller's next assertion reports the failure.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            // The real sleep gives the background threads time to answer. The idleFor then
            // advances the looper clock so callbacks posted from those threads, and any delayed
            // tasks, run.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    private void startMain(String... uris) throws Exception {
        SharedPreferencesHelper.setFirstTime(context, false);
        // setup takes the main screen through create, start and resume before any token exists.
        main = Robolectric.buildActivity(TokenGenerateActivity.class).setup();
        Launch.settle();
        for (String uri : uris) {
            MainApplication.getBus().post(new TokenCodeEvent(uri));
            // Settling after each post lets that token's insert finish before the next one
            // arrives.
            Launch.settle();
        }
    }

    /** A click on the main screen's view opens the returned screen; the main screen stops meanwhile. */
    private Activity openFromMain(int id) throws Exception {
        main.get().findViewById(id).performClick();
        return openOverMain(shadowOf(main.get()).getNextStartedActivity());
    }

    private Activity openOverMain(Intent intent) throws Exception {
        // Pause then stop follows the lifecycle of a screen fully covered by another. This keeps
        // the later restart().resume() in backToMain a valid transition, so the main screen's
        // resume code runs again before the banner and list checks.
        main.pause().stop();
        return Launch.start(intent);
    }

    private void backToMain(Activity screen) throws Exception {
        screen.finish();
        main.restart().resume();
        Launch.settle();
    }

    private RecyclerView list() {
        return main.get().findViewById(R.id.recycler_token_item);
    }

    /** The stand-in sign-in screen, as the user types the e-mail and taps Sign in. */
    private void signIn(Activity backup) throws Exception {
        backup.findViewById(R.id.ll_sign_in).performClick();
        // The sign-in tap starts an activity for a result. That request is used to build the
        // sign-in screen, so the request code matches when the result is handed back.
        ShadowActivity.IntentForResult request = shadowOf(backup).getNextStartedActivityForResult();
        SignInStandInActivity signIn = Robolectric.buildActivity(SignInStandInActivity.class, request.intent).setup().get();
        // The sign-in form is read by position: child 1 is the e-mail field and child 2 the button
        // that finishes with a result.
        ViewGroup form = (ViewGroup) ((ViewGroup) signIn.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) form.getChildAt(1)).setText("me@example.com");
        form.getChildAt(2).performClick();
        // Robolectric does not pass one built activity's result to another, so the result code and
        // data are delivered to the backup screen by hand.
        shadowOf(backup).receiveResult(request.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        Launch.settle();
        assertEquals("me@example.com", ((TextView) backup.findViewById(R.id.txt_sign_id)).getText().toString());
    }

    @Test
    public void backupHidesTheBannerAndRestoreBringsBackADeletedTokenKeepingNotesAndWebsites() throws Exception {
        startMain(ALICE, BOB);
        // With tokens but no backup yet, the main screen shows the unprotected banner.
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.rel_unProtected).getVisibility());
        Activity backup = openFromMain(R.id.btn_backup_restore);
        signIn(backup);
        backup.findViewById(R.id.img_backup).performClick();
        // The backup date appearing is taken as the end of the upload; the upload count below
        // confirms exactly one file was sent.
        waitFor(() -> backup.findViewById(R.id.txt_backup_date).getVisibility() == View.VISIBLE);
        assertEquals(1, drive.uploads());
        backToMain(backup);
        assertEquals(View.GONE, main.get().findViewById(R.id.rel_unProtected).getVisibility());

        // Bob is deleted from the list; a note and a website are added after the backup.
        Launch.rowMenu(list().findViewHolderForAdapterPosition(1).itemView, R.id.token_delete);
        Launch.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Launch.settle();
        assertEquals(1, list().getAdapter().getItemCount());
        // A note and a website are written straight to the database after the backup. The final
        // checks show that restore kept them even though the backup never held them.
        NoteWebsiteDatabaseService store = new NoteWebsiteDatabaseService(context);
        ModelNote note = new ModelNote();
        note.setTitle("Wifi");
        note.setText("hunter2");
        store.addNote(note);
        ModelWebsite website = new ModelWebsite();
        website.setName("Forum");
        website.setPassword("secret");
        store.addWebsite(website);

        Activity restore = openFromMain(R.id.SyncReadHereTxt);
        restore.findViewById(R.id.img_restore).performClick();
        waitFor(() -> "Restore completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Restore completed", ShadowToast.getTextOfLatestToast());
        backToMain(restore);
        // Two rows again: Alice plus the restored Bob.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("Wifi", store.getAllNotes().get(0).getTitle());
        assertEquals("Forum", store.getAll().get(0).getName());
    }

    @Test
    public void withAutoBackupOnEachAddedTokenUploadsANewBackup() throws Exception {
        startMain();
        Activity backup = openFromMain(R.id.rel_unProtected);
        signIn(backup);
        // Auto backup is switched on while signed in, before any token exists, so each later add
        // triggers an upload.
        backup.findViewById(R.id.switchAutoBackup).performClick();
        backToMain(backup);

        // The first token's backup creates the Drive file, the second's replaces its bytes.
        MainApplication.getBus().post(new TokenCodeEvent(ALICE));
        // Each added token should cause one upload, so the counts 1 and 2 are awaited in turn.
        // Without the first wait, the two posts could overlap.
        waitFor(() -> drive.uploads() == 1);
        MainApplication.getBus().post(new TokenCodeEvent(BOB));
        waitFor(() -> drive.uploads() == 2);
        assertEquals(2, drive.uploads());
        File copy = new File(context.getCacheDir(), "uploaded.db");
        // The bytes the server holds under DBNAME are copied to a cache file and opened as SQLite
        // read-only. Two rows in the Token table mean the second upload carried both tokens.
        Files.write(copy.toPath(), drive.content(NoteWebsiteDatabaseService.DBNAME));
        SQLiteDatabase db = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(2, DatabaseUtils.queryNumEntries(db, "Token"));
        db.close();
    }

    /** Picks the file for the button's ACTION_CREATE_DOCUMENT / ACTION_OPEN_DOCUMENT request. */
    private static void pick(Activity screen, int button, String action, File file) throws Exception {
        screen.findViewById(button).performClick();
        // The button's request is checked for the expected document action. RESULT_OK with a file
        // Uri is then returned, as a document picker would.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(action, request.intent.getAction());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Launch.settle();
    }

    @Test
    public void exportedTokensImportIntoAnEmptyAppWithTheirCodes() throws Exception {
        startMain(ALICE, BOB);
        File file = new File(context.getCacheDir(), "tokens.txt");
        Activity screen = openOverMain(new Intent(context, ImportExportActivity.class));
        pick(screen, R.id.btnExportFile, Intent.ACTION_CREATE_DOCUMENT, file);
        // One line per token in the exported file.
        assertEquals(2, Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).size());
        assertEquals("2 tokens exported", ShadowToast.getTextOfLatestToast());

        // As on a fresh install: no token stored.
        context.getContentResolver().delete(TokenProvider.GENERATE_TOKEN_URI, null, null);
        // Codes are computed before the import. If a 30-second period ends before the rows are
        // read, the check below accepts the set computed after instead.
        Set<String> before = codes(ALICE, BOB);
        pick(screen, R.id.btnImportFile, Intent.ACTION_OPEN_DOCUMENT, file);
        assertEquals("2 tokens read", ShadowToast.getTextOfLatestToast());
        // Going back to main restarts and resumes it, so the list reflects the imported rows.
        backToMain(screen);
        assertEquals(2, list().getAdapter().getItemCount());
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            shown.add(((TextView) list().findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.txt_token_code)).getText().toString());
        }
        assertTrue(shown.equals(before) || shown.equals(codes(ALICE, BOB)));
    }

    /**
     * Parses each URI into a Token and takes its current code. A set is used because the row order
     * after import is not checked.
     */
    private static Set<String> codes(String... uris) throws Exception {
        Set<String> codes = new HashSet<>();
        for (String uri : uris) codes.add(new Token(uri).getCode());
        return codes;
    }

    @Test
    public void importingAFileWithoutTokensSaysSo() throws Exception {
        File file = new File(context.getCacheDir(), "notes.txt");
        // One plain line with no otpauth URI, written to the file the import will read.
        Files.write(file.toPath(), "shopping list\n".getBytes(StandardCharsets.UTF_8));
        // Only the import screen is started; no main screen is needed to check the message.
        Activity screen = Launch.start(new Intent(context, ImportExportActivity.class));
        pick(screen, R.id.btnImportFile, Intent.ACTION_OPEN_DOCUMENT, file);
        assertEquals("No token found in this file", ShadowToast.getTextOfLatestToast());
    }
}
