/*
 * Bridges a JavaScript call to the scanner screen. execute acts only on the "scanSN" action: it
 * reads the first argument as a string, passes it to ScanActivity.launchActivity with the current
 * activity, and registers a ScanCallback that sends the result's string form to the JS success
 * callback. If reading the argument or launching throws, the exception message goes to the error
 * callback. The application and activity lifecycle hooks are empty.
 */
package com.selnevan.plugin.scan;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import com.selnevan.zxing.ScanActivity;
import com.lorsabex.develop.JSBridge;
import com.lorsabex.develop.Response;
import com.lorsabex.hcmobile.HcmobileApp;

import org.json.JSONArray;

public class PluginScanSn implements JSBridge {

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void execute(String actionCode, JSONArray args, final Response callbackContext) {
        // Any other action code returns without calling success or error.
        if ("scanSN".equals(actionCode)) {
            try {
                //获取参数中的第一个必须数据信息
                String sn_code = args.getString(0);
                ScanActivity.launchActivity(HcmobileApp.getActivity(), sn_code);
                // The callback is registered through a static method on ScanActivity after the
                // launch call, not passed along with the launch.
                ScanActivity.setCallback(new ScanCallback() {
                    @Override
                    public void result(int errorCode, Object msg) {
                        // errorCode is not checked: each result, whatever its code, is passed to
                        // success as msg.toString().
                        callbackContext.success(msg.toString());
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // String.valueOf turns a null exception message into the text "null" instead of
                // passing null to error.
                callbackContext.error(String.valueOf(e.getMessage()));
            }
        }
    }

    private void showToast(final String msg) {
        // Posts the toast through the handler from HcmobileApp.getHandle() instead of showing it
        // directly.
        HcmobileApp.getHandle().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(HcmobileApp.getActivity(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onActivityCreate(Activity activity) {


    }

    @Override
    public void onActivityPase(Activity activity) {

    }

    @Override
    public void onActivityDestory(Activity activity) {

    }
}
