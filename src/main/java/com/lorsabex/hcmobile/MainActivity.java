/*
 * Loads the hybrid page from the launchUrl saved in the platform shared preferences, or from
 * CordovaActivity's configured launchUrl when none is saved. It keeps the page's system web view
 * and opens the splash screen above it on a fresh start.
 */
package com.lorsabex.hcmobile;

import android.content.Intent;
import android.os.Bundle;

import com.lorsabex.hcmobile.plugins.app.App;
import com.lorsabex.hcmobile.plugins.splash.SplashActivity;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.engine.SystemWebView;

/**
 * The hybrid page: loads the stored launchUrl, else config.xml's content, and shows the splash over itself.
 */
public class MainActivity extends CordovaActivity {

    public SystemWebView mSystemWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(getSharedPreferences(App.SHARE_NAME_FOR_PLATFORM, MODE_PRIVATE)
                .getString("launchUrl", launchUrl));
        mSystemWebView = (SystemWebView) appView.getView();
        // Skipped when the activity is recreated, so the splash shows only once.
        if (savedInstanceState == null) {
            startActivity(new Intent(this, SplashActivity.class));
        }
    }
}
