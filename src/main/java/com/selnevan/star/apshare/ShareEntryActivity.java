/*
 * Short-lived Activity that receives the Alipay share SDK's callback Intent. It reads the app key
 * from the Cordova config, creates an API instance and lets it parse the launching Intent. Any
 * request or response object is reposted on the default EventBus for subscribers elsewhere. It
 * calls finish() at the end of onCreate, so it does not stay on screen.
 */
package com.selnevan.star.apshare;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPAPIEventHandler;
import com.alipay.share.sdk.openapi.IAPApi;
import com.lorsabex.hcmobile.util.Util;

import org.greenrobot.eventbus.EventBus;

public  class ShareEntryActivity extends Activity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appKey = Util.getCordovaConfigTag("share_alipay_appKey", "value");
        IAPApi api = APAPIFactory.createZFBApi(getApplicationContext(), appKey,
                false);
        api.handleIntent(getIntent(), new IAPAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {
                EventBus.getDefault().post(baseReq);
            }

            @Override
            public void onResp(BaseResp baseResp) {
                EventBus.getDefault().post(baseResp);
            }
        });
        finish();
    }
}
