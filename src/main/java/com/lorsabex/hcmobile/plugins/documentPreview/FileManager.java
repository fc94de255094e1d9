/*
 * Cordova plugin that opens a file sent from the web layer in a native viewer. execute takes the
 * path from the "url" member of the first argument, and a title from the second. When the path
 * points into android_asset, the containing asset folder is cached and the path is rewritten into
 * the cache directory. Each action maps to a FileDisplayActivity type code: document 3, photo 2,
 * video 1, audio 0. Documents go to a system app instead unless HcmobileApp.mTbsCode is 1.
 */
package com.lorsabex.hcmobile.plugins.documentPreview;

import android.text.TextUtils;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.util.AssetUtil;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.JsonUtil;
import com.lorsabex.hcmobile.util.Util;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class FileManager extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        String mPath = (args != null && args.length() >= 1) ? args.get(0).toString() : null;
        String mTitle = (args != null && args.length() >= 2) ? args.get(1).toString() : null;
        String ext = (args != null && args.length() >= 3) ? args.get(2).toString() : null;
        // From here on, mPath is the "url" value extracted from the first argument, not the raw
        // argument text.
        mPath = JsonUtil.getJsonString(mPath, "url");
        if (mPath != null && mPath.startsWith("file:///android_asset/")) {
            String url = mPath;
            mPath = mPath.substring("file:///android_asset/".length());
            String[] fileNameFromUrl = FileUtil.getFileNameFromUrl(url);
            // The asset-relative path without its last dif characters (the file name) names the
            // folder that gets cached.
            int dif = fileNameFromUrl[2].length();
            String path = mPath.substring(0, mPath.length() - dif);
            AssetUtil.cacheAssetFolder(path);
            mPath = Util.pathAppend(HcmobileApp.getApplication().getCacheDir().getAbsolutePath(), mPath);
        }

        // An empty or missing path is rejected with an error and a false return before any action
        // is looked at.
        if (TextUtils.isEmpty(mPath)) {
            callbackContext.error("缺失参数");
            return false;
        }


        switch (action) {
            case "document":
                // 1 is set only after a successful X5 view init; any other value sends documents
                // to the system app.
                if (HcmobileApp.mTbsCode == 1) {
                    FileDisplayActivity.show(this.cordova.getActivity(), mPath, 3, "");
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                } else {
                    FileUtil.previewFileWithSystemApp(this.cordova.getActivity(), mPath);
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
                break;
            case "photo":
                FileDisplayActivity.show(this.cordova.getActivity(), mPath, 2, "");
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                break;
            case "video":
                FileDisplayActivity.show(this.cordova.getActivity(), mPath, 1, mTitle);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                break;
            case "audio":
                FileDisplayActivity.show(this.cordova.getActivity(), mPath, 0, mTitle);
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                break;
            default:
                // An unknown action is reported to the caller with its name.
                if (callbackContext != null) {
                    callbackContext.error("缺失的方法 : " + action);
                }
                break;
        }
        // Every action has been answered above.
        return true;
    }
}
