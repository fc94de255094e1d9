/*
 * WebChromeClient for a face-verification page. It forwards load progress to an optional
 * OpenWebProgressCallback and accepts every JS confirm dialog. Media permission requests are
 * granted only for one fixed origin, and only above Lollipop. Legacy file-input requests go to
 * WBH5FaceVerifySDK for video recording. The Activity given to the constructor is used only by
 * those legacy file-chooser calls.
 */
package com.selnevan.plugin.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selnevan.plugin.openWeb.OpenWebProgressCallback;

public class H5FaceWebChromeClient extends WebChromeClient {

    private static final String TAG = "H5FaceWebChromeClient";

    private Activity activity;
    /**
     * May be null; onProgressChanged then only runs the superclass behaviour.
     */
    private OpenWebProgressCallback callback;

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if(callback!=null){
            callback.progress(newProgress);
        }
    }

    public H5FaceWebChromeClient(Activity activity, OpenWebProgressCallback callback){
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Each confirm() dialog is accepted with no UI shown, so the page's confirm() call gets
        // true.
        result.confirm();
        return true;
    }

    /**
     * 只对指定来源的页面授权访问摄像头等资源，避免其他恶意页面使用摄像头。
     * @param request
     */
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The origin must equal the whole fixed string, trailing slash included. Requests from any
        // other origin, or on Lollipop and below, get neither grant nor deny here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
                && "https://miniprogram-kyc.tencentcloudapi.com/".equals(request.getOrigin().toString())) {
            // Grants every resource the page asked for, not a filtered subset.
            request.grant(request.getResources());
            request.getOrigin();
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    //<input type="file"> 在5.0以下版本的打开文件方式
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // These overloads carry no @Override because WebView versions below 5.0 look them up by
        // signature. The early return has nothing after it, so the SDK's boolean result does not
        // change what happens.
        if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(
                uploadMsg, acceptType, activity)) return;
    }

    //<input type="file"> 在5.0以下版本的打开文件方式
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // Same handling as the two-argument overload; capture is not used.
        if (WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(
                uploadMsg, acceptType, activity)) return;
    }

    //<input type="file"> 在5.0及以上版本的打开文件方式
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only logs and returns true; filePathCallback and fileChooserParams are not used on 5.0
        // and above.
        Log.d(TAG, "onShowFileChooser-------");
        return true;
    }

}
