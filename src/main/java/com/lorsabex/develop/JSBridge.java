package com.lorsabex.develop;

import android.app.Activity;
import android.app.Application;

import org.json.JSONArray;

/**
 * A JS-bridge action. HcmobileApp creates each bridge listed in config.xml once, at start, and
 * forwards the activity lifecycle to it; {@link JSBridgePlugin} hands it the page's calls.
 */
public interface JSBridge {

    void onApplicationCreate(Application application);

    void execute(String action, JSONArray args, Response callback);

    void onActivityCreate(Activity activity);

    void onActivityPase(Activity activity);

    void onActivityDestory(Activity activity);
}
