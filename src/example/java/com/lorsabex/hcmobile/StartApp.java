package com.lorsabex.hcmobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in Robolectric: the Application, MainActivity and its page, then the splash.
 * Prints the loaded page and every activity started.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(StartApp.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("page loaded: " + shadowOf(main.mSystemWebView).getLastLoadedUrl());
        settle();
    }

    /** Runs the main looper on for three seconds, opening each app activity that was started. */
    static void settle() {
        for (int i = 0; i < 30; i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("activity started: " + intent);
                launch(intent);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static void launch(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (android.app.Activity.class.isAssignableFrom(type)) {
                Robolectric.buildActivity(type.asSubclass(android.app.Activity.class), intent).setup();
            }
        } catch (ClassNotFoundException | NullPointerException e) {
            // Another app's activity: only printed.
        }
    }
}
