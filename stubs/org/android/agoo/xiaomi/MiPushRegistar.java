/*
 * Plain stand-in for the Xiaomi vendor push channel of the Umeng SDK (a push service).
 */
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Log.d("MiPushRegistar", "vendor channel not available: " + appId);
    }
}
