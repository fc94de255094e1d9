/*
 * Stand-in for the Alipay share SDK (not served), which talks to the Alipay app.
 */
package com.alipay.share.sdk.openapi;

import android.content.Context;

public class APAPIFactory {
    public static IAPApi createZFBApi(Context context, String appId, boolean checkSignature) {
        return new IAPApi(context.getApplicationContext(), appId);
    }
}
