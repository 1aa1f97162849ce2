/*
 * Holds fixed strings for the app's web API: a base address, endpoint paths built from a versioned
 * API folder, request parameter names, and asset paths for two font files.
 */
package com.app.i2ichanger.Util;

public class ApplicationConstant {

    public static final String BASE_URL = "https://api.example/IconChanger/";

    public static final String URL = "APIs/v1/";

    /**
     * Relative to the base that Common.getDomainName returns, which is the stored domain or
     * BASE_URL.
     */
    public static final String URL_GET_ICON_PACKS = URL+ "get_icon_packs.php";

    public static final String URL_CHECK_USER = URL+ "check_user.php";

    public static final String PARAM_DEVICE_SERIAL_NO = "user_device_serial_no";
    public static final String PARAM_APP_VERSION_KEY = "appVersion";
    public static final String PARAM_APP_SECRET_KEY = "app_secret_key";
    public static final String PARAM_TIME_IN_MILLIES = "time_in_millis";


    public static final String PARAM_IS_PRODUCTION_KEY = "is_production";


    public static final String TYPE_REGULAR_FONT = "fonts/WorkSans-Regular.ttf";
    public static final String TYPE_BOLD_FONT = "fonts/WorkSans-SemiBold.ttf";

}
