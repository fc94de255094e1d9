/*
 * Bridges a "recording" request from the web page to the recording screen in this package and
 * returns the recorded file as a JSON description. execute stores the callback, registers this
 * plugin for activity results and starts the screen for a result. onActivityResult maps the
 * returned URI to a file and builds the reply through the Cordova File plugin, which it finds
 * through the web view's plugin manager.
 */
package com.lorsabex.hcmobile.plugins.audio;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.file.FileUtils;
import com.lorsabex.hcmobile.plugins.file.LocalFilesystemURL;
import com.lorsabex.hcmobile.util.FileUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginManager;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends CordovaPlugin {
    /**
     * Callback of the pending recording request; it is answered only from onActivityResult.
     */
    private CallbackContext mAudioCallBack;

    //接受js 调回方法
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        try {
            switch (action) {
                case "recording":
                    // Without this registration, the result of the recording screen would not
                    // reach this plugin's onActivityResult.
                    cordova.setActivityResultCallback(this);
                    this.mAudioCallBack = callbackContext;
                    HcmobileApp.getHandle().post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(cordova.getActivity(), MainActivity.class);
                            // Request code 1 is not checked in onActivityResult, so any result
                            // delivered to this plugin is handled as a recording.
                            cordova.getActivity().startActivityForResult(intent, 1);
                        }
                    });
                    // No result is sent yet; the page waits until the recording screen finishes.
                    return true;
            }
            // Any action other than "recording" gets an error reply and a false return.
            callbackContext.error("方法声明未定义 请重试");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //如果 为 空 的话 应该是 点击返回键 退出的
        if (mAudioCallBack == null) return;

        try {
            // The recording screen sets RESULT_OK only when it stops normally with a file URI. A
            // back press gives RESULT_CANCELED, which becomes the "操作取消" error.
            if (resultCode == Activity.RESULT_OK) {
                JSONObject jsonObject = createMediaFile(data.getData());
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                mAudioCallBack.sendPluginResult(pluginResult);
            }else{
                mAudioCallBack.error("操作取消");
            }
        } catch (Exception e) {
            e.printStackTrace();
            mAudioCallBack.error("无法定位文件: " + e.getMessage());
        }
    }

    /**
     * Creates a JSONObject representing the media file.
     *
     * @return a JSONObject representing the media file.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private JSONObject createMediaFile(Uri fileUri) {
        JSONObject jsonObject = new JSONObject();
        File fp = null;
        try {
            // The file comes from FileUtil.mapUriToFile; when it gives null, null is returned
            // instead of a JSON object.
            fp = FileUtil.mapUriToFile(fileUri);
            //如果文件不存在 就是 出现了问题
            if (fp == null)
                return null;

            PluginManager pluginManager = null;
            // The plugin manager is looked up by reflection, first through a public
            // getPluginManager() method on the web view's runtime class, then through a public
            // "pluginManager" field.
            Class<? extends CordovaWebView> aClass = webView.getClass();
            Method getPluginManager;
            try {
                getPluginManager = aClass.getMethod("getPluginManager");
                pluginManager = (PluginManager) getPluginManager.invoke(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (pluginManager == null) {
                Field pluginManagerField;
                try {
                    pluginManagerField = aClass.getField("pluginManager");
                    pluginManager = (PluginManager) pluginManagerField.get(webView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The Cordova plugin registered as "File" turns the absolute path into a filesystem
            // URL for the page.
            FileUtils filePlugin = (FileUtils) pluginManager.getPlugin("File");
            LocalFilesystemURL fileSystemUrl = filePlugin.filesystemURLforLocalPath(fp.getAbsolutePath());

            jsonObject.put("name", fp.getName());
            jsonObject.put("fullPath", Uri.fromFile(fp));
            // localURL is left out when the File plugin has no filesystem URL for the path.
            if (fileSystemUrl != null) {
                jsonObject.put("localURL", fileSystemUrl.toString());
            }
            // The fixed type matches the recorder's MPEG-4 container with AAC audio.
            // lastModifiedDate is in milliseconds since the epoch and size is in bytes.
            jsonObject.put("type", "audio/mp4");
            jsonObject.put("lastModifiedDate", fp.lastModified());
            jsonObject.put("size", fp.length());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        //返回结果
        return jsonObject;
    }
}
