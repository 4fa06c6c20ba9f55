/*
 * Checks that Token makes the RFC 6238 and RFC 4226 test codes, keeps every field through an
 * otpauth URI round trip, and refuses malformed URIs. It also runs TokenProvider's query, insert,
 * update, delete and bulk insert through the application's content resolver. Provider rows are
 * built by turning Tokens into ContentValues with Cupboard.
 */
package two.factor.authenticator.generator.code;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import two.factor.authenticator.generator.code.Databse.NoteWebsiteDatabaseService;
import two.factor.authenticator.generator.code.Databse.TokenProvider;
import two.factor.authenticator.generator.code.Utils.MalformedTokenException;
import two.factor.authenticator.generator.code.Utils.Token;

/** Jobs 3 and 31: the codes a Token makes (RFC 6238 / RFC 4226 vectors), its otpauth URI, and TokenProvider. */
@RunWith(RobolectricTestRunner.class)
public class TokenTest {

    // RFC 6238 appendix B seeds "1234567890..." of 20, 32 and 64 bytes, in base32.
    private static final String SHA1 = "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQ";
    /**
     * At 5 bits per base32 character, SHA1's 32 characters make 20 bytes; SHA512 keeps SHA256's
     * first 48 characters, exactly 30 bytes, so the two texts join on a whole byte.
     */
    private static final String SHA256 = SHA1 + "GEZDGNBVGY3TQOJQGEZA";
    private static final String SHA512 = SHA256.substring(0, 48) + "GEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNBVGY3TQOJQGEZDGNA";

    private static String code(String uri) throws Exception {
        return new Token(uri).getCode();
    }

    @Test
    public void rfc6238AndRfc4226Vectors() throws Exception {
        // T = 59 s is time step 1: a period that puts now in its second step gives that step through the clock.
        long period = System.currentTimeMillis() / 1000 * 3 / 4;
        String totp = "otpauth://totp/Test:me?digits=8&period=" + period;
        // Eight digits, as the RFC vectors give for that step with each hash.
        assertEquals("94287082", code(totp + "&secret=" + SHA1));
        assertEquals("46119246", code(totp + "&secret=" + SHA256 + "&algorithm=SHA256"));
        assertEquals("90693936", code(totp + "&secret=" + SHA512 + "&algorithm=SHA512"));
        // RFC 4226 counter 9 read from the URI (counters 0 and 1: TokenListTest's HOTP refresh).
        assertEquals("520489", code("otpauth://hotp/Test:me?secret=" + SHA1 + "&counter=9"));
    }

    @Test
    public void uriRoundTripKeepsEveryFieldAndTheEditedNameApart() throws Exception {
        // The issuer parameter differs from the label's prefix, so the test can tell which one
        // each getter returns.
        Token token = new Token("otpauth://hotp/Mail:bob@example.com?secret=" + SHA1
                + "&issuer=My%20Mail&algorithm=SHA256&digits=8&counter=5&icon=icon_mail");
        assertEquals("Mail", token.getIssuer());
        // The parameter, URL-decoded, is kept apart from getIssuer's label prefix.
        assertEquals("My Mail", token.mIssuerInt);
        assertEquals("bob@example.com", token.mLabel);
        Token back = new Token(token.toString());
        // Equal and serialised the same after parsing its own string; the later counter bump must
        // break equality, so the counter takes part in it.
        assertEquals(token, back);
        assertEquals(token.toString(), back.toString());
        assertEquals(8, back.getCode().length());
        back.increaseCounter();
        assertNotEquals(token, back);
    }

    @Test
    public void malformedUrisAreRefused() {
        // Each URI breaks one rule: wrong scheme, unknown type, missing secret, bad base32,
        // unknown algorithm, or non-numeric digits.
        for (String uri : new String[]{"http://totp/a?secret=" + SHA1, "otpauth://motp/a?secret=" + SHA1,
                "otpauth://totp/a", "otpauth://totp/a?secret=1!", "otpauth://totp/a?secret=" + SHA1 + "&algorithm=NONE",
                "otpauth://totp/a?secret=" + SHA1 + "&digits=x"}) {
            // The URI is the message, so a failure names the case that was accepted.
            assertThrows(uri, MalformedTokenException.class, () -> new Token(uri));
        }
    }

    private static ContentValues values(String uri) throws Exception {
        new NoteWebsiteDatabaseService(RuntimeEnvironment.getApplication()); // its static block registers Token with Cupboard
        ContentValues values = cupboard().withEntity(Token.class).toContentValues(new Token(uri));
        // The _id key is dropped, so the inserted row does not carry the Token's own id.
        values.remove("_id");
        return values;
    }

    private static int count(ContentResolver resolver, String selection, String... args) {
        // Try-with-resources closes the cursor even if counting throws.
        try (Cursor cursor = resolver.query(TokenProvider.GENERATE_TOKEN_URI, null, selection, args, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void providerQueriesInsertsUpdatesDeletesAndBulkInserts() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = TokenProvider.GENERATE_TOKEN_URI;
        Uri row = resolver.insert(uri, values("otpauth://totp/A:a?secret=" + SHA1 + "&issuer=A"));
        long id = ContentUris.parseId(row);
        // The issuer_int column holds the issuer parameter, "A".
        assertEquals(1, count(resolver, "issuer_int = ?", "A"));

        ContentValues hidden = new ContentValues();
        hidden.put("hidden", 1);
        // An update through the row's own URI touches just that row.
        assertEquals(1, resolver.update(row, hidden, null, null));
        assertEquals(1, count(resolver, "hidden = 1"));

        assertEquals(2, resolver.bulkInsert(uri, new ContentValues[]{
                values("otpauth://totp/B:b?secret=" + SHA1 + "&issuer=B"), values("otpauth://totp/C:c?secret=" + SHA1 + "&issuer=C")}));
        // Sorted by label descending, "c" comes first among a, b and c.
        try (Cursor cursor = resolver.query(uri, null, null, null, "label DESC")) {
            assertEquals(3, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("c", cursor.getString(cursor.getColumnIndex("label")));
        }
        try (Cursor one = resolver.query(row, null, null, null, null)) {
            assertEquals(1, one.getCount());
        }

        // Deleting by id removes A, which leaves B and C for the delete over the whole table.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(uri, id), null, null));
        assertEquals(0, count(resolver, "issuer_int = ?", "A"));
        assertEquals(2, resolver.delete(uri, null, null));
        assertEquals(0, count(resolver, null));

        // The path "notes" matches no route, so query and delete both throw
        // IllegalArgumentException.
        Uri unknown = Uri.parse("content://" + TokenProvider.CODE_PROVIDER_AUTHORITY + "/notes");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
