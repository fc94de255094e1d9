/*
 * Checks the App plug-in's page-level actions, each sent through JsCall to a freshly started
 * MainActivity. The exit tests open a SplashActivity beside the page to see which activities each
 * exit variant finishes. The URL tests read back the launchUrl entry of the platform preferences,
 * which resetUrl writes and reset later loads into a new MainActivity. The openURL tests show a
 * plain link leaving the app as a view intent, while a mini-program link is answered with JSON
 * built from its query and a stored token.
 */
package com.lorsabex.hcmobile.plugins.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.plugins.cent.ReloadUrlActivity;
import com.lorsabex.hcmobile.plugins.splash.SplashActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    private MainActivity main;

    @Before
    public void start() {
        main = JsCall.startApp();
    }

    /**
     * Null until resetUrl has stored a URL; read from the platform preference file, not the
     * App.SHARE_NAME file that holds the token.
     */
    private String launchUrl() {
        return prefs().getString("launchUrl", null);
    }

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(App.SHARE_NAME_FOR_PLATFORM, Context.MODE_PRIVATE);
    }

    @Test
    public void exitFinishesEveryActivity() {
        // The splash screen is a second live activity, so the test can tell whether exit reaches
        // beyond the page.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        JsCall.send(main, "App", "exit");
        assertTrue(main.isFinishing());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void exitCordovaFinishesOnlyThePages() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        JsCall.send(main, "App", "exitCordova");
        assertTrue(main.isFinishing());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void resetUrlStoresEachForm() {
        assertEquals("OK true", JsCall.send(main, "App", "resetUrl", "http://example.com/a.html").answer());
        assertEquals("http://example.com/a.html", launchUrl());
        JsCall.send(main, "App", "resetUrl", "/pages/b.html").await();
        assertEquals("file:///android_asset/www/pages/b.html", launchUrl());
        JsCall.send(main, "App", "resetUrl", "c.html").await();
        assertEquals("file:///android_asset/www/c.html", launchUrl());
        prefs().edit().putString("lorsabex_hcmobile_www_path", "file:///data/www").commit();
        JsCall.send(main, "App", "resetUrl", "d.html").await();
        assertEquals("file:///data/www/d.html", launchUrl());
    }

    @Test
    public void resetUrlAnswersFalseForEmptyOrNull() {
        // An empty string and JSON null both answer OK false and leave launchUrl unset.
        assertEquals("OK false", JsCall.send(main, "App", "resetUrl", "").answer());
        assertEquals("OK false", JsCall.send(main, "App", "resetUrl", JSONObject.NULL).answer());
        assertEquals(null, launchUrl());
    }

    @Test
    public void resetReloadsThePageWithTheStoredUrl() {
        JsCall.send(main, "App", "resetUrl", "http://example.com/new.html").await();
        // Reset finishes the page and goes through ReloadUrlActivity, which finishes too; the
        // MainActivity launched after that loads the URL stored just before.
        JsCall.send(main, "App", "reset");
        ReloadUrlActivity activity = JsCall.launch(ReloadUrlActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(activity.isFinishing());
        MainActivity again = JsCall.launch(MainActivity.class);
        assertEquals("http://example.com/new.html", shadowOf(again.mSystemWebView).getLastLoadedUrl());
    }

    @Test
    public void openUrlViewsAPlainLink() {
        // The answer is "OK OK", and the link leaves as an ACTION_VIEW intent with the link as its
        // data.
        assertEquals("OK OK", JsCall.send(main, "App", "openURL", "https://example.com/doc").answer());
        assertEquals("https://example.com/doc", JsCall.started(Intent.ACTION_VIEW).getDataString());
    }

    @Test
    public void openUrlHandsAMiniProgramLinkToTheContainer() {
        // The token lives in the App.SHARE_NAME preferences; the answer merges it with the link's
        // uniqueCode and version, so U7, T9 and 4 appear together.
        RuntimeEnvironment.getApplication().getSharedPreferences(App.SHARE_NAME, Context.MODE_PRIVATE).edit().putString("token", "T9").commit();
        String link = "https://m.example.com/client/mini_program/open?uniqueCode=U7&version=4";
        assertEquals("OK {\"uniqueCode\":\"U7\",\"token\":\"T9\",\"version\":\"4\"}", JsCall.send(main, "App", "openURL", link).answer());
    }
}
