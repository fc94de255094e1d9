/*
 * Serves the "scanSN" action that a web page sends through JSBridge. It asks for camera and
 * storage permissions, then opens a scan activity, loaded by class name, with the requested count.
 * Afterwards it waits on the default EventBus for a String event and sends that event to the
 * stored Response as success or error. onActivityCreate must run before execute, because the
 * activity it stores is used to ask for permissions and to start the scan.
 */
package com.simple.plugin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lorsabex.develop.JSBridge;
import com.lorsabex.develop.Response;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.Util;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;

public class ScanSn implements JSBridge {
    /**
     * The page set by onActivityCreate; it is used to launch the scan and to tell whether a
     * destroyed page is the one this bridge serves.
     */
    Activity activity;
    /**
     * Holds only the most recent execute's Response; a newer call replaces an earlier one that is
     * still waiting, and the earlier one never gets an answer.
     */
    private Response callbackContext;

    @Override
    public void onApplicationCreate(Application application) {

    }

    @Override
    public void onActivityCreate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onActivityPase(Activity activity) {

    }

    @Override
    public void onActivityDestory(Activity activity) {
        // Only the page this bridge answers; an older page closed by a reload leaves it listening.
        if (activity == this.activity && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void execute(String action, final JSONArray args, Response callbackContext) {
        // Stored before the action is checked, so even an unknown action replaces the pending
        // Response.
        this.callbackContext = callbackContext;
        switch (action) {
            case "scanSN":
                Util.askPermission(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, "")
                        .subscribe(new SingleObserver<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Boolean granted) {
                                try {
                                    // args[0] is the number of codes to scan; a missing or
                                    // non-integer value is answered as an error, and nothing opens.
                                    int num = args.getInt(0);
                                    scansn(num);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    callbackContext.error(e.getMessage());
                                }

                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    //提供绕过权限获取
                                    int num = args.getInt(0);
                                    scansn(num);
                                } catch (JSONException e1) {
                                    e1.printStackTrace();
                                    callbackContext.error(e1.getMessage());
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }


    public void scansn(int num) {
        // The guard registers this bridge once; EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        Class clazz = null;
        try {
            // Looked up by name so this class builds without the scan module; if the class is
            // absent, the toast is posted through the app's handler and nothing opens.
            clazz = Class.forName("com.lorsabex.hcmobile.plugins.scanhuawei.DefinedActivity");
            Intent intent = new Intent(activity, clazz);
            // The count goes as an int extra named "num".
            intent.putExtra("num", num);
            activity.startActivity(intent);
        } catch (ClassNotFoundException e) {
            HcmobileApp.getHandle().post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请检查是否引入HuaweiScan插件", Toast.LENGTH_SHORT).show();
                }
            });
            e.printStackTrace();
        }
    }


    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
        boolean isAllGrant = true;
        // Stops at the first denial; an empty array leaves isAllGrant true.
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                isAllGrant = false;
                break;
            }
        }
        if (!isAllGrant) {
            return;
        }


    }

    /**
     * While registered, it receives every String posted on the default bus, not just scan results.
     */
    @Subscribe
    public void onEvent(String event){
        Log.e("查看",event);
        // An empty event or one matching the fixed marker string is answered as an error; any
        // other text is sent back as the result.
        if (!TextUtils.isEmpty(event)&&!event.equals("空")){
            callbackContext.success(event);
        }else {
            callbackContext.error("扫描失败");
        }
    }
}
