package com.lorsabex.hcmobile.plugins.wxapi;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * The WeChat sign-in steps after the access token, and the share thumbnail.
 */
public class PubAction {

    /** WeChat allows a thumbnail of at most 32 KB. */
    private static final int THUMB_LIMIT = 32 * 1024;

    public static SharedPreferences preferences;

    /**
     * Refreshes the access token, then fetches the user's info, and answers the WeChat call with
     * it, or with WeChat's error.
     */
    public static void refreshToken(String refreshToken) throws JSONException {
        OKHttp.get("https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + Constants.APPID
                + "&grant_type=refresh_token&refresh_token=" + refreshToken, new Answer() {
            @Override
            void onJson(JSONObject token) throws JSONException {
                if (preferences != null) {
                    preferences.edit().putString("refresh_token", token.getString("refresh_token")).apply();
                }
                OKHttp.get("https://api.weixin.qq.com/sns/userinfo?access_token=" + token.getString("access_token")
                        + "&openid=" + token.getString("openid"), new Answer() {
                    @Override
                    void onJson(JSONObject user) {
                        WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, user));
                    }
                });
            }
        });
    }

    /**
     * Answers WeChat's JSON, or its error, to the WeChat call.
     */
    abstract static class Answer implements Callback {
        abstract void onJson(JSONObject json) throws JSONException;

        @Override
        public void onFailure(Call call, IOException e) {
            WeChat.mCallbackContext.error(e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            try {
                JSONObject json = new JSONObject(response.body().string());
                if (json.has("errcode") && json.getInt("errcode") != 0) {
                    WeChat.mCallbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, json));
                } else {
                    onJson(json);
                }
            } catch (JSONException e) {
                WeChat.mCallbackContext.error(e.getMessage());
            }
        }
    }

    /**
     * The thumbnail as it is when within 32 KB, else a smaller JPEG of it; null for no image.
     */
    public static byte[] getThumbData(byte[] thumb) {
        if (thumb == null || thumb.length <= THUMB_LIMIT) {
            return thumb;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > THUMB_LIMIT) {
            if (quality > 30) {
                quality -= 20;
            } else {
                bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
            }
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }
}
