/*
 * Stand-in for the Alipay share SDK (not served), which talks to the Alipay app.
 */
package com.alipay.share.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Reads the installed Alipay app from the package manager, starts its share activity with a
 * message, and turns the reply that Alipay sends to &lt;package&gt;.apshare.ShareEntryActivity back
 * into a request or a response.
 */
public class IAPApi {

    public static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";
    public static final String ACTION_SHARE = "com.alipay.share.sdk.SEND_MESSAGE";

    private final Context context;
    private final String appId;

    IAPApi(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    private PackageInfo alipay() {
        try {
            return context.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isZFBAppInstalled() {
        return alipay() != null;
    }

    /** The installed Alipay app's version code, or 0. */
    public int getZFBVersionCode() {
        PackageInfo info = alipay();
        return info == null ? 0 : info.versionCode;
    }

    /** Starts Alipay's share activity with the message; false when Alipay is not installed. */
    public boolean sendReq(BaseReq req) {
        if (!isZFBAppInstalled() || !(req instanceof SendMessageToZFB.Req)) {
            return false;
        }
        SendMessageToZFB.Req send = (SendMessageToZFB.Req) req;
        Intent intent = new Intent(ACTION_SHARE).setPackage(ALIPAY_PACKAGE).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("_alipay_appid", appId)
                .putExtra("_alipay_caller_package", context.getPackageName())
                .putExtra("_alipay_transaction", send.transaction)
                .putExtra("_alipay_scene", send.scene);
        if (send.message != null) {
            intent.putExtra("_alipay_title", send.message.title)
                    .putExtra("_alipay_description", send.message.description)
                    .putExtra("_alipay_thumb_url", send.message.thumbUrl);
            if (send.message.mediaObject != null) {
                send.message.mediaObject.write(intent);
            }
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Hands Alipay's reply to the handler: a response when it holds "_alipay_resp_errcode",
     * otherwise a request. False when the intent is not from Alipay.
     */
    public boolean handleIntent(Intent intent, IAPAPIEventHandler handler) {
        if (intent == null || intent.getExtras() == null || !intent.hasExtra("_alipay_transaction")) {
            return false;
        }
        if (intent.hasExtra("_alipay_resp_errcode")) {
            BaseResp resp = new BaseResp();
            resp.errCode = intent.getIntExtra("_alipay_resp_errcode", 0);
            resp.errStr = intent.getStringExtra("_alipay_resp_errstr");
            resp.transaction = intent.getStringExtra("_alipay_transaction");
            handler.onResp(resp);
        } else {
            SendMessageToZFB.Req req = new SendMessageToZFB.Req();
            req.transaction = intent.getStringExtra("_alipay_transaction");
            handler.onReq(req);
        }
        return true;
    }
}
