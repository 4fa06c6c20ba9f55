package two.factor.authenticator.generator.code.Interface;

/**
 * Tells the host screen whether the token list has rows (1) or is empty (0).
 */
public interface tokenGenerateEventListener {
    void tokenListGenerate(int listOfToken, boolean isHiddenItemAvail);
}
