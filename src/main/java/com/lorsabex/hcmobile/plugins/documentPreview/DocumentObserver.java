/*
 * Starts the X5 web engine through QbSdk when the application is created, and records the result
 * in HcmobileApp.mTbsCode. A successful view init sets it to 1 and a failed one sets it to 2.
 * Under one specific package name, startup waits for a remote flag fetched with HttpManager and
 * runs only when that flag is true. FileManager reads mTbsCode to decide whether documents open in
 * FileDisplayActivity or in a system app.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.appplugin.ApplicationObserver;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.util.IsPerssionBean;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

public class DocumentObserver extends ApplicationObserver {

    @Override
    public void onCreate() {
        super.onCreate();

        initX5();

    }

    private void initX5() {


        // Under the matched package name, the X5 start depends on the server flag; every other
        // package starts it straight away.
        if (HcmobileApp.getApplication().getPackageName().equals("com.hcapp.test")) {
            requestResult();
        } else {
            openX5();
        }


    }


    public void requestResult() {
        HttpManager.get("http://203.0.113.2:8016/test/shelf/flag", null, IsPerssionBean.class)
                .subscribe(new SingleObserver<IsPerssionBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(IsPerssionBean isPerssionBean) {
                        Log.e("当前状态", String.valueOf(isPerssionBean.isResult()));
                        // A false result or a failed request leaves X5 uninitialized, so mTbsCode
                        // keeps whatever value it already had.
                        if (isPerssionBean.isResult()) {
                            openX5();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });


    }




    public void openX5(){
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

            @Override
            public void onViewInitFinished(boolean arg0) {
                // x5內核初始化完成的回调，为true表示x5内核加载成功
                Log.d("powyin", "tbs : onViewInitFinished " + arg0);
                // FileManager sends documents to FileDisplayActivity only when this value is 1.
                if (arg0) {
                    HcmobileApp.mTbsCode = 1;
                } else {
                    HcmobileApp.mTbsCode = 2;
                }
            }

            @Override
            public void onCoreInitFinished() {
                Log.d("powyin", "tbs : onCoreInitFinished");
            }
        };
        //x5内核初始化接口
        QbSdk.initX5Environment(getApplicationContext(), cb);
    }
}
