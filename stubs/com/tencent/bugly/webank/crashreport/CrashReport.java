/*
 * Plain stand-in for Bugly's crash reporting (a crash-report service): nothing is sent.
 */
package com.tencent.bugly.webank.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    public static class UserStrategy {
        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
        }

        public void setAppPackageName(String packageName) {
        }

        public void setAppVersion(String version) {
        }
    }

    public static void setSdkExtraData(Context context, String key, String value) {
    }

    public static void putUserData(Context context, String key, String value) {
    }

    /**
     * Only logs the app id, whereas Bugly's own initCrashReport sets up crash capture and report
     * upload.
     */
    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.d("CrashReport", "crash reports are not sent: " + appId);
    }
}
