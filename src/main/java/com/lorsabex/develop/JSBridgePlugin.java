package com.lorsabex.develop;

import com.lorsabex.hcmobile.HcmobileApp;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;

/**
 * The Cordova plug-in behind every JS bridge: config.xml declares it once per bridge, under the
 * bridge's name, and it hands the call to that bridge.
 */
public class JSBridgePlugin extends CordovaPlugin {

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        JSBridge bridge = HcmobileApp.getBridge(getServiceName());
        if (bridge == null) {
            return false;
        }
        bridge.execute(action, args, new Response(callbackContext));
        return true;
    }
}
