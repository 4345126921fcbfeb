/*
 * Mutable build values. AppConfig copies them into final constants when it first loads, so changes
 * made here afterwards do not reach those constants.
 */
package unnamed;

public class AppSettings {
    public static String BUILD_TYPE = "release";

    public static String EXTRA = "";
    /**
     * 当前的version_code
     */
    public static int VERSION_CODE = 10159;

    /**
     * 当前的version_name
     */
    public static String VERSION_NAME = "1.5.1";
    public static boolean DEBUG = false;
    public static boolean TESTING = false;
    public static String PACKAGE_NAME = "com.example.finance.android";
}
