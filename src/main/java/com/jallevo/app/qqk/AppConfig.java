/*
 * Holds compile-time constants for the app identifier, build settings and distribution channels,
 * with no logic of its own; PushConfig reads APP_ID from here.
 */
package com.jallevo.app.qqk;

public final class AppConfig {
    // App IDs
    public static final String APP_ID = "com.solmevan.doctor";

    // Build Configs
    public static final boolean DEBUG = false;
    public static final String APP_NAME = "QQKDoctor";
    public static final String BUILD_TYPE = "release";
    /**
     * The flavor name joins APP_NAME, then PAY_CHANNEL, then MARKET_CHANNEL, each capitalized, so
     * it should change along with them.
     */
    public static final String FLAVOR_NAME = "QQKDoctorAliwxpayXiaomi";
    public static final int VERSION_CODE = 38;
    public static final String VERSION_NAME = "1.1";

    // Channel Configs
    public static final String MARKET_CHANNEL = "xiaomi";
    public static final String PAY_CHANNEL = "aliwxpay";
    public static final String PUSH_CHANNEL = "xiaomi";

    public static final boolean CRASH_REPORT_ENABLED = false;
}
