/*
 * Plain stand-in for the OPPO vendor push channel of the Umeng SDK (a push service).
 */
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.d("OppoRegister", "vendor channel not available: " + appKey);
    }
}
