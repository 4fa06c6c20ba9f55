/*
 * Two callbacks for a token: one to recover it, one to delete it.
 */
package two.factor.authenticator.generator.code.Interface;

import two.factor.authenticator.generator.code.Utils.Token;

public interface TokenRecoveryListener {
    void onTokenRecovery(Token token);

    void onDeleteTokenRecovery(Token token);
}
