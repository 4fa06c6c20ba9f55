package two.factor.authenticator.generator.code.Utils;

/**
 * Thrown by Token(String) for a text that is not a usable otpauth URI.
 */
public class MalformedTokenException extends Exception {
    public MalformedTokenException(String message) {
        super(message);
    }
}
