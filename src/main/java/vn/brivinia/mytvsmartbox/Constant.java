/*
 * Shared string constants: a log tag, a preference key, an update location prefix, three package
 * type codes, and the package and main activity class name to launch, the latter built from the
 * package name.
 */
package vn.brivinia.mytvsmartbox;

public class Constant {
    public static final String TAG = "MYTV_LAUNCHER";
    public static final String VERSION_CODE = "version_code";
    public static final String URL_UPDATE_LOCATION_PREFIX = "http://apps.example/apk";

    public static final String TYPE_FAFILM = "FAF";
    public static final String TYPE_VTVCAB = "VTVCab";
    public static final String TYPE_HBO = "HBO";

    public static final String PACKAGE_TO_LAUNCH = "vn.brivinia.mytvsmartbox";
    public static final String CLASS_TO_LAUNCH = PACKAGE_TO_LAUNCH + ".main.MainActivity";

    public static final String TAG_PACKAGE_TYPE = "TAG_PACKAGE_TYPE";

}
