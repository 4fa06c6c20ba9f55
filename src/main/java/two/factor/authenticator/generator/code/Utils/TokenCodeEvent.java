package two.factor.authenticator.generator.code.Utils;

/**
 * Bus event carrying an otpauth URI to add. Tid is the database id the token keeps (an edit or a
 * restore), or -1 for a new token.
 */
public class TokenCodeEvent {
    public final String Turi;
    public final long Tid;

    public TokenCodeEvent(String uri) {
        this(uri, -1);
    }

    public TokenCodeEvent(String uri, long id) {
        this.Turi = uri;
        this.Tid = id;
    }
}
