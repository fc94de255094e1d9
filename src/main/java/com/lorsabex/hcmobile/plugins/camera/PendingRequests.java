/*
 * Hands out request codes from a counter and keeps each open Request in a SparseArray by its code,
 * removing it once its callback gets success or failure. toBundle writes the counter and each
 * request's action and results. setLastSavedState stores that bundle together with the callback to
 * answer on, and restores the counter. The next get for a saved code then rebuilds that request
 * from the bundle. Every public method is synchronized on the instance.
 */
package com.lorsabex.hcmobile.plugins.camera;

import android.os.Bundle;
import android.util.SparseArray;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The open capture requests, by request code. They are saved with the activity's state, so a result
 * that arrives after the activity was recreated still finds its request.
 */
public class PendingRequests {

    private static final String CURRENT_ID_KEY = "currentReqId";
    private static final String REQUEST_KEY_PREFIX = "request_";

    /**
     * Rises by one per request. It is restored from the saved state so that new codes don't repeat
     * the saved ones.
     */
    private int currentReqId = 0;
    private final SparseArray<Request> requests = new SparseArray<>();

    private Bundle lastSavedState;
    private CallbackContext resumeContext;

    public synchronized Request createRequest(int action, JSONObject options, CallbackContext callbackContext) {
        // Post-increment: the first request gets code 0, the next gets 1. The options argument is
        // not stored.
        Request req = new Request(action, callbackContext, currentReqId++);
        requests.put(req.requestCode, req);
        return req;
    }

    /**
     * The request, restored from the saved state when the activity was recreated since it was made.
     */
    public synchronized Request get(int requestCode) {
        if (lastSavedState != null) {
            Bundle saved = lastSavedState.getBundle(REQUEST_KEY_PREFIX + requestCode);
            if (saved != null) {
                // The rebuilt request answers on the resumeContext that was given with the saved
                // state.
                Request req = new Request(saved.getInt("action"), resumeContext, requestCode);
                try {
                    req.results = new JSONArray(saved.getString("results"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requests.put(requestCode, req);
                // Cleared after the first match, so later lookups read only the array.
                lastSavedState = null;
                resumeContext = null;
                return req;
            }
        }
        return requests.get(requestCode);
    }

    public synchronized void resolveWithSuccess(Request req) throws JSONException {
        // Sends the collected results array to the page, then forgets the code.
        req.callbackContext.success(req.results);
        requests.remove(req.requestCode);
    }

    public synchronized void resolveWithFailure(Request req, JSONObject error) {
        req.callbackContext.error(error);
        requests.remove(req.requestCode);
    }

    public synchronized Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt(CURRENT_ID_KEY, currentReqId);
        for (int i = 0; i < requests.size(); i++) {
            Request req = requests.valueAt(i);
            Bundle saved = new Bundle();
            saved.putInt("action", req.action);
            // Results are saved as JSON text, and get parses them back.
            saved.putString("results", req.results.toString());
            bundle.putBundle(REQUEST_KEY_PREFIX + req.requestCode, saved);
        }
        return bundle;
    }

    public synchronized void setLastSavedState(Bundle lastSavedState, CallbackContext resumeContext) {
        this.lastSavedState = lastSavedState;
        this.resumeContext = resumeContext;
        // Reads 0 when the bundle has no counter key.
        this.currentReqId = lastSavedState.getInt(CURRENT_ID_KEY);
    }

    public static class Request {
        public final int requestCode;
        public final int action;
        public JSONArray results = new JSONArray();
        /** The number of files to capture. */
        public final int limit = 1;
        /** The longest video, in seconds (0: no limit). */
        public final int duration = 0;
        /** The video quality: 1 high, 0 low. */
        public final int quality = 1;
        final CallbackContext callbackContext;

        Request(int action, CallbackContext callbackContext, int requestCode) {
            this.action = action;
            this.callbackContext = callbackContext;
            this.requestCode = requestCode;
        }
    }
}
