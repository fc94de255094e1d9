/*
 * Wraps a Cordova CallbackContext so that a bridge answers the page with a string, through success
 * or error, without touching Cordova types.
 */
package com.lorsabex.develop;

import org.apache.cordova.CallbackContext;

/**
 * The JS callback of a bridge call.
 */
public class Response {

    private final CallbackContext callbackContext;

    public Response(CallbackContext callbackContext) {
        this.callbackContext = callbackContext;
    }

    public void success(String message) {
        callbackContext.success(message);
    }

    public void error(String message) {
        callbackContext.error(message);
    }
}
