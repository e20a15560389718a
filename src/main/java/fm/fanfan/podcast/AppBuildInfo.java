/*
 * Fixed build constants for a release build: application id, build type, an empty flavor, version
 * code and name, and false debug and test flags.
 */
package fm.fanfan.podcast;

public final class AppBuildInfo {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "fm.fanfan.podcast";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2000410;
    public static final String VERSION_NAME = "2.0.4.10";
    public static final boolean IS_TEST_BUILD = false;
}
