/*
 * Drives the password manager end to end under Robolectric. Each test starts from the main token
 * screen, takes the intent a click records on that activity's shadow, and starts the target
 * activity itself, because the shadow only records started intents. The website and note tests
 * check that saved rows appear in the manager's lists after a pause and resume, and that the
 * details screens copy, open, edit and delete those rows. Two tests write SQLite files before the
 * main screen opens: one checks that a legacy PasswordManagerDatabase file is merged, and one
 * checks that a version 5 tokens.db is upgraded to version 6.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import two.factor.authenticator.generator.code.Activity.NotesMainActivity;
import two.factor.authenticator.generator.code.Activity.PasswordManagerActivity;
import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.Activity.WebsiteMainActivity;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;

/** Jobs 11-14: the password manager, its websites and notes, the legacy PasswordManagerDatabase merge and tokens.db upgrades. */
@RunWith(RobolectricTestRunner.class)
public class PasswordStoreTest {

    /**
     * The application every helper and every NoteWebsiteDatabaseService instance here shares, so
     * the tests read the same database files and clipboard that the activities write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs before each test and clears the first-time flag, because mainScreen fails unless the
     * launch lands on TokenGenerateActivity.
     */
    @Before
    public void pastIntro() {
        SharedPreferencesHelper.setFirstTime(context, false);
    }

    /**
     * Fails the test unless Launch.launch yields TokenGenerateActivity. The merge and upgrade
     * tests call this only for what that start does to the database files.
     */
    private Activity mainScreen() throws Exception {
        Activity main = Launch.launch(5000);
        assertEquals(TokenGenerateActivity.class, main.getClass());
        return main;
    }

    /** Taps the main screen's password-manager button and opens the screen it starts. */
    private ActivityController<PasswordManagerActivity> openManager() throws Exception {
        Activity main = mainScreen();
        main.findViewById(R.id.btn_pwd_generator).performClick();
        // Takes the intent the click recorded on the main screen's shadow. The class check fails
        // the test if the button led anywhere else. setup() then runs the manager's lifecycle up
        // to resume.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PasswordManagerActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PasswordManagerActivity.class, next).setup();
    }

    /** Clicks a view of the screen and starts the activity that click opens. */
    private Activity clickAndOpen(Activity from, View view, Class<? extends Activity> expected) throws Exception {
        view.performClick();
        // Runs any work the click posted to the main looper before the recorded intent is read.
        // Otherwise an activity started from a posted task would not be found yet.
        idle();
        return open(from, expected);
    }

    /**
     * Takes the next intent recorded on from's shadow and fails unless it targets expected. If
     * nothing was started, the intent is null and getComponent throws.
     */
    private Activity open(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Launch.start(next);
    }

    /**
     * Clicks the first row by building its view from the adapter and passing position 0 with that
     * row's item id. The list's item-click listener gets the same arguments as a real tap. An
     * empty adapter makes getView fail.
     */
    private void tapRow(Activity manager, int listId) {
        ListView list = manager.findViewById(listId);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
    }

    /**
     * Drains the main looper so that posted tasks, such as those queued by clicks, finish before
     * the test checks any state.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * The cast fails the test if id names a view that is not a TextView.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Reads from a freshly built view of row 0, so the text shows the adapter's current data
     * rather than a row drawn earlier.
     */
    private String rowText(ListView list, int id) {
        return ((TextView) list.getAdapter().getView(0, null, list).findViewById(id)).getText().toString();
    }

    /**
     * Each click is followed by idle(), so finishing, dialogs and list reloads that the click
     * queues have happened before the next assertion.
     */
    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Text of the first item in the clipboard's primary clip. If nothing was copied,
     * getPrimaryClip gives null and this throws.
     */
    private String clip() {
        return ((ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void websiteIsCreatedListedShownCopiedOpenedEditedAndDeleted() throws Exception {
        ActivityController<PasswordManagerActivity> controller = openManager();
        PasswordManagerActivity manager = controller.get();

        // A valid form saves when btn_add_website is clicked and finishes itself; the isFinishing
        // check is the only sign of success on that screen.
        Activity create = clickAndOpen(manager, manager.findViewById(R.id.btn_create_website), WebsiteMainActivity.class);
        type(create, R.id.et_website_name, "Mail");
        type(create, R.id.et_website_username, "alice");
        type(create, R.id.et_website_pwd, "s3cret");
        type(create, R.id.et_website_url, "https://mail.example.org/login");
        click(create, R.id.btn_add_website);
        assertTrue(create.isFinishing());

        // The manager's list is read only after a pause and resume. That is the point at which the
        // test expects a row saved by another screen to appear.
        controller.pause().resume();
        ListView list = manager.findViewById(R.id.website_listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Mail", rowText(list, R.id.text_website_name));
        assertEquals("alice", rowText(list, R.id.txt_user_name));

        tapRow(manager, R.id.website_listView);
        // Recreated, as on a rotation, before its menu is used.
        Activity details = Robolectric.buildActivity(WebsiteMainActivity.class, shadowOf(manager).getNextStartedActivity()).setup().recreate().get();
        // The details screen shows the stored URL even after recreation, so its fields must be
        // filled again in the new instance.
        assertEquals("https://mail.example.org/login", text(details, R.id.edit_website));
        click(details, R.id.btn_copy_username);
        assertEquals("alice", clip());
        click(details, R.id.btn_copy_password);
        assertEquals("s3cret", clip());
        // Opening the site is checked through the recorded ACTION_VIEW intent, whose data must be
        // the stored URL exactly. No browser is involved.
        click(details, R.id.btn_open_pwd);
        Intent browser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://mail.example.org/login", browser.getDataString());

        // The edit menu item shows a form filled with the stored name. Saving updates the details
        // screen at once, while the manager's row changes only after the manager's next resume.
        shadowOf(details).clickMenuItem(R.id.action_edit);
        idle();
        assertEquals("Mail", text(details, R.id.edit_web_name));
        type(details, R.id.edit_web_name, "Work mail");
        type(details, R.id.et_web_pwd, "n3w");
        click(details, R.id.btn_website_edit);
        assertEquals("n3w", text(details, R.id.edit_password));
        controller.pause().resume();
        assertEquals("Work mail", rowText(list, R.id.text_website_name));

        // Deleting from the menu finishes the details screen. Once the manager reloads, its list
        // is empty and no_website_layout becomes visible.
        shadowOf(details).clickMenuItem(R.id.action_delete);
        assertTrue(details.isFinishing());
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.no_website_layout).getVisibility());
    }

    @Test
    public void noteIsCreatedListedShownEditedAndDeleted() throws Exception {
        ActivityController<PasswordManagerActivity> controller = openManager();
        PasswordManagerActivity manager = controller.get();
        ((TabLayout) manager.findViewById(R.id.tabLayout)).getTabAt(1).select();
        assertEquals(View.VISIBLE, manager.findViewById(R.id.layout_notes).getVisibility());

        Activity create = clickAndOpen(manager, manager.findViewById(R.id.btn_create_notes), NotesMainActivity.class);
        type(create, R.id.notes_title, "Wifi");
        type(create, R.id.notes_description, "key 1234");
        click(create, R.id.btn_create_note);
        assertTrue(create.isFinishing());

        controller.pause().resume();
        ListView list = manager.findViewById(R.id.notes_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Wifi", rowText(list, R.id.text_note_title));

        // Unlike the website details, the note details screen is started with open, without a
        // recreation.
        tapRow(manager, R.id.notes_list);
        Activity details = open(manager, NotesMainActivity.class);
        assertEquals("Wifi", text(details, R.id.txt_notes_title));
        assertEquals("key 1234", text(details, R.id.txt_note_desc));

        // Only the description is changed. The shown text must switch to the new value as soon as
        // btn_edit_note is clicked.
        shadowOf(details).clickMenuItem(R.id.action_edit);
        idle();
        type(details, R.id.edit_note_txt, "key 5678");
        click(details, R.id.btn_edit_note);
        assertEquals("key 5678", text(details, R.id.txt_note_desc));

        shadowOf(details).clickMenuItem(R.id.action_delete);
        assertTrue(details.isFinishing());
        controller.pause().resume();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, manager.findViewById(R.id.no_notes_layout).getVisibility());
    }

    @Test
    public void emptyWebsiteNameAndEmptyNoteTitleAreRefused() throws Exception {
        PasswordManagerActivity manager = openManager().get();

        Activity website = clickAndOpen(manager, manager.findViewById(R.id.btn_create_website), WebsiteMainActivity.class);
        type(website, R.id.et_website_username, "bob");
        // With an empty name, the click must keep the form open and set the name_err string as the
        // error on the name field.
        click(website, R.id.btn_add_website);
        assertFalse(website.isFinishing());
        assertEquals(context.getString(R.string.name_err), ((EditText) website.findViewById(R.id.et_website_name)).getError().toString());

        Activity note = clickAndOpen(manager, manager.findViewById(R.id.btn_create_notes), NotesMainActivity.class);
        type(note, R.id.notes_description, "text only");
        click(note, R.id.btn_create_note);
        assertFalse(note.isFinishing());
        // For the note form the test checks only that an error is set on the title, not its text.
        assertNotNull(((EditText) note.findViewById(R.id.notes_title)).getError());

        // Neither refused form wrote a row, so both lists in the shared database stay empty.
        NoteWebsiteDatabaseService db = new NoteWebsiteDatabaseService(context);
        assertTrue(db.getAll().isEmpty());
        assertTrue(db.getAllNotes().isEmpty());
    }

    @Test
    public void oldPasswordManagerDatabaseIsMergedOnceOnStartAndRemovedOrKeptWhenItsIdsClash() throws Exception {
        // Writes a legacy PasswordManagerDatabase file into the app's database directory before
        // any launch. mkdirs is needed because that directory may not exist yet.
        File old = context.getDatabasePath("PasswordManagerDatabase");
        old.getParentFile().mkdirs();
        writeOldDatabase(old);

        // There are two launches: the first merges the file and deletes it. The second finds no
        // file, so each list holds exactly one row rather than two.
        mainScreen();
        mainScreen();

        assertFalse(old.exists());
        NoteWebsiteDatabaseService db = new NoteWebsiteDatabaseService(context);
        assertEquals(1, db.getAll().size());
        assertEquals("carol", db.getAll().get(0).getLogin());
        assertEquals(1, db.getAllNotes().size());
        assertEquals("0000", db.getAllNotes().get(0).getText());

        // Its rows have the ids of the rows merged above.
        writeOldDatabase(old);
        // Because the new file's ids clash, the file must stay on disk and its website row must
        // not be added, so the count stays at one.
        mainScreen();
        assertTrue(old.exists());
        assertEquals(1, db.getAll().size());
    }

    /**
     * Builds the legacy layout with website and notes tables keyed by AUTOINCREMENT ids. In a new
     * file, each table's single row gets id 1.
     */
    private static void writeOldDatabase(File old) {
        SQLiteDatabase legacy = SQLiteDatabase.openOrCreateDatabase(old, null);
        legacy.execSQL("CREATE TABLE website (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, login TEXT, password TEXT, url TEXT, description TEXT, date TEXT)");
        legacy.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, date TEXT)");
        legacy.execSQL("INSERT INTO website (name, login, password, url, description, date) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"Bank", "carol", "pw", "bank.example", "", "2020-01-02 03:04:05"});
        legacy.execSQL("INSERT INTO notes (title, text, date) VALUES (?, ?, ?)", new Object[]{"Pin", "0000", "2020-01-02 03:04:05"});
        legacy.close();
    }

    @Test
    public void tokensDbOfAnOlderVersionWithIconsUpgradesOnStart() throws Exception {
        // A version 5 tokens.db with an icon column, and with a Token table that has no hidden,
        // sortOrder or delete_token columns. Starting the main screen must upgrade it.
        File tokens = context.getDatabasePath("tokens.db");
        tokens.getParentFile().mkdirs();
        SQLiteDatabase v5 = SQLiteDatabase.openOrCreateDatabase(tokens, null);
        v5.execSQL("CREATE TABLE Token (_id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, issuer_int TEXT, issuer_ext TEXT, secret TEXT, type TEXT, algorithm TEXT, digits INTEGER, period INTEGER, counter INTEGER, icon TEXT)");
        v5.execSQL("INSERT INTO Token (label, issuer_ext, secret, type, algorithm, digits, period, counter, icon) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
                new Object[]{"dave", "Shop", "JBSWY3DPEHPK3PXP", "TOTP", "SHA1", 6, 30, 0, ""});
        v5.setVersion(5);
        v5.close();

        mainScreen();

        SQLiteDatabase db = SQLiteDatabase.openDatabase(tokens.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // After the upgrade, the version is 6, the token counts under delete_token = 0, and a
        // cards table exists with no rows. queryNumEntries throws if that column or table is
        // missing.
        assertEquals(6, db.getVersion());
        assertEquals(1, DatabaseUtils.queryNumEntries(db, "Token", "delete_token = 0"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "cards"));
        db.close();
    }

    @Test
    public void tokensDbOfVersion5WithoutIconsGainsTheColumnAndItsTokensShowAndEdit() throws Exception {
        // All three rows use this secret. The HOTP row has a fixed code from counter 4, while the
        // two TOTP codes depend on the clock.
        String secret = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
        File tokens = context.getDatabasePath("tokens.db");
        tokens.getParentFile().mkdirs();
        SQLiteDatabase v5 = SQLiteDatabase.openOrCreateDatabase(tokens, null);
        // This version 5 layout already has hidden, sortOrder and delete_token but no icon column.
        // Its file also holds website and notes tables, which the upgrade must keep.
        v5.execSQL("CREATE TABLE Token (_id INTEGER PRIMARY KEY AUTOINCREMENT, label TEXT, issuer_int TEXT, issuer_ext TEXT, hidden INTEGER, sortOrder INTEGER, delete_token INTEGER, secret TEXT, type TEXT, algorithm TEXT, digits INTEGER, period INTEGER, counter INTEGER)");
        // Every row gets hidden 0, delete_token 0 and period 30. sortOrder takes the values 0, 1
        // and 2, which is the order the test expects on the main screen.
        String insert = "INSERT INTO Token (label, issuer_int, issuer_ext, hidden, sortOrder, delete_token, secret, type, algorithm, digits, period, counter) VALUES (?, ?, ?, 0, ?, 0, ?, ?, ?, ?, 30, ?)";
        v5.execSQL(insert, new Object[]{"a", "Mail", "Mail", 0, secret, "TOTP", "SHA1", 6, 0});
        v5.execSQL(insert, new Object[]{"b", "Bank", "Bank", 1, secret, "TOTP", "SHA256", 8, 0});
        v5.execSQL(insert, new Object[]{"c", "Shop", "Shop", 2, secret, "HOTP", "SHA1", 6, 4});
        v5.execSQL("CREATE TABLE website (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, login TEXT, password TEXT, url TEXT, description TEXT, date TEXT)");
        v5.execSQL("CREATE TABLE notes (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, text TEXT, date TEXT)");
        v5.execSQL("INSERT INTO website (name, login, password, url, description, date) VALUES (?, ?, ?, ?, ?, ?)",
                new Object[]{"Bank", "erin", "pw", "bank.example", "", "2020-01-02 03:04:05"});
        v5.execSQL("INSERT INTO notes (title, text, date) VALUES (?, ?, ?)", new Object[]{"Pin", "1111", "2020-01-02 03:04:05"});
        v5.setVersion(5);
        v5.close();

        // URIs that describe the first two rows, so the app's own Token class can compute their
        // expected codes.
        String[] uris = {"otpauth://totp/Mail:a?issuer=Mail&secret=" + secret, "otpauth://totp/Bank:b?algorithm=SHA256&digits=8&secret=" + secret};
        // The expected code is computed both before and after the screen shows it. A TOTP period
        // boundary crossed in between then still passes.
        String[] before = {new Token(uris[0]).getCode(), new Token(uris[1]).getCode()};
        Activity main = mainScreen();
        for (int i = 0; i < 2; i++) {
            String shown = ((TextView) Launch.tokenRow(main, i).findViewById(R.id.txt_token_code)).getText().toString();
            assertTrue(shown, shown.equals(before[i]) || shown.equals(new Token(uris[i]).getCode()));
        }
        View shop = Launch.tokenRow(main, 2);
        assertEquals("338314", ((TextView) shop.findViewById(R.id.txt_token_code)).getText().toString()); // RFC 4226, count 4

        // The edit action on the HOTP row opens a form whose name field holds the issuer, Shop.
        Launch.rowMenu(shop, R.id.token_edit);
        Activity edit = Launch.start(shadowOf(main).getNextStartedActivity());
        assertEquals("Shop", text(edit, R.id.et_website_name));

        // The same account scanned again is a duplicate of its upgraded row, whose icon is NULL.
        MainApplication.getBus().post(new TokenCodeEvent(uris[0]));
        // The duplicate post adds nothing, so three tokens remain. The website and note rows from
        // the upgraded file are still readable through NoteWebsiteDatabaseService.
        NoteWebsiteDatabaseService db = new NoteWebsiteDatabaseService(context);
        assertEquals(3, db.receiveAllTokensFromDb().size());
        assertEquals("erin", db.getAll().get(0).getLogin());
        assertEquals("1111", db.getAllNotes().get(0).getText());
    }
}
