package scot.gabber.android.gabber;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "scot.gabber.android.gabber";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sourceSets";
  public static final int VERSION_CODE = 2040415;
  public static final String VERSION_NAME = "2.4.4";
}
