package two.factor.authenticator.generator.code.Interface;

/**
 * The two kinds of one-time password a token can make: time based (RFC 6238) and counter based
 * (RFC 4226).
 */
public enum MainTokenType {
    TOTP,
    HOTP
}
