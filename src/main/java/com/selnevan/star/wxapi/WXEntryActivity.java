/*
 * Activity that both starts WeChat shares and receives WeChat callbacks. onCreate builds the
 * static IWXAPI and, if WeChat is missing, reports an error and finishes. Otherwise it passes the
 * Intent to the SDK, then picks a share type from the integer extra "params" and reads that type's
 * fields from the SerializableMap extra "map". onResp turns an authorization code into an
 * access-token request and closes the screen after send-message results. Results reach JavaScript
 * through the static WeChat.mCallbackContext, which must be set before this Activity starts.
 */
package com.selnevan.star.wxapi;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.lorsabex.hcmobile.plugins.wxapi.Constants;
import com.lorsabex.hcmobile.plugins.wxapi.OKHttp;
import com.lorsabex.hcmobile.plugins.wxapi.PubAction;
import com.lorsabex.hcmobile.plugins.wxapi.SerializableMap;
import com.lorsabex.hcmobile.plugins.wxapi.WeChat;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, and replaced on every onCreate. onNewIntent, the share methods and the version
     * checks all read it, so onCreate must run first.
     */
    private static IWXAPI api;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constants.APPID);
        // When WeChat is absent, the user sees a toast and JS gets the same text as an error; no
        // share or SDK handling runs.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, "您手机尚未安装微信，请安装后再操作", Toast.LENGTH_SHORT).show();
            WeChat.mCallbackContext.error("您手机尚未安装微信，请安装后再操作");
            finish();
            return;
        }

        Intent intent = getIntent();
        // A failure in handleIntent is only logged, so the share dispatch below still runs.
        try {
            api.handleIntent(intent, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Defaults to 0 when the extra is absent. That matches no case, so only the handleIntent
        // call above applies.
        int params = intent.getIntExtra("params", 0);
        // Each case casts the "map" extra to SerializableMap. The matching share method finishes
        // the Activity after sending, or on most error exits.
        switch (params) {
            case 20:
                //分享文本
                shareText((SerializableMap) intent.getSerializableExtra("map"));

                break;
            case 21:
                //分享图片
                shareImage((SerializableMap) intent.getSerializableExtra("map"));
                break;
            case 22:
                //分享音乐
                shareMusic((SerializableMap) intent.getSerializableExtra("map"));
                break;
            case 23:
                //分享视频
                shareVideo((SerializableMap) intent.getSerializableExtra("map"));
                break;
            case 24:
                //分享网页
                shareWebPage((SerializableMap) intent.getSerializableExtra("map"));
                break;
            // Code 30 is accepted but does nothing here.
            case 30:
                break;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() in step with the latest delivery before the shared api
        // parses it.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        Log.e("----", "进入监听");
        // Every request type reaches the empty default branch, so incoming requests are only
        // logged.
        switch (req.getType()) {

            default:

                break;
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        Log.e("----", "进入监听ppppp," + resp.getType() + "," + resp.errCode + "," + resp.errStr + "," + resp.openId + "," + resp.transaction);

        // Only authorization and send-message responses are acted on; other types are only logged
        // above.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            // 验证成功
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The code is exchanged for tokens in getAccessToken. finish() below runs without
                // waiting for that asynchronous request.
                String code = ((SendAuth.Resp) resp).code;
                //获取用户信息
                getAccessToken(code);
            } else {
                // A failed or denied authorization sends resp.errStr to JS as the error.
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, resp.errStr);
                WeChat.mCallbackContext.sendPluginResult(result);
            }
            finish();

        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // No branch sends a result to JS. ERR_USER_CANCEL and ERR_SENT_FAILED fall through to
            // default, which also does nothing, so only finish() follows.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    //分享成功
                    break;


                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    //分享取消

                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    //分享失败
                default:
                    break;
            }
            finish();
        }
    }

    /**
     * 请求微信服务端获取唯一凭证
     *
     * @param code
     */
    public void getAccessToken(String code) {
        // Builds the OAuth token URL from the app id and secret in Constants, the code as given,
        // and grant_type authorization_code.
        String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid="
                + Constants.APPID
                + "&secret="
                + Constants.APPSECRET
                + "&code="
                + code
                + "&grant_type=authorization_code";
        OKHttp.get(url, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                PluginResult result = new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString());
                WeChat.mCallbackContext.sendPluginResult(result);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A null or empty body skips both branches below, so no result is sent to JS.
                byte[] responseByte = response.body().bytes();
                if (responseByte != null && responseByte.length > 0) {
                    String resultCode = new String(responseByte);
                    JSONObject json;
                    try {
                        json = new JSONObject(resultCode);
                        // A reply with no errcode key counts as success. Its refresh_token is
                        // saved in the private "WeChat_Auth" preferences and passed to
                        // PubAction.refreshToken, which carries the flow on. With errcode present,
                        // the whole JSON object is sent as the error.
                        if (!json.has("errcode")) {
                            // PubAction.preferences is static shared state; it is assigned here
                            // right before the write, so refreshToken can read it.
                            PubAction.preferences = getSharedPreferences("WeChat_Auth", Context.MODE_PRIVATE);
                            PubAction.preferences.edit().putString("refresh_token", json.getString("refresh_token")).apply();
                            PubAction.refreshToken(json.getString("refresh_token"));
                        } else {
                            PluginResult result = new PluginResult(PluginResult.Status.ERROR, json);
                            WeChat.mCallbackContext.sendPluginResult(result);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                        // Body text that is not valid JSON, or a success reply missing
                        // refresh_token, ends here as a JS error.
                        PluginResult result = new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString());
                        WeChat.mCallbackContext.sendPluginResult(result);
                    }
                }
            }

        });
    }


    //分享文本
    private void shareText(SerializableMap serializableMap) {
        Map<String, Object> map = serializableMap.getMap();
        // "scene" must be present and an Integer; the cast unboxes it, so a missing value throws.
        // The same holds in every share method.
        int scene = (int) map.get("scene");
        // A Timeline share needs an installed WeChat that passes isSupportedTimeLine; otherwise JS
        // gets an error and nothing is sent.
        if (scene == SendMessageToWX.Req.WXSceneTimeline && !isSupportedTimeLine()) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "不支持分享到朋友圈");
            WeChat.mCallbackContext.sendPluginResult(result);
            return;
        }
        String rText = (String) map.get("text");
        WXTextObject textObj = new WXTextObject();
        textObj.text = rText;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = rText;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is the type prefix plus the current milliseconds; for example, 123 ms
        // gives "text123".
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = scene;
        // sendReq hands the request to WeChat; the outcome comes back later through onResp.
        api.sendReq(req);
        finish();
    }

    //分享图片
    private void shareImage(SerializableMap serializableMap) {
        Map<String, Object> map = serializableMap.getMap();
        int scene = (int) map.get("scene");
        if (scene == SendMessageToWX.Req.WXSceneTimeline && !isSupportedTimeLine()) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "不支持分享到朋友圈");
            WeChat.mCallbackContext.sendPluginResult(result);
            return;
        }
        try {
            String filePath = "";
            // A FileProvider content URI is used only when WeChat passes checkVersionValid and
            // Android is N or newer; otherwise the raw "shareImage" path is used.
            if (checkVersionValid() && checkAndroidNotBelowN()) {
                // getFileUri returns null for a missing file, which then reaches the null check
                // below.
                filePath = getFileUri(new File((String) map.get("shareImage")));
            } else {
                filePath = (String) map.get("shareImage");
            }
            // "thumbImage" may be absent; its value goes to PubAction.getThumbData to build the
            // thumbnail bytes.
            byte[] thumbImage = (byte[]) map.get("thumbImage");
            WXMediaMessage msg = new WXMediaMessage();
            WXImageObject imgObj = new WXImageObject();
            if(filePath != null){
                imgObj.setImagePath(filePath);
            }else {
                WeChat.mCallbackContext.error("图片地址不可为空");
                finish();
                return ;
            }
            msg.mediaObject = imgObj;
            msg.thumbData = PubAction.getThumbData(thumbImage);
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("img");
            req.message = msg;
            req.scene = scene;
            api.sendReq(req);
            finish();
        } catch (Exception e) {
            WeChat.mCallbackContext.error(e.toString());
            finish();
        }
    }

    //分享音乐
    private void shareMusic(SerializableMap serializableMap) {
        Map<String, Object> map = serializableMap.getMap();
        int scene = (int) map.get("scene");
        if (scene == SendMessageToWX.Req.WXSceneTimeline && !isSupportedTimeLine()) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "不支持分享到朋友圈");
            WeChat.mCallbackContext.sendPluginResult(result);
            return;
        }
        // Each field is read by key and cast to its type. An absent key leaves the matching WeChat
        // field null.
        String musicUrl = (String) map.get("musicUrl");
        String musicDataUrl = (String) map.get("musicDataUrl");
        String musicLowBandDataUrl = (String) map.get("musicLowBandDataUrl");
        String musicLowBandUrl = (String) map.get("musicLowBandUrl");
        String title = (String) map.get("title");
        String des = (String) map.get("description");
        byte[] thumbData = (byte[]) map.get("thumbImage");
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = musicUrl;
        music.musicDataUrl = musicDataUrl;
        music.musicLowBandDataUrl = musicLowBandDataUrl;
        music.musicLowBandUrl = musicLowBandUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = des;
        msg.thumbData = PubAction.getThumbData(thumbData);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
        finish();
    }

    //分享视频
    private void shareVideo(SerializableMap serializableMap) {
        Map<String, Object> map = serializableMap.getMap();
        int scene = (int) map.get("scene");
        if (scene == SendMessageToWX.Req.WXSceneTimeline && !isSupportedTimeLine()) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "不支持分享到朋友圈");
            WeChat.mCallbackContext.sendPluginResult(result);
            return;
        }
        String videoUrl = (String) map.get("videoUrl");
        // Reads the key "videLowBandUrl" exactly as spelled; the caller's map must use that key.
        String videLowBandUrl = (String) map.get("videLowBandUrl");
        String title = (String) map.get("title");
        String des = (String) map.get("description");
        byte[] thumbData = (byte[]) map.get("thumbImage");
        WXVideoObject video = new WXVideoObject();
        video.videoUrl = videoUrl;
        video.videoLowBandUrl = videLowBandUrl;
        // Passes the media object through the WXMediaMessage constructor instead of assigning
        // mediaObject afterwards.
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = des;
        msg.thumbData = PubAction.getThumbData(thumbData);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
        finish();
    }

    //分享网页
    private void shareWebPage(SerializableMap serializableMap) {
        Map<String, Object> map = serializableMap.getMap();
        int scene = (int) map.get("scene");
        if (scene == SendMessageToWX.Req.WXSceneTimeline && !isSupportedTimeLine()) {
            PluginResult result = new PluginResult(PluginResult.Status.ERROR, "不支持分享到朋友圈");
            WeChat.mCallbackContext.sendPluginResult(result);
            return;
        }
        String webpageUrl = (String) map.get("webpageUrl");
        String title = (String) map.get("title");
        String des = (String) map.get("description");
        byte[] thumbData = (byte[]) map.get("thumbImage");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webpageUrl;
        // Like shareVideo, the webpage object goes in through the constructor; only title,
        // description and thumbnail are set afterwards.
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = des;
        msg.thumbData = PubAction.getThumbData(thumbData);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
        finish();
    }


    /**
     * build a unique string for transaction
     *
     * @param type
     * @return
     */
    private String buildTransaction(final String type) {
        // A null type yields just the millisecond timestamp; two calls in the same millisecond
        // with the same type give equal strings.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * check whether WeChat supports share into Timeline
     */
    private boolean isSupportedTimeLine() {
        // Compares the API level reported by the installed WeChat with a fixed minimum; an equal
        // value counts as supported.
        if (api.getWXAppSupportAPI() >= 0x21020001){
            return true;
        }
        return false;
    }



    /**
     * check whether the WeChat SDK version supports sharing by file provider uri
     */
    public boolean checkVersionValid() {
        // The installed WeChat's reported API level must reach this fixed minimum before content
        // URIs are used for image sharing.
        int wxSdkVersion = api.getWXAppSupportAPI();
        if (wxSdkVersion >= 0x27000D00) {
            return true;
        }
        return false;
    }
    /**
     * check is android above N
     */
    public boolean checkAndroidNotBelowN() {
        // N is API 24. shareImage switches to content URIs only from there, and only together with
        // checkVersionValid.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return true;
        }
        return false;
    }
    /**
     * Turns a local file into a FileProvider content URI that WeChat may read. Returns null if the
     * file is null or does not exist.
     */
    public String getFileUri(File file) {
        if(file != null && file.exists()){
            int pid = android.os.Process.myPid();
            String processName = "";
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Finds this process's name by matching its pid in the running-process list. The
            // authority below is that name plus ".provider", which must match a provider declared
            // for the app.
            for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
                if (process.pid == pid) {
                    processName = process.processName;
                }
            }
            Uri uri = FileProvider.getUriForFile(WXEntryActivity.this, processName + ".provider", file);
            // Grants the "com.tencent.mm" package read access to this URI so it can open the
            // image.
            grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return uri.toString();
        }else{
            return null;
        }
    }


}
