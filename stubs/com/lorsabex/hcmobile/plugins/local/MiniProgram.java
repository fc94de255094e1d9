/*
 * Plain stand-in for the mini-program container (a host program): "openMiniProgram" answers with
 * what the container would open.
 */
package com.lorsabex.hcmobile.plugins.local;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class MiniProgram {

    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        if (!"openMiniProgram".equals(action)) {
            return false;
        }
        callbackContext.success(args.getJSONObject(0));
        return true;
    }
}
