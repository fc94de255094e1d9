/*
 * Cordova plugin that gives JavaScript access to push features. execute matches each action name
 * and either calls UmengObserver's singleton, turning its Single result into a plugin result, or
 * sets the launcher badge through BadgeUtils. Click payloads arrive as broadcasts on
 * UmengObserver.INTENTFILTER_PLUGIN and go to the callback saved by addPushListener, which stays
 * open for repeated results. The plugin tells UmengObserver whether a listener exists by
 * broadcasting an isActive flag on INTENTFILTER_APPLICATION: true when a listener is added and
 * false on destroy. The token, tag and alias actions need UmengObserver.onCreate to have run
 * first, because getInstance returns the instance stored there.
 */
package com.lorsabex.hcmobile.plugins.umeng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Umeng extends CordovaPlugin {

    /**
     * Registered at most once, on the first addPushListener, and unregistered in onDestroy.
     */
    private MyBroadcastReceiver receiver = null;
    /**
     * Holds the callback from the latest addPushListener call; a later call replaces it, so only
     * one JavaScript listener receives pushes.
     */
    private CallbackContext mCallbackContext;

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (action.equals("addPushListener")) {
            mCallbackContext = callbackContext;
            if (receiver == null) {
                receiver = new MyBroadcastReceiver();
                // The filter string is read at call time, after UmengObserver.onCreate has
                // rewritten it to start with the package name, so both sides use the same action.
                cordova.getActivity().registerReceiver(receiver, new IntentFilter(UmengObserver.INTENTFILTER_PLUGIN));
            }

            // The receiver is registered before this broadcast because the observer answers
            // isActive true by resending every queued click payload, and those payloads need a
            // receiver to arrive at.
            Intent intent = new Intent(UmengObserver.INTENTFILTER_APPLICATION);
            intent.setPackage(cordova.getActivity().getPackageName());
            intent.putExtra("isActive", true);
            cordova.getActivity().sendBroadcast(intent);

            // No result is sent here; the callback stays pending and receives each push through
            // MyBroadcastReceiver.
            return true;

        } else if (action.equals("getDeviceToken")) {
            // Resolves with the saved token or the one from registration. If no token arrives
            // within three seconds it fails with a timeout. Either outcome goes to this call's
            // callbackContext.
            UmengObserver.getInstance().askToken()
                    .subscribe(new SingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(String value) {
                            PluginResult pr = new PluginResult(PluginResult.Status.OK, value);
                            callbackContext.sendPluginResult(pr);
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                            PluginResult pr = new PluginResult(PluginResult.Status.ERROR, "无法获取 Token " + e.getMessage());
                            callbackContext.sendPluginResult(pr);
                        }
                    });

            return true;
        } else if (action.equals("addTags")) {
            // args[0] must be a JSON array of tag strings, for example [["vip","beta"]]. Success
            // sends OK with no payload. Any failure, including a malformed args, becomes an ERROR
            // result carrying the exception message.
            UmengObserver.getInstance().addTags(args).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    PluginResult pr = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(pr);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString());
                    callbackContext.sendPluginResult(pr);
                }
            });

            return true;

        } else if (action.equals("deleteTags")) {
            // Takes the same argument shape and handles the result the same way as addTags, but
            // removes the tags.
            UmengObserver.getInstance().deleteTags(args).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    PluginResult pr = new PluginResult(PluginResult.Status.OK);
                    callbackContext.sendPluginResult(pr);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString());
                    callbackContext.sendPluginResult(pr);
                }
            });

            return true;

        } else if (action.equals("getTags")) {
            // On success the tags arrive as a JSON array of strings and are returned as the OK
            // payload.
            UmengObserver.getInstance().getTags().subscribe(new SingleObserver<JSONArray>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(JSONArray value) {
                    PluginResult pr = new PluginResult(PluginResult.Status.OK, value);
                    callbackContext.sendPluginResult(pr);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // the failure raised by getTags carries no message
                    PluginResult pr = new PluginResult(PluginResult.Status.ERROR, String.valueOf(e.getMessage()));
                    callbackContext.sendPluginResult(pr);
                }
            });

            return true;

        } else if (action.equals("addAlias")) {
            // args[0] is an object with alias and alias_type, and the push SDK's message string is
            // passed back as the OK payload.
            UmengObserver.getInstance().addAlias(args).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    PluginResult pr = new PluginResult(PluginResult.Status.OK, value);
                    callbackContext.sendPluginResult(pr);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString());
                    callbackContext.sendPluginResult(pr);
                }
            });

            return true;

        } else if (action.equals("setAlias")) {
            // Takes the same object as addAlias but calls setAlias, with the same result handling.
            UmengObserver.getInstance().setAlias(args).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    PluginResult pr = new PluginResult(PluginResult.Status.OK, value);
                    callbackContext.sendPluginResult(pr);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString());
                    callbackContext.sendPluginResult(pr);
                }
            });

            return true;

        } else if (action.equals("deleteAlias")) {
            // Takes the same object as addAlias and removes that alias.
            UmengObserver.getInstance().deleteAlias(args).subscribe(new SingleObserver<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onSuccess(String value) {
                    PluginResult pr = new PluginResult(PluginResult.Status.OK, value);
                    callbackContext.sendPluginResult(pr);
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    PluginResult pr = new PluginResult(PluginResult.Status.ERROR, e.getMessage().toString());
                    callbackContext.sendPluginResult(pr);
                }
            });

            return true;

        } else if (action.equals("markUnreadEdit")) {
            // With no count argument the action returns false, the same result as an unknown
            // action.
            if (args.length() <= 0) return false;
            try {
                // getInt accepts a number or a numeric string. Anything else throws and is
                // reported through callbackContext.error with the exception message.
                int sum = args.getInt(0);
                BadgeUtils.setCount(sum, cordova.getActivity());
                callbackContext.success();
            } catch (Exception e) {
                callbackContext.error(e.getMessage());
                return true;
            }
            return true;
        } else if (action.equals("setBadgeClear")) {
            // Clears the badge by setting its count to zero.
            BadgeUtils.setCount(0, this.cordova.getActivity());
            callbackContext.success();
            return true;
        }

        return false;
    }

    /**
     * Runs for each broadcast from UmengObserver; the UMessage extra holds the JSON text built
     * from a clicked notification.
     */
    class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("UMessage");

            try {
                // Payload text that fails to parse throws JSONException, which is only logged, so
                // that push is dropped.
                JSONObject jsonObject = new JSONObject(message);
                if (mCallbackContext != null) {
                    PluginResult result = new PluginResult(PluginResult.Status.OK, jsonObject);
                    // Keeping the callback lets every later push reach the same JavaScript
                    // listener instead of ending it after the first result.
                    result.setKeepCallback(true);
                    mCallbackContext.sendPluginResult(result);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Telling UmengObserver the listener is gone makes later notification clicks queue up
        // rather than being broadcast to a receiver that is about to be unregistered.
        Intent intent = new Intent(UmengObserver.INTENTFILTER_APPLICATION);
        intent.setPackage(cordova.getActivity().getPackageName());
        intent.putExtra("isActive", false);
        cordova.getActivity().sendBroadcast(intent);

        // Clearing the field lets a later addPushListener register a fresh receiver.
        if (receiver != null) {
            cordova.getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
