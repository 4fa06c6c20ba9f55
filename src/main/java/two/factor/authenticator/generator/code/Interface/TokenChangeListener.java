package two.factor.authenticator.generator.code.Interface;

import two.factor.authenticator.generator.code.Utils.Token;

/**
 * Stores the changes the token list makes: a saved token, a deleted one, and one to show as a QR
 * code.
 */
public interface TokenChangeListener {
    void tokenSaved(Token token);

    void tokenDelete(Token token);

    void tokenShare(Token token);
}
