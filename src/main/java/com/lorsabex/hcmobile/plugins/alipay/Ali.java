/*
 * Bridges Cordova JavaScript calls to the Alipay SDKs for checking the install, sharing text,
 * images and web links, and paying. execute creates the share API on first use, registers the
 * plugin with EventBus, then dispatches on the action name. Share requests go out through
 * api.sendReq; Alipay's reply comes back as a BaseResp event that onEvent turns into a success or
 * error on the stored callback. Payments run PayTask on a worker thread and hand the result map to
 * mHandler, which answers the same stored callback. Only one pending callback is kept, so a newer
 * call replaces an older one's.
 */
package com.lorsabex.hcmobile.plugins.alipay;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.share.sdk.openapi.APAPIFactory;
import com.alipay.share.sdk.openapi.APImageObject;
import com.alipay.share.sdk.openapi.APMediaMessage;
import com.alipay.share.sdk.openapi.APTextObject;
import com.alipay.share.sdk.openapi.APWebPageObject;
import com.alipay.share.sdk.openapi.BaseReq;
import com.alipay.share.sdk.openapi.BaseResp;
import com.alipay.share.sdk.openapi.IAPApi;
import com.alipay.share.sdk.openapi.SendMessageToZFB;
import com.google.gson.Gson;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝分享与支付插件
 */

public class Ali extends CordovaPlugin {


    /**
     * Created lazily in execute on the first call and kept for the plugin's lifetime; every share
     * method and isIgnoreChannel depend on it being non-null.
     */
    private IAPApi api;
    /**
     * Message.what tag that marks a payment result posted from the pay thread to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Callback answered asynchronously by onEvent(BaseResp) or mHandler; each share or pay call
     * overwrites it, so only the latest request receives a reply.
     */
    private CallbackContext mCallbackContext;

    /**
     * Receives the payment result on the looper of the thread that constructed the plugin, because
     * payV2 blocks and must run on a separate worker thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    try {
                        // Gson serializes the PayResult fields to JSON and JSONObject parses that
                        // text, so JavaScript gets an object. The status is always OK here; the
                        // caller inspects resultStatus itself to tell success from failure or
                        // cancel.
                        PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, new JSONObject(new Gson().toJson(payResult)));
                        // A payment produces one answer, so the callback is closed after this
                        // result.
                        pluginResult.setKeepCallback(false);
                        mCallbackContext.sendPluginResult(pluginResult);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {
        // The null check means the appId lookup, the API creation and the EventBus registration
        // happen once, on the first action.
        if (api == null) {
            // 通过APAPIFactory工厂，获取IAPApi的实例
            String appId = Util.getCordovaConfigTag("share_alipay_appKey", "value");

            // A leading underscore is removed from the configured key, e.g. "_abc123" becomes
            // "abc123"; a value without it is passed through unchanged.
            if (appId != null && appId.startsWith("_")) {
                appId = appId.substring(1);
            }

            api = APAPIFactory.createZFBApi(HcmobileApp.getApplication(), appId, false);
            // Registration lets the onEvent methods receive the BaseResp that Alipay's callback
            // activity publishes after a share.
            EventBus.getDefault().register(this);
        }

        Log.e("查看参数", action);

        // Answers with the string "true" or "false", not a boolean, and needs no argument, so it
        // is handled before the install check below.
        if (action.equals("isAlipayAppInstalled")) {
            if (!api.isZFBAppInstalled()) {
                callbackContext.success("false");
                return false;
            } else {
                callbackContext.success("true");
                return false;
            }
        }

        // Every share action needs the Alipay app installed, but pay is let through, so PayTask is
        // started even when the app is missing.
        if (!api.isZFBAppInstalled() && !action.equals("pay")) {
            callbackContext.error("支付宝未安装");
            return false;
        }

        // Stays null when no first argument is given or reading it throws. Each share method then
        // rejects the empty value, and the pay branch tests it explicitly.
        String jsonString = null;
        try {
            jsonString = data.get(0).toString();
        } catch (Exception ignored) {
        }
        Log.d("powyin", "share ali info: " + jsonString);

        switch (action) {
            case "shareText":
                // The callback is stored before dispatch so the later BaseResp event can answer
                // it; returning true tells Cordova the action is being handled asynchronously.
                mCallbackContext = callbackContext;
                this.shareText(jsonString, callbackContext);
                return true;

            case "shareImage":
                mCallbackContext = callbackContext;
                this.shareImage(jsonString, callbackContext);
                return true;

            case "shareMusic":
                mCallbackContext = callbackContext;
                this.shareMusic(jsonString, callbackContext);
                return true;

            case "shareVideo":
                mCallbackContext = callbackContext;
                this.shareVideo(jsonString, callbackContext);
                return true;

            case "shareWebpage":
                mCallbackContext = callbackContext;
                this.shareWebpage(jsonString, callbackContext);
                return true;
            case "getAuth":
                if (callbackContext != null) {
                    callbackContext.error("还没有实现此功能 sorry");
                }
                return false;
            // The first argument is passed to payV2 unchanged as the order string.
            case "pay":
                mCallbackContext = callbackContext;
                // A final copy is needed so the anonymous Runnable can capture it.
                final String finalJsonString = jsonString;
                if (jsonString == null || TextUtils.isEmpty(jsonString)) {
                    mCallbackContext.error("参数不正确");
                    return false;
                }

                // payV2 blocks until the user finishes or leaves the payment, so it runs on its
                // own thread and posts the result as an SDK_PAY_FLAG message to mHandler.
                Runnable payRunnable = new Runnable() {
                    @Override
                    public void run() {
                        PayTask alipay = new PayTask(cordova.getActivity());
                        Map<String, String> result = alipay.payV2(finalJsonString, true);
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = result;
                        mHandler.sendMessage(msg);
                    }
                };
                Thread payThread = new Thread(payRunnable);
                payThread.start();
                return true;
        }
        return false;
    }

    @Subscribe
    public void onEvent(BaseReq baseReq) {
    }

    @Subscribe
    public void onEvent(BaseResp baseResp) {
        // No stored callback means no JavaScript caller is waiting, so the response is dropped.
        if (mCallbackContext == null) {
            return;
        }

        // Maps the response code to one outcome: -4 permission check failed, -3 send failed, -2
        // send cancelled, 0 success; any other code is reported as an unknown error.
        switch (baseResp.errCode) {
            case -4: {
                mCallbackContext.error("权限验证失败");
                break;
            }
            case -3: {
                mCallbackContext.error("发送失败");
                break;
            }
            case -2: {
                mCallbackContext.error("发送取消");
                break;
            }

            case 0: {
                mCallbackContext.success("发送成功");
                break;
            }

            default: {
                mCallbackContext.error("未知错误");
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when registered, because execute registers on first use and the plugin
        // may be destroyed before any action ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * 分享文本消息
     *
     * @param jsonString : 参数键值对
     */
    private void shareText(String jsonString, CallbackContext callbackContext) {
        // 初始化一个APTextObject对象，填写分享的文本内容
        String text = JsonUtil.getJsonString(jsonString, "text");
        // An empty or missing "text" key ends the call with an error before anything is sent to
        // Alipay.
        if (TextUtils.isEmpty(text)) {
            callbackContext.error("获取参数异常");
            return;
        }

        APTextObject textObj = new APTextObject();
        textObj.text = text;

        APMediaMessage msg = new APMediaMessage();
        msg.mediaObject = textObj;

        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
        req.message = msg;
        // The result arrives later as a BaseResp event; this method sends nothing to the callback
        // on success.
        api.sendReq(req);
    }

    /**
     * 分享图片消息
     *
     * @param jsonString : 参数键值对
     */
    private void shareImage(String jsonString, CallbackContext callbackContext) {

        // The stored callback is set again here, although execute has already done so before
        // calling this method.
        if (TextUtils.isEmpty(jsonString)) {
            callbackContext.error("获取参数异常");
            return;
        } else {
            mCallbackContext = callbackContext;
        }

        // Single images from "shareImage" are listed first and entries of "shareImageArray"
        // follow, but only the first entry is shared. For example, an empty "shareImage" with
        // ["a.png","b.png"] shares "a.png".
        final List<String> imageList = new ArrayList<>();
        String shareImage = JsonUtil.getJsonString(jsonString, "shareImage");
        if (!TextUtils.isEmpty(shareImage)) {
            imageList.add(shareImage);
        }

        String shareImageArray = JsonUtil.getJsonString(jsonString, "shareImageArray");

        // A value that is not a valid JSON array is logged and ignored, leaving only the
        // "shareImage" entry, if any.
        if (shareImageArray != null) {
            try {
                JSONArray list = new JSONArray(shareImageArray);
                if (list.length() > 0) {
                    for (int i = 0; i < list.length(); i++) {
                        String pathImage = list.getString(i);
                        if (!TextUtils.isEmpty(pathImage)) {
                            imageList.add(pathImage);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Storage and phone-state permissions are requested before resolving the file; the map
        // step runs on the emitted value and turns the first listed image into a local path or URL
        // via FileUtil.cdvFileToLocal.
        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, "需要权限")
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        // An empty list becomes an error passed to onError instead of an index
                        // exception.
                        if (imageList.size() < 1) {
                            throw new RuntimeException("缺失图片参数");
                        }
                        return FileUtil.cdvFileToLocal(webView, imageList.get(0));
                    }
                })
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(String shareImage) {
                        APMediaMessage msg = new APMediaMessage();
                        // A value starting with "http" is shared as a remote imageUrl; anything
                        // else is treated as a local path and must exist on disk.
                        if (!shareImage.startsWith("http")) {
                            File file = new File(shareImage);
                            // A missing local file is reported both to the user and to the
                            // callback, and no request is sent.
                            if (!file.exists()) {
                                Toast.makeText(webView.getContext(), "选择的文件不存在", Toast.LENGTH_SHORT).show();
                                if (callbackContext != null) {
                                    callbackContext.error("选择的文件不存在");
                                }
                                return;
                            }

                            APImageObject imgObj = new APImageObject();
                            imgObj.imagePath = shareImage;
                            msg.mediaObject = imgObj;
                        } else {
                            APImageObject imgObj = new APImageObject();
                            imgObj.imageUrl = shareImage;
                            msg.mediaObject = imgObj;
                        }

                        SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                        req.message = msg;
                        // A millisecond timestamp gives each request a distinct transaction id,
                        // e.g. "image1700000000000".
                        req.transaction = "image" + System.currentTimeMillis();
                        api.sendReq(req);
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (callbackContext != null) {
                            callbackContext.error("未知错误: " + e.getMessage());
                        }
                    }
                });
    }

    /**
     * 分享音乐消息
     *
     * @param jsonString : 参数键值对
     */
    private void shareMusic(final String jsonString, final CallbackContext callbackContext) {

        // Fields are read only after the argument is known to be non-empty; keys that are absent
        // come back from JsonUtil as whatever it returns for them and are checked later.
        if (TextUtils.isEmpty(jsonString)) {
            callbackContext.error("获取参数异常");
            return;
        }

        final String musicUrl = JsonUtil.getJsonString(jsonString, "musicUrl");
        final String title = JsonUtil.getJsonString(jsonString, "title");
        final String description = JsonUtil.getJsonString(jsonString, "description");
        final String musicDataUrl = JsonUtil.getJsonString(jsonString, "musicDataUrl");
        final String thumbImage = JsonUtil.getJsonString(jsonString, "thumbImage");
        final String musicLowBandUrl = JsonUtil.getJsonString(jsonString, "musicLowBandUrl");

        mCallbackContext = callbackContext;

        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, "需要权限")
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        // Only remote links are accepted: an empty result ends in onError, and a
                        // resolved local path is rejected with the "online only" error.
                        String local = FileUtil.cdvFileToLocal(webView, musicUrl);
                        if (TextUtils.isEmpty(local)) {
                            throw new RuntimeException("缺失 musicUrl 参数");
                        }

                        if (local.startsWith("http")) {
                            return local;
                        } else {
                            throw new RuntimeException("只能分享在线视频");
                        }
                    }
                }).subscribe(new SingleObserver<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String musicUrl) {
                // 初始化一个APWebPageObject，填写url
                APWebPageObject musicObj = new APWebPageObject();
                musicObj.webpageUrl = musicUrl;

                // 用APWebPageObject对象初始化一个APMediaMessage对象
                APMediaMessage msg = new APMediaMessage();
                msg.title = title;
                msg.description = description;
                msg.mediaObject = musicObj;

                // 设置缩略图
                if (thumbImage != null && thumbImage.startsWith("http")) {
                    msg.thumbUrl = thumbImage;
                }

                // 构造一个Req
                SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                req.message = msg;
                req.transaction = "webpage" + System.currentTimeMillis();

                // Installed Alipay versions below the 0x65 threshold get scene set to 0
                // explicitly; newer versions keep the request's default scene.
                if (isIgnoreChannel()) {
                    req.scene = 0;
                }

                // 调用api接口发送数据到支付宝
                api.sendReq(req);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // This callback is the one captured when the share started, which may differ from
                // mCallbackContext if another action ran meanwhile.
                callbackContext.error("未知错误: " + e.getMessage());
            }
        });
    }

    /**
     * 分享视频消息
     *
     * @param jsonString : 参数键值对
     */
    private void shareVideo(final String jsonString, final CallbackContext callbackContext) {
        if (TextUtils.isEmpty(jsonString)) {
            callbackContext.error("获取参数异常");
            return;
        }

        final String videoUrl = JsonUtil.getJsonString(jsonString, "videoUrl");
        final String title = JsonUtil.getJsonString(jsonString, "title");
        final String description = JsonUtil.getJsonString(jsonString, "description");
        final String thumbImage = JsonUtil.getJsonString(jsonString, "thumbImage");
        mCallbackContext = callbackContext;

        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, "需要权限")
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        // Resolves videoUrl the same way the music share does, so a video that
                        // resolves to a local file is rejected rather than uploaded.
                        String local = FileUtil.cdvFileToLocal(webView, videoUrl);
                        if (TextUtils.isEmpty(local)) {
                            throw new RuntimeException("缺失 musicUrl 参数");
                        }

                        if (local.startsWith("http")) {
                            return local;
                        } else {
                            throw new RuntimeException("只能分享在线视频");
                        }
                    }
                }).subscribe(new SingleObserver<String>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String videoUrl) {
                // 初始化一个APWebPageObject，填写url
                APWebPageObject videoObj = new APWebPageObject();
                videoObj.webpageUrl = videoUrl;

                // 用APWebPageObject对象初始化一个APMediaMessage对象
                APMediaMessage msg = new APMediaMessage();
                msg.title = title;
                msg.description = description;
                msg.mediaObject = videoObj;
                if (thumbImage != null && thumbImage.startsWith("http")) {
                    msg.thumbUrl = thumbImage;
                }

                // 构造一个Req
                SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                req.message = msg;
                // The transaction prefix is "webpage" here as well, followed by the current time
                // in milliseconds.
                req.transaction = "webpage" + System.currentTimeMillis();

                if (isIgnoreChannel()) {
                    req.scene = 0;
                }
                // 调用api接口发送数据到支付宝
                api.sendReq(req);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Reports permission failures and rejected or missing URLs to the caller that
                // started this share.
                callbackContext.error("未知错误: " + e.getMessage());
            }
        });
    }

    /**
     * 分享链接消息
     *
     * @param jsonString : 参数键值对
     */
    private void shareWebpage(final String jsonString, final CallbackContext callbackContext) {
        if (TextUtils.isEmpty(jsonString)) {
            callbackContext.error("获取参数异常");
            return;
        }

        // "webpageUrl" is the only required key; title, description and thumbImage may be missing
        // and are copied into the message as they come back.
        final String webpageUrl = JsonUtil.getJsonString(jsonString, "webpageUrl");
        final String title = JsonUtil.getJsonString(jsonString, "title");
        final String description = JsonUtil.getJsonString(jsonString, "description");
        final String thumbImage = JsonUtil.getJsonString(jsonString, "thumbImage");

        mCallbackContext = callbackContext;

        Util.askPermission(cordova.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE}, "需要权限")
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        // The link must resolve to an http URL; a non-http result is rejected and
                        // an empty one raises the missing-parameter error.
                        String local = FileUtil.cdvFileToLocal(webView, webpageUrl);
                        if (TextUtils.isEmpty(local)) {
                            throw new RuntimeException("缺失 musicUrl 参数");
                        }

                        if (local.startsWith("http")) {
                            return local;
                        } else {
                            throw new RuntimeException("只能分享在线视频");
                        }
                    }
                }).subscribe(new SingleObserver<String>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(String localUrl) {
                // Builds the same link card as the music and video shares, using the resolved URL.
                APWebPageObject webpage = new APWebPageObject();
                webpage.webpageUrl = localUrl;
                APMediaMessage msg = new APMediaMessage();
                msg.title = title;
                msg.description = description;
                msg.mediaObject = webpage;

                if (thumbImage != null && thumbImage.startsWith("http")) {
                    msg.thumbUrl = thumbImage;
                }

                SendMessageToZFB.Req req = new SendMessageToZFB.Req();
                req.message = msg;
                req.transaction = "webpage" + System.currentTimeMillis();

                // Applies the same version check as the other link shares before sending.
                if (isIgnoreChannel()) {
                    req.scene = 0;
                }
                api.sendReq(req);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Any error in the permission request or in URL resolution ends the call here; a
                // successful send is answered later by onEvent(BaseResp).
                callbackContext.error("未知错误: " + e.getMessage());
            }
        });
    }

    private boolean isIgnoreChannel() {
        // Compares the installed Alipay app's version code with 0x65; it calls the share API, so
        // it is only used after execute has created it.
        return api.getZFBVersionCode() < 0x65;
    }
}
