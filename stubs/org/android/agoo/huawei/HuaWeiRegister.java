/*
 * Plain stand-in for the Huawei vendor push channel of the Umeng SDK (a push service).
 */
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {
    public static void register(Context context) {
        Log.d("HuaWeiRegister", "vendor channel not available: " + context.getPackageName());
    }
}
