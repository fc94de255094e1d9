/*
 * Receives WeChat payment results. onCreate and onNewIntent hand the Intent to the SDK, which
 * calls onResp. A pay response goes to WeChat.mCallbackContext as success for ERR_OK, or as an
 * error message containing the code otherwise, and the Activity then closes. Any other response
 * type sends a fixed error and leaves it open.
 */
package com.selnevan.star.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.lorsabex.hcmobile.plugins.wxapi.Constants;
import com.lorsabex.hcmobile.plugins.wxapi.WeChat;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

    /**
     * Per instance, unlike the static one in WXEntryActivity; onCreate sets it before onNewIntent
     * can use it.
     */
    private IWXAPI api;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, Constants.APPID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() current before the SDK parses the new delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @SuppressLint("LongLogTag")
    @Override
    public void onResp(BaseResp resp) {
        // The tag is longer than Log's limit, which is why the method carries
        // SuppressLint("LongLogTag").
        Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    // The message text states -4 directly instead of reading resp.errCode.
                    WeChat.mCallbackContext.error("支付结果：取消！errCode=-4");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    WeChat.mCallbackContext.error("支付结果：取消！errCode=" + resp.errCode);

                    break;
                case BaseResp.ErrCode.ERR_OK:
                    WeChat.mCallbackContext.success("支付成功！");
                    break;
                default:
                    // Any code not listed above, such as ERR_SENT_FAILED, is reported with its
                    // numeric value in the message.
                    WeChat.mCallbackContext.error("支付出错！errCode=" + resp.errCode);
                    break;
            }
            finish();
        } else {
            Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);
            // A non-pay response reaches JS as an error with fixed text, and finish() is not
            // called in this branch.
            WeChat.mCallbackContext.error("支付出错！errCode=-4");

        }
    }
}
