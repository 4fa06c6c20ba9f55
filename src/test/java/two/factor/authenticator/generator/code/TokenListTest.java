/*
 * Drives the token screen under Robolectric at a fixed phone-sized screen. Each test builds the
 * activity, posts otpauth URIs on the application's event bus as tokens to add, then reads the
 * RecyclerView rows and clicks their controls. The helpers share the controller, activity and list
 * fields, so start must run before rows, row, click or restart. Restart destroys the activity and
 * builds a fresh one without posting anything, so whatever reappears must have been stored. The
 * static search flag is reset after every test.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import two.factor.authenticator.generator.code.Activity.TokenGenerateActivity;
import two.factor.authenticator.generator.code.Fragment.TokenGenerateFragment;
import two.factor.authenticator.generator.code.MitUtils.MainApplication;
import two.factor.authenticator.generator.code.Utils.SharedPreferencesHelper;
import two.factor.authenticator.generator.code.Utils.Token;
import two.factor.authenticator.generator.code.Utils.TokenCodeEvent;

/** Jobs 3 and 4: the token screen shows stored tokens with their codes and handles its row actions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class TokenListTest {

    /**
     * Shared by the TOTP and HOTP tokens; the HOTP codes asserted for SHOP at counters 0 and 1
     * follow from it.
     */
    private static final String SECRET = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * The issuers differ, so a row's issuer text identifies its token, and only Bank contains the
     * search test's "ban".
     */
    private static final String ALICE = "otpauth://totp/Mail:alice?secret=" + SECRET + "&issuer=Mail";
    private static final String BOB = "otpauth://totp/Bank:bob?secret=JBFHX9CSUMMI2IFV&issuer=Bank";
    private static final String SHOP = "otpauth://hotp/Shop:me?secret=" + SECRET + "&issuer=Shop";

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start and replaced by each restart; every helper reads them, so none of them works
     * before start.
     */
    private ActivityController<TokenGenerateActivity> controller;
    private TokenGenerateActivity screen;
    private RecyclerView list;

    /**
     * Clears the intro flag, then fully sets up the activity before any token is posted, so the
     * screen exists to receive them.
     */
    private void start(String... uris) throws Exception {
        SharedPreferencesHelper.setFirstTime(context, false);
        controller = Robolectric.buildActivity(TokenGenerateActivity.class).setup();
        screen = controller.get();
        list = screen.findViewById(R.id.recycler_token_item);
        Launch.settle();
        for (String uri : uris) {
            // As the scan and add screens do.
            MainApplication.getBus().post(new TokenCodeEvent(uri));
            // Settling after every post lets each token be handled before the next arrives, which
            // keeps the rows in the order given.
            Launch.settle();
        }
    }

    @After
    public void endSearch() {
        // A static flag the search box sets; it outlives the test's activity like it outlives a screen.
        TokenGenerateFragment.isSearch = false;
    }

    /**
     * Takes the activity through pause, stop and destroy in lifecycle order, then starts one with
     * no URIs, so any rows afterwards come from storage rather than the bus.
     */
    private void restart() throws Exception {
        controller.pause().stop().destroy();
        start();
    }

    private int rows() {
        // Counts zero while no adapter is set instead of throwing.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private View row(int position) {
        // Only rows the RecyclerView has laid out have a view holder; the 411x891 dp qualifier
        // leaves room for the three rows the tests use at most.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void click(View view) throws Exception {
        view.performClick();
        // Settles after the click so the app's reaction is in place before the caller asserts.
        Launch.settle();
    }

    @Test
    public void totpRowShowsItsCodeAndTheCountdownTicks() throws Exception {
        // Taken before start, so the shown code must match either this value or one taken
        // afterwards if a step boundary falls in between.
        String before = new Token(ALICE).getCode();
        start(ALICE);
        assertEquals(1, rows());
        View row = row(0);
        assertEquals("Mail", text(row, R.id.txt_issuer_txt));
        String shown = text(row, R.id.txt_token_code);
        // The code of this 30 s step (or the next one, should the step end just now).
        assertTrue(shown.equals(before) || shown.equals(new Token(ALICE).getCode()));
        String left = text(row, R.id.progress_text);
        long seconds = Long.parseLong(left);
        // The seconds left in a 30 s step lie between 1 and 30.
        assertTrue(seconds >= 1 && seconds <= 30);

        // Waits over one second of real time and then settles, so the seconds-left text must have
        // changed.
        Thread.sleep(1100);
        Launch.settle();
        assertNotEquals(left, text(row, R.id.progress_text));
        // No bundled icon for "Mail": the coloured letter shows.
        for (int i = 0; i < 50 && text(row, R.id.username_txt).isEmpty(); i++) Launch.settle(); // Picasso fails on its threads
        assertEquals("M", text(row, R.id.username_txt));

        // Each resume binds the row again; it still ticks once per 100 ms.
        controller.pause().resume();
        controller.pause().resume();
        Launch.settle();
        // A one-element array, because the anonymous watcher can only capture effectively final
        // locals.
        int[] ticks = {0};
        ((TextView) row(0).findViewById(R.id.txt_token_code)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { ticks[0]++; }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Over one simulated second a 100 ms tick sets the text about 10 times, and 11 allows one
        // extra; a leftover timer from each earlier resume would raise the count to around 30.
        assertTrue(ticks[0] <= 11);
    }

    @Test
    public void hotpRefreshShowsTheNextCodeAndKeepsItAfterARestart() throws Exception {
        start(SHOP);
        // The code for counter 0; the refresh click advances the counter, which gives counter 1's
        // code.
        assertEquals("755224", text(row(0), R.id.txt_token_code));
        click(row(0).findViewById(R.id.img_token_refresh));
        assertEquals("287082", text(row(0), R.id.txt_token_code));

        restart();
        // Seeing counter 1's code on a fresh activity shows that the advanced counter was stored.
        assertEquals("287082", text(row(0), R.id.txt_token_code));
    }

    @Test
    public void malformedUriAddsNothing() throws Exception {
        // "1!" is not valid base32, so the token is refused with a toast and no row is added.
        start("otpauth://totp/Mail:alice?secret=1!");
        assertEquals(context.getString(R.string.invalid_token), ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());
    }

    @Test
    public void searchNarrowsTheList() throws Exception {
        start(ALICE, BOB);
        assertEquals(2, rows());
        ((SearchView) screen.findViewById(R.id.search_text)).setQuery("ban", false);
        Launch.settle();
        assertEquals(1, rows());
        assertEquals("Bank", text(row(0), R.id.txt_issuer_txt));
    }

    @Test
    public void hideTakesARowAwayAndShowHiddenBringsItBackUntilHiddenAgain() throws Exception {
        start(ALICE, BOB);
        // Hiding Mail, the first row, leaves only Bank.
        click(row(0).findViewById(R.id.img_hide_item));
        assertEquals(1, rows());
        assertEquals("Bank", text(row(0), R.id.txt_issuer_txt));

        click(screen.findViewById(R.id.btn_show_hidden_item));
        assertEquals(2, rows());
        // With hidden rows shown, Mail is back in first place and carries the show icon that marks
        // it as hidden.
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.img_show_item).getVisibility());
        click(screen.findViewById(R.id.btn_hide_hidden_item));
        assertEquals(1, rows());
    }

    /** Long-presses a row and drags it down past the next one, as a finger does. */
    private void dragDown(int position) throws Exception {
        View view = row(position);
        float x = view.getWidth() / 2f;
        float y = view.getTop() + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding still for one simulated second lets the long-press fire, so the row is picked up
        // before the finger moves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Moving 1.25 row heights from the centre passes the next row's middle: a 100 px row goes
        // from top+50 to top+175, 75 px into the next row.
        y += view.getHeight() * 1.25f;
        // Two moves and then a lift, 20 ms apart, as a quick drag would send them.
        for (int action : new int[]{MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // A final idle and settle let the drop finish and the new order be applied before the
        // caller reads it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Launch.settle();
    }

    private String order() {
        StringBuilder issuers = new StringBuilder();
        for (int i = 0; i < rows(); i++) {
            issuers.append(text(row(i), R.id.txt_issuer_txt)).append(' ');
        }
        // Trim drops the space left after the last issuer.
        return issuers.toString().trim();
    }

    @Test
    public void twoDragsReorderAndTheOrderSurvivesARestart() throws Exception {
        start(ALICE, BOB, SHOP);
        // The first drag moves Mail below Bank; the second then moves Mail, now row 1, below Shop.
        dragDown(0);
        assertEquals("Bank Mail Shop", order());
        dragDown(1);
        assertEquals("Bank Shop Mail", order());

        // The order must come back the same from storage.
        restart();
        assertEquals("Bank Shop Mail", order());
    }

    @Test
    public void deleteAsksThenRemovesTheToken() throws Exception {
        start(ALICE, BOB);
        Launch.rowMenu(row(0), R.id.token_delete);
        Launch.settle();
        // Delete only opens a confirmation, so both rows are still there.
        assertEquals(2, rows());

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming with the positive button removes Mail, which leaves Bank first.
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(1, rows());
        assertEquals("Bank", text(row(0), R.id.txt_issuer_txt));
    }

    @Test
    public void copyPutsTheCodeOnTheClipboard() throws Exception {
        start(ALICE);
        // Taken after start, so the copied code may also belong to the next step if one began
        // meanwhile.
        String before = new Token(ALICE).getCode();
        click(row(0).findViewById(R.id.img_token_copy));
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied.equals(before) || copied.equals(new Token(ALICE).getCode()));
    }
}
