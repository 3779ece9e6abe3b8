package com.jallevo.app.qqk;

/**
 * Build constants the code reads; the values come from AppConfig.
 */
public final class BuildConfig {
    public static final String FLAVOR = AppConfig.APP_NAME;
}
