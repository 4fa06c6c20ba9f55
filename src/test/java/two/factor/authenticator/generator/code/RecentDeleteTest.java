/*
 * Checks the recently deleted screen using tokens written straight through TokenProvider with
 * delete_token set to 1. The single test lists two such tokens, filters them with a search text
 * and restores one through its dialog. It then deletes the other for good through a long-press
 * dialog. After each step it compares the adapter's count with what the provider and
 * NoteWebsiteDatabaseService still hold.
 */
package two.factor.authenticator.generator.code;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import two.factor.authenticator.generator.code.Activity.RecentDeleteActivity;
import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Databse.TokenProvider;
import two.factor.authenticator.generator.code.Utils.Token;

/** Job 22: recently deleted tokens are listed, searched, restored and deleted for good. */
@RunWith(RobolectricTestRunner.class)
public class RecentDeleteTest {

    /**
     * Shared by insertDeleted, the provider queries and tokens(), so they all go through the same
     * content resolver and database as the screen.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** A token marked deleted (delete_token = 1), written through TokenProvider; no screen of the app sets the mark. */
    private void insertDeleted(String issuer) {
        // Each field is given a value except counter. The secret, type, algorithm, digits and
        // period together make each row a valid six-digit TOTP token.
        ContentValues values = new ContentValues();
        values.put("label", "me");
        values.put("issuer_int", issuer);
        values.put("issuer_ext", issuer);
        values.put("secret", "JBFHX9CSUMMI2IFV");
        values.put("type", "TOTP");
        values.put("algorithm", "SHA1");
        values.put("digits", 6);
        values.put("period", 30);
        values.put("delete_token", 1);
        context.getContentResolver().insert(TokenProvider.GENERATE_TOKEN_URI, values);
    }

    /**
     * RecyclerView binds rows only after measure and layout, so the list gets a fixed 1080 by 1920
     * size first. Idling before that lets pending adapter changes land. A position with no bound
     * holder makes this throw.
     */
    private static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<Token> tokens() {
        return new NoteWebsiteDatabaseService(context).receiveAllTokensFromDb();
    }

    @Test
    public void listsSearchesRestoresAndDeletesForGood() throws Exception {
        insertDeleted("Alpha");
        insertDeleted("Beta");
        Activity screen = Launch.start(new Intent(context, RecentDeleteActivity.class));
        RecyclerView list = screen.findViewById(R.id.rvRestoreDelete);
        assertEquals(2, list.getAdapter().getItemCount());

        ((EditText) screen.findViewById(R.id.edtSearch)).setText("alp");
        assertEquals(1, list.getAdapter().getItemCount());
        View alpha = row(list, 0);
        assertEquals("Alpha", ((TextView) alpha.findViewById(R.id.tv_username)).getText().toString());

        // The restore icon opens a dialog whose linRestore option sets delete_token to 0 for
        // Alpha. The provider query confirms this by issuer and mark.
        alpha.findViewById(R.id.img_restoreToken).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linRestore).performClick();
        // One row remains, and the later delete shows it is Beta. So after a restore, the list
        // shows all remaining deleted tokens rather than only those matching 'alp'.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, context.getContentResolver().query(TokenProvider.GENERATE_TOKEN_URI, null,
                "issuer_int = ? AND delete_token = ?", new String[]{"Alpha", "0"}, null).getCount());

        View beta = row(list, 0);
        // A long press opens the delete-for-good dialog, and linYes confirms it. The list empties
        // and ll_no_data appears. Storage then holds only the restored Alpha.
        beta.findViewById(R.id.mainRoot).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.linYes).performClick();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_no_data).getVisibility());
        List<Token> left = tokens();
        assertEquals(1, left.size());
        assertEquals("Alpha", left.get(0).getIssuer());
    }
}
