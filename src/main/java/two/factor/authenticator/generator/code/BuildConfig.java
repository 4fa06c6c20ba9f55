package two.factor.authenticator.generator.code;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "two.factor.authenticator.generator.code";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 31;
  // Field from default config.
  public static final String VERSION_NAME = "1.30";
}
