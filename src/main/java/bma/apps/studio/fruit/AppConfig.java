/*
 * Compile-time constants for this build: a release, non-debug build of the universal flavor,
 * version code 4, named 1.3.
 */
package bma.apps.studio.fruit;

/**
 * Build configuration values.
 */
public final class AppConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "bma.apps.studio.fruit";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "universal";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3";
}
