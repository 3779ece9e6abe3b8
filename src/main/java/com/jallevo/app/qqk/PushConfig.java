/*
 * Derives push-service permission names by appending fixed suffixes to AppConfig.APP_ID.
 */
package com.jallevo.app.qqk;

public final class PushConfig {

    /**
     * Each name is a compile-time constant, since APP_ID and the suffixes are literals.
     */
    public static final class PushPermissions {
        // 极光推送
        public static final String JPUSH_MESSAGE_PERMISSION = AppConfig.APP_ID + ".permission.JPUSH_MESSAGE";
        // 小米推送
        public static final String MIPUSH_RECEIVE_PERMISSION = AppConfig.APP_ID + ".permission.MIPUSH_RECEIVE";
        // 华为推送
        public static final String HUAWEI_PUSH_PERMISSION = AppConfig.APP_ID + ".huawei.permission.PROCESS_PUSH_MSG";
    }
}
