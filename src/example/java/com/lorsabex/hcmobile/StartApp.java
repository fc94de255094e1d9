package com.lorsabex.hcmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app in Robolectric: the Application, MainActivity with its page, and the splash. Then it
 * sends the calls of the JSON file named as the first argument, one by one, as the page's JavaScript
 * would: [{"plugin": "App", "action": "resetUrl", "args": ["a.html"]}, ...]. "plugin" is a Cordova
 * plug-in or a JS bridge. It prints every callback result, every activity started and every toast.
 * The user grants the permissions the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    private static final List<JsCall> calls = new ArrayList<>();
    private static final List<Integer> printed = new ArrayList<>();
    private static int toasts;

    public static void main(String[] args) {
        run(StartApp.class, args);
    }

    /** Runs an example in Robolectric; its first argument, a file, reaches it as the property "start.file". */
    public static void run(Class<?> example, String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            System.setProperty("start.file", args[0]);
        }
        Result result = new JUnitCore().run(example);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(duration(source), 0);
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("page loaded: " + shadowOf(main.mSystemWebView).getLastLoadedUrl());
        settle();
        String file = System.getProperty("start.file");
        if (file == null) {
            return;
        }
        JSONArray list = new JSONArray(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        for (int i = 0; i < list.length(); i++) {
            JSONObject call = list.getJSONObject(i);
            JSONArray args = call.optJSONArray("args");
            System.out.println("call " + (i + 1) + ": " + call.getString("plugin") + "." + call.getString("action") + " " + args);
            calls.add(JsCall.send(page(), call.getString("plugin"), call.getString("action"), args == null ? new JSONArray() : args));
            printed.add(0);
            settle();
        }
    }

    /** The device's part: a played file's length in ms, read where the JDK can (WAV), else 10 s. */
    static int duration(DataSource source) {
        try {
            Field name = DataSource.class.getDeclaredField("dataSource");
            name.setAccessible(true);
            AudioFileFormat format = AudioSystem.getAudioFileFormat(new File(Uri.parse((String) name.get(source)).getPath()));
            return (int) (format.getFrameLength() * 1000L / (long) format.getFormat().getFrameRate());
        } catch (Exception e) {
            return 10000;
        }
    }

    /** The newest live page. */
    static MainActivity page() {
        MainActivity page = null;
        for (Activity activity : HcmobileApp.getActivityList()) {
            if (activity instanceof MainActivity && !activity.isFinishing()) {
                page = (MainActivity) activity;
            }
        }
        return page;
    }

    /** Runs the app on for three seconds, printing what happens and opening each app activity that is started. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("activity started: " + intent);
                launch(intent);
            }
            List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            for (; toasts < shown.size(); toasts++) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            for (int c = 0; c < calls.size(); c++) {
                List<PluginResult> results = calls.get(c).results;
                for (int r = printed.get(c); r < results.size(); r++) {
                    PluginResult result = results.get(r);
                    System.out.println("result of call " + (c + 1) + ": " + PluginResult.Status.values()[result.getStatus()]
                            + " " + (result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage()));
                    printed.set(c, r + 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    static void launch(Intent intent) {
        try {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (Activity.class.isAssignableFrom(type)) {
                Activity activity = Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
                if (activity instanceof MainActivity) {
                    System.out.println("page loaded: " + shadowOf(((MainActivity) activity).mSystemWebView).getLastLoadedUrl());
                }
            }
        } catch (ClassNotFoundException | NullPointerException e) {
            // Another app's activity: only printed.
        }
    }
}
