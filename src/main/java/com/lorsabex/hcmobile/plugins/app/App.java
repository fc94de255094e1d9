/*
 * Lets the web page control the app through one Cordova plugin: execute dispatches on the action
 * name to close activities, store a new launch URL, restart loading through ReloadUrlActivity, or
 * open a link. The callback of the current call is kept in a field, so resetUrl and reset answer
 * through it. Launch URLs and the www path live in the SHARE_NAME_FOR_PLATFORM preferences, and
 * the login token is read from SHARE_NAME. Mini-program links are handed by reflection to a
 * separate MiniProgram plugin, which answers on the same callback; other links go to the system as
 * a view intent.
 */
package com.lorsabex.hcmobile.plugins.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.plugins.cent.ReloadUrlActivity;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class App extends CordovaPlugin {

    /**
     * Name of the preferences file that openURL searches for the "token" key.
     */
    public static String SHARE_NAME = "lorsabex_hcmobile_android";
    /**
     * Name of the preferences file holding "launchUrl", written by resetUrl, and
     * "lorsabex_hcmobile_www_path", which resetUrl reads to resolve relative URLs.
     */
    public static String SHARE_NAME_FOR_PLATFORM = "lorsabex_hcmobile_android_for_platform";

    /**
     * Callback of the most recent execute call; it is overwritten on each call.
     */
    private CallbackContext callbackContext;

    //接受js 调回方法
    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        // Stored before dispatch because resetUrl and reset answer through this field rather than
        // a parameter.
        this.callbackContext = callbackContext;

        try {
            if (action.equals("exit")) {
                exit();
                callbackContext.success();
            } else if (action.equals("resetUrl")) {
                resetUrl(data);
            } else if(action.equals("openURL")) {
                openURL(data);
            } else if(action.equals("reset")) {
                reset();
            }else if("exitCordova".equals(action)){
                exitCordova();
                callbackContext.success();
            } else {
                // Returning false for an unknown action makes Cordova report an invalid action to
                // the page.
                return false;
            }
        } catch (JSONException | ClassNotFoundException | IllegalAccessException | InstantiationException | NoSuchMethodException | InvocationTargetException e) {
            // Reflection failures raised inside openURL land here too, so the page sees only a
            // JSON_EXCEPTION status and gets no message.
            PluginResult r = new PluginResult(PluginResult.Status.JSON_EXCEPTION);
            callbackContext.sendPluginResult(r);
            return false;
        }
        return true;
    }

    /**
     * 退出hybrid页面
     */
    private void exitCordova() {

        //所有进入到 MainActivity 中的activity 都需要关掉
        List<Activity> activityList = HcmobileApp.getActivityList();

        // Only instances of com.lorsabex.hcmobile.MainActivity are finished; other activities in
        // the list stay open.
        for (Activity activity : activityList) {
            if (activity instanceof MainActivity) {
                activity.finish();
            }
        }
    }

    /**
     * 退出所有的Activity
     */
    public void exit(){

        List<Activity> activityList = HcmobileApp.getActivityList();

        // Finishes every activity in the list returned by HcmobileApp.getActivityList, with no
        // type check.
        for(Activity activity : activityList){
            activity.finish();
        }
    }

    /**
     * Replies OK with false when argument 0 is missing, null or empty; otherwise it stores the
     * resolved URL under "launchUrl" and replies OK with the commit result.
     */
    public void resetUrl(JSONArray args) throws JSONException {

        SharedPreferences.Editor editor = cordova.getActivity().getSharedPreferences(SHARE_NAME_FOR_PLATFORM, Context.MODE_PRIVATE).edit();

        //判断StartUrl是否做了改变
        if(!args.isNull(0)) {
            String launchUrl = args.getString(0);
            if(TextUtils.isEmpty(launchUrl)){
                PluginResult r = new PluginResult(PluginResult.Status.OK, false);
                callbackContext.sendPluginResult(r);
                return;
            }
            if(!launchUrl.startsWith("http") && !launchUrl.startsWith("file:///")){
                SharedPreferences sharedPreferences = cordova.getActivity().getSharedPreferences(SHARE_NAME_FOR_PLATFORM, Context.MODE_PRIVATE);
                String wwwPath = sharedPreferences.getString("lorsabex_hcmobile_www_path", "");
                if(TextUtils.isEmpty(wwwPath)){
                    if(launchUrl.startsWith("/")) {
                        launchUrl = "file:///android_asset/www" + launchUrl;
                    } else
                        launchUrl = "file:///android_asset/www/" + launchUrl;
                }else{
                    if(launchUrl.startsWith("/")) {
                        launchUrl = wwwPath + launchUrl;
                    }else
                        launchUrl = wwwPath + "/" + launchUrl;
                }
            }


            editor.putString("launchUrl", launchUrl);
            // commit writes synchronously and returns whether the write succeeded, and that
            // boolean is what the page receives.
            boolean commit = editor.commit();
            PluginResult r = new PluginResult(PluginResult.Status.OK, commit);
            callbackContext.sendPluginResult(r);
            return;
        }else{
            PluginResult r = new PluginResult(PluginResult.Status.OK, false);
            callbackContext.sendPluginResult(r);
            return;
        }

    }

    private void reset() {

        // The activity is started on the UI thread. Success is reported once startActivity
        // returns; an exception is reported as an error carrying its message.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    Intent intent = new Intent(cordova.getActivity(), ReloadUrlActivity.class);
                    cordova.getActivity().startActivity(intent);
                    callbackContext.success();
                }catch (Exception e){
                    e.printStackTrace();
                    callbackContext.error(e.getMessage());
                }
            }
        });
    }

    /**
     * Does nothing, and sends no reply, when args is null or empty; argument 0 is the link.
     */
    private void openURL(JSONArray args) throws JSONException, IllegalAccessException, InstantiationException, ClassNotFoundException, NoSuchMethodException, InvocationTargetException {
        if(args != null && args.length() > 0){
            Log.e("----经过这里----",args.toString());
            String link = args.getString(0);
            String token = "";
            SharedPreferences preferences = HcmobileApp.getApplication().getSharedPreferences(SHARE_NAME,
                    Context.MODE_PRIVATE);
            if(args.length() >0){
                // The token defaults to "" when the SHARE_NAME preferences have no "token" key;
                // any stored type is turned into a string.
                Map<String, ?> all = preferences.getAll();
                for (String key : all.keySet()) {
                    if("token".equals(key)){
                        token = all.get("token").toString();
                        break;
                    }
                }
            }
            // A link without the "client/mini_program/open" marker is opened by whatever app
            // handles ACTION_VIEW for its URI, and success is sent at once.
            if(link.indexOf("client/mini_program/open")==-1) {
                Uri uri = Uri.parse(args.getString(0));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                cordova.getActivity().startActivity(intent);
                callbackContext.success();
            }else{
                // The plugin class is loaded by name, given a fresh instance, and its
                // execute(String, JSONArray, CallbackContext) method is called, so any failure
                // surfaces as a reflection exception.
                Class<?> aClass = Class.forName("com.lorsabex.hcmobile.plugins.local.MiniProgram");
                Object miniProgram = aClass.newInstance();
                Method execute = aClass.getMethod("execute", String.class, JSONArray.class, CallbackContext.class);
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                //从链接参数中取出 uniqueCode 和 version
                int uniquecodeindex = link.indexOf("=");
                int appindex = link.indexOf("&", uniquecodeindex);
                int versionIndex = link.indexOf("=", uniquecodeindex+1);
                String version = versionIndex < 0 ? "" : link.substring(versionIndex+1);
                String uniqueCode = link.substring(uniquecodeindex+1, appindex < 0 ? link.length() : appindex);
                Log.e("--uniqueCode--",uniqueCode+"--------" +version);
                jsonObject.put("uniqueCode", uniqueCode);
                jsonObject.put("token", token);
                jsonObject.put("version", version);
                jsonArray.put(jsonObject);
                // The same callbackContext is passed on, so MiniProgram's "openMiniProgram" action
                // sends the reply to the page.
                execute.invoke(miniProgram, "openMiniProgram", jsonArray, callbackContext);
            }
        }
    }


}
