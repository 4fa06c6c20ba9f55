/*
 * Callback handed the Token of an item that was long-pressed.
 */
package two.factor.authenticator.generator.code.Interface;

import two.factor.authenticator.generator.code.Utils.Token;

public interface RestoreLongItemEvent {
    void onLongItemClick(Token token);
}
