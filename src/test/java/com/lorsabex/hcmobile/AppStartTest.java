/*
 * Robolectric tests of startup. MainActivity must load the local start page in its WebView and
 * launch SplashActivity. The splash must ignore Back and finish two seconds after it opens.
 */
package com.lorsabex.hcmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorsabex.hcmobile.plugins.splash.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLoadsThePageAndOpensTheSplash() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("https://localhost/index.html", shadowOf(main.mSystemWebView).getLastLoadedUrl());
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
    }

    @Test
    public void splashIgnoresBackAndFinishesAfterTwoSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Back is pressed first, so the later checks also show it did not end the splash early.
        splash.onBackPressed();
        // Running 1900 ms and then 100 ms more pins the finish between those times, at the
        // two-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertFalse(splash.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(splash.isFinishing());
    }
}
