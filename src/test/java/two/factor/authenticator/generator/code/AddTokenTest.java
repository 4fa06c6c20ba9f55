/*
 * Adds and edits tokens through the real screens under Robolectric, then checks both the stored
 * rows and the rendered list. Each test starts the main token list in openMainScreen and keeps it
 * in main. The manual form is opened from the add card, filled, saved, and then read back two
 * ways: from the database through NoteWebsiteDatabaseService, and from the list row through
 * Launch.tokenRow. Edits go through the row menu (Launch.rowMenu), whose started intent is read
 * from main and then launched. Some tests feed a token in by posting a TokenCodeEvent to the
 * application bus instead of using the form.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import two.factor.authenticator.generator.code.Activity.AddManualTokenActivity;
import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Interface.MainTokenType;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;

/** Job 5: adding a token by hand from the main screen's add card, and editing it from its row menu. */
@RunWith(RobolectricTestRunner.class)
public class AddTokenTest {

    /**
     * Base32 secret used by every form test. At 16 characters it passes the form's secret length
     * check, while the 7-character "ABCDEFG" in the error test fails it.
     */
    private static final String SECRET = "JBFHX9CSUMMI2IFV";
    /**
     * Robolectric gives each test a fresh application, so the token database starts empty; the
     * size-1 and size-0 checks rely on this.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private Activity main;

    @Before
    public void openMainScreen() throws Exception {
        // The first-time flag is cleared before the activity is created, so the main screen starts
        // as it would on a later run.
        SharedPreferencesHelper.setFirstTime(context, false);
        // Launch.start builds the activity through create, start and resume, then idles the main
        // looper once.
        main = Launch.start(new Intent(context, TokenGenerateActivity.class));
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Activity openForm() throws Exception {
        main.findViewById(R.id.addManualCard).performClick();
        // Robolectric only records the started intent. Launch.start below is what actually creates
        // the form, after the component check confirms the card opened the manual-entry screen.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AddManualTokenActivity.class.getName(), next.getComponent().getClassName());
        return Launch.start(next);
    }

    /**
     * type and algorithm are spinner positions. From the asserts below, type 0 is TOTP, type 1 is
     * HOTP, and algorithm 1 is SHA256. time fills et_token_refresh_time, which holds the period in
     * seconds for TOTP (30 in the first test) and the counter for HOTP (40 in the second).
     */
    private static void fill(Activity form, String name, String secret, int type, int algorithm, String time) {
        ((EditText) form.findViewById(R.id.et_website_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_user_name)).setText("me");
        ((EditText) form.findViewById(R.id.et_secret_key)).setText(secret);
        ((Spinner) form.findViewById(R.id.spinner_token_type)).setSelection(type);
        ((Spinner) form.findViewById(R.id.spinner_algorithm)).setSelection(algorithm);
        // Android delivers spinner selection callbacks through the main looper, so idling here
        // lets them run before the refresh time is typed. The time is set last so it is the value
        // the form holds.
        idle();
        ((EditText) form.findViewById(R.id.et_token_refresh_time)).setText(time);
    }

    private static void save(Activity form) {
        // The save button is clicked and the looper idled, so work the click posts, such as
        // finishing the form, has run before the caller asserts.
        form.findViewById(R.id.imgSaveToken).performClick();
        idle();
    }

    private List<Token> tokens() {
        // Reads straight from the database, so the checks do not depend on the list adapter having
        // reloaded.
        return new NoteWebsiteDatabaseService(context).receiveAllTokensFromDb();
    }

    private View row(int position) throws Exception {
        return Launch.tokenRow(main, position);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The shown code may roll over between reading the token and rendering the row. The row is
     * therefore accepted if it matches the code computed before the row was read or the one
     * computed after. For example, if a 30-second period ends between the two getCode calls,
     * either value passes.
     */
    private void assertRowShows(Token token) throws Exception {
        String before = token.getCode();
        View row = row(0);
        String shown = text(row, R.id.txt_token_code);
        // mIssuerInt holds the name typed into et_website_name, as the edit test confirms by
        // reading back "My Bank".
        assertEquals(token.mIssuerInt, text(row, R.id.txt_issuer_txt));
        assertTrue(shown.equals(before) || shown.equals(token.getCode()));
        assertTrue(text(row, R.id.txt_token_code).matches("\\d{6}"));
    }

    @Test
    public void newTotpTokenShowsInTheListWithItsCode() throws Exception {
        Activity form = openForm();
        // Type 0 and algorithm 0 with period 30, the smallest time the form accepts.
        fill(form, "Mail", SECRET, 0, 0, "30");
        save(form);
        // A successful save closes the form, so isFinishing is the sign that validation passed.
        assertTrue(form.isFinishing());
        List<Token> stored = tokens();
        assertEquals(1, stored.size());
        assertEquals(MainTokenType.TOTP, stored.get(0).getType());
        assertEquals(30, stored.get(0).getIntervalSec());
        assertRowShows(stored.get(0));
    }

    @Test
    public void newHotpTokenShowsInTheListWithItsCode() throws Exception {
        Activity form = openForm();
        // HOTP with SHA256 and 40 in the time field, which becomes the counter; toString is the
        // only place the test reads the counter from.
        fill(form, "Bank", SECRET, 1, 1, "40");
        save(form);
        Token token = tokens().get(0);
        assertEquals(MainTokenType.HOTP, token.getType());
        assertEquals("SHA256", token.getAlgorithm());
        assertTrue(token.toString().contains("counter=40"));
        assertRowShows(token);
        // HOTP rows show the manual refresh icon, since their code changes only when the counter
        // advances.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_token_refresh).getVisibility());
    }

    @Test
    public void eachFailedCheckShowsItsErrorAndStoresNothing() throws Exception {
        // One form is reused. Each fill fixes the previous error and introduces exactly one new
        // fault, so each assertion ties one check to its message.
        Activity form = openForm();
        EditText name = form.findViewById(R.id.et_website_name);
        EditText time = form.findViewById(R.id.et_token_refresh_time);
        EditText secret = form.findViewById(R.id.et_secret_key);

        fill(form, "", SECRET, 0, 0, "30");
        save(form);
        assertEquals("Please Enter Your Website Name.", name.getError().toString());

        fill(form, "Mail", SECRET, 0, 0, "");
        save(form);
        assertEquals("Please enter token time 30 second or more than 30 seconds.", time.getError().toString());

        // The error left by the empty-time case is cleared, so the "29" assertion can only pass if
        // 29 seconds is rejected on its own.
        time.setError(null);
        fill(form, "Mail", SECRET, 0, 0, "29");
        save(form);
        assertEquals("Please enter token time 30 second or more than 30 seconds.", time.getError().toString());

        // Seven characters fall under the secret key length rule, while the name and the time of
        // 30 are valid.
        fill(form, "Mail", "ABCDEFG", 0, 0, "30");
        save(form);
        assertEquals("Secret key Must be grater than 8 character.", secret.getError().toString());

        // None of the four saves got through: the form stays open and nothing is stored.
        assertFalse(form.isFinishing());
        assertEquals(0, tokens().size());
    }

    @Test
    public void editingTheNameUpdatesThatRowAndKeepsTheRest() throws Exception {
        Activity form = openForm();
        // TOTP with SHA256 and a 60-second period, all of which must survive an edit that only
        // changes the name.
        fill(form, "Bank", SECRET, 0, 1, "60");
        save(form);
        Token before = tokens().get(0);

        // The row menu's edit item (job 4).
        Launch.rowMenu(row(0), R.id.token_edit);
        // The edit screen is reached from the row menu, and its intent is read from main because
        // the menu lives on the list screen.
        Activity edit = Launch.start(shadowOf(main).getNextStartedActivity());
        EditText name = edit.findViewById(R.id.et_website_name);
        assertEquals("Bank", name.getText().toString());
        name.setText("My Bank");
        save(edit);

        List<Token> stored = tokens();
        assertEquals(1, stored.size());
        Token after = stored.get(0);
        // An unchanged id shows that the edit updated the existing row rather than inserting a
        // second token; the size-1 check above backs this up.
        assertEquals(before.getId(), after.getId());
        assertEquals("My Bank", after.mIssuerInt);
        assertEquals(SECRET, after.getSecret());
        assertEquals("SHA256", after.getAlgorithm());
        assertEquals(60, after.getIntervalSec());
        assertEquals("My Bank", text(row(0), R.id.txt_issuer_txt));
    }

    @Test
    public void editingAHotpTokenKeepsItsAlgorithmDigitsAndCounterBelowThirty() throws Exception {
        // As the scan screen hands a token on.
        MainApplication.getBus().post(new TokenCodeEvent("otpauth://hotp/Shop:me?secret=" + SECRET + "&issuer=Shop&algorithm=SHA256&digits=8&counter=5"));
        // Taken before the edit. An equal code afterwards shows that the secret, counter,
        // algorithm and digits all came through unchanged.
        String code = tokens().get(0).getCode();
        Launch.rowMenu(row(0), R.id.token_edit);
        Activity edit = Launch.start(shadowOf(main).getNextStartedActivity());
        // The counter 5 appears in the time field, below the 30 the add form demands, yet the save
        // below still finishes the screen.
        assertEquals("5", ((EditText) edit.findViewById(R.id.et_token_refresh_time)).getText().toString());
        save(edit);
        assertTrue(edit.isFinishing());

        Token after = tokens().get(0);
        assertEquals(MainTokenType.HOTP, after.getType());
        assertEquals("SHA256", after.getAlgorithm());
        assertEquals(8, after.getDigits());
        // An unchanged code also shows that saving did not advance the HOTP counter.
        assertEquals(code, after.getCode());
        assertEquals(code, text(row(0), R.id.txt_token_code));
    }

    @Test
    public void aPickedIconIsStoredAndShownOnTheRow() throws Exception {
        Activity form = openForm();
        form.findViewById(R.id.layoutIcon).performClick();
        idle();
        // The icon sheet is a DialogFragment found by its tag "IconImage" on the form's support
        // fragment manager.
        DialogFragment sheet = (DialogFragment) ((FragmentActivity) form).getSupportFragmentManager().findFragmentByTag("IconImage");
        RecyclerView icons = sheet.getDialog().findViewById(R.id.rv_image_icon);
        // Robolectric does not lay out the dialog's RecyclerView here, so it is measured and laid
        // out by hand at 1080 wide and up to 1920 high. Without this,
        // findViewHolderForAdapterPosition would find no holder.
        icons.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        icons.layout(0, 0, 1080, 1920);
        // Position 0 is the icon_google drawable, as the assertion on the form's image confirms.
        icons.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(R.drawable.icon_google, shadowOf(((ImageView) form.findViewById(R.id.service_image)).getDrawable()).getCreatedFromResId());

        fill(form, "Mail", SECRET, 0, 0, "30");
        save(form);
        // The icon is stored as its resource name, and the row turns that name back into the same
        // drawable id.
        assertEquals("icon_google", tokens().get(0).getStrIcon());
        ImageView rowIcon = row(0).findViewById(R.id.imgTokenIcon);
        assertEquals(R.drawable.icon_google, shadowOf(rowIcon.getDrawable()).getCreatedFromResId());
    }
}
