/*
 * A Cordova plug-in that turns page calls into WeChat requests. Each execute first stores its
 * callback in the static mCallbackContext, which the answer handlers use later, so only the latest
 * call receives a result. Share actions pack the page options into a SerializableMap and start
 * WXEntryActivity with a params code. Login and pay build SDK requests and send them to the WeChat
 * app. Any other action returns false, so Cordova treats it as unknown.
 */
package com.lorsabex.hcmobile.plugins.wxapi;

import android.content.Intent;

import com.lorsabex.hcmobile.util.FileUtil;
import com.selnevan.star.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * The WeChat plug-in. Shares go through WXEntryActivity; sign-in and pay requests go to WeChat,
 * and WXEntryActivity and WXPayEntryActivity answer them through mCallbackContext.
 */
public class WeChat extends CordovaPlugin {

    /**
     * Every execute call overwrites this. The answer code in other classes reads it to reply to
     * the most recent call.
     */
    public static CallbackContext mCallbackContext;

    /** The share actions, in the order of WXEntryActivity's params 20 to 24. */
    private static final List<String> SHARES = Arrays.asList("shareText", "shareImage", "shareMusic", "shareVideo", "shareWebpage");

    /** The SerializableMap keys that WXEntryActivity reads, as the page names them. */
    private static final String[] KEYS = {"text", "musicUrl", "musicDataUrl", "musicLowBandDataUrl", "musicLowBandUrl",
            "title", "description", "videoUrl", "videLowBandUrl", "webpageUrl"};

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        mCallbackContext = callbackContext;
        // A missing or non-object first argument becomes an empty object. The opt lookups then
        // fall back to their defaults, while getString still throws JSONException for required
        // keys.
        JSONObject options = args.optJSONObject(0) == null ? new JSONObject() : args.optJSONObject(0);
        if (SHARES.contains(action)) {
            SerializableMap map = new SerializableMap();
            // scene is 0 when the page gives none.
            map.getMap().put("scene", options.optInt("scene", 0));
            for (String key : KEYS) {
                if (options.has(key)) {
                    map.getMap().put(key, options.getString(key));
                }
            }
            if (options.has("shareImage")) {
                // The image and the thumbnail arrive as Cordova file URLs and are turned into
                // local paths. The thumbnail is read into bytes here, or null if reading fails.
                map.getMap().put("shareImage", FileUtil.cdvFileToLocal(webView, options.getString("shareImage")));
            }
            if (options.has("thumbImage")) {
                map.getMap().put("thumbImage", readFile(FileUtil.cdvFileToLocal(webView, options.getString("thumbImage"))));
            }
            Intent intent = new Intent(cordova.getActivity(), WXEntryActivity.class);
            // The code is 20 plus the action's index in SHARES, e.g. shareImage is index 1, giving
            // 21.
            intent.putExtra("params", 20 + SHARES.indexOf(action));
            intent.putExtra("map", map);
            cordova.getActivity().startActivity(intent);
            return true;
        }
        if (!"login".equals(action) && !"pay".equals(action)) {
            return false;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(cordova.getActivity(), Constants.APPID);
        // This check comes before registerApp. Without WeChat installed, the call ends with an
        // error and nothing is sent.
        if (!api.isWXAppInstalled()) {
            callbackContext.error("您手机尚未安装微信，请安装后再操作");
            return true;
        }
        api.registerApp(Constants.APPID);
        if ("login".equals(action)) {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // state falls back to "wechat_login" when the page gives none.
            req.state = options.optString("state", "wechat_login");
            api.sendReq(req);
        } else {
            PayReq req = new PayReq();
            // appid and package have defaults. partnerid, prepayid, noncestr, timestamp and sign
            // are required, and a missing one throws JSONException before anything is sent.
            req.appId = options.optString("appid", Constants.APPID);
            req.partnerId = options.getString("partnerid");
            req.prepayId = options.getString("prepayid");
            req.packageValue = options.optString("package", "Sign=WXPay");
            req.nonceStr = options.getString("noncestr");
            req.timeStamp = options.getString("timestamp");
            req.sign = options.getString("sign");
            api.sendReq(req);
        }
        // true tells Cordova the action was handled; the actual result comes later through
        // mCallbackContext.
        return true;
    }

    /** The bytes of a local file, or null. */
    private static byte[] readFile(String path) {
        // Any IO or runtime failure, such as a null path from the URL conversion, yields null
        // instead of failing the share.
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
