/*
 * Stand-in for the Umeng push SDK's set-up (its server can't be reached here): keeps the app key and
 * push secret that PushAgent registers with.
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {

    static String appKey;
    static String pushSecret;
    private static boolean log;

    public static void setLogEnabled(boolean enabled) {
        log = enabled;
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.pushSecret = pushSecret;
        if (log) {
            Log.d("UMConfigure", "init " + appKey + " channel " + channel);
        }
    }

    /** The app key and push secret given to init, or null when one is missing. */
    public static String[] credentials() {
        return appKey == null || pushSecret == null ? null : new String[]{appKey, pushSecret};
    }
}
