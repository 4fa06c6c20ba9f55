package two.factor.authenticator.generator.code.Interface;

/**
 * Switches the token list between the visible tokens and all tokens, hidden ones included.
 */
public interface TokenHideOperationHandler {
    void onToggleHiddenItems(Boolean showHiddenItem);
}
