package com.lorsabex.hcmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A plug-in call sent as the page's JavaScript sends it, keeping the results the plug-in answers.
 */
public class JsCall extends CallbackContext {

    public final List<PluginResult> results = new CopyOnWriteArrayList<>();

    private JsCall(CordovaWebView webView) {
        super("JsCall", webView);
    }

    /** Starts the app: the Application and MainActivity with its page. */
    public static MainActivity startApp() {
        forgetFileProviderRoots();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Robolectric keeps a library's statics between tests: FileProvider would keep the last test's folders. */
    public static void forgetFileProviderRoots() {
        try {
            java.lang.reflect.Field cache = android.support.v4.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends plug-in or bridge name, action and args, the way Cordova's PluginManager runs a call. */
    public static JsCall send(MainActivity main, String service, String action, JSONArray args) {
        CordovaWebView webView = main.mSystemWebView.getCordovaWebView();
        JsCall call = new JsCall(webView);
        CordovaPlugin plugin = webView.getPluginManager().getPlugin(service);
        try {
            if (plugin == null || !plugin.execute(action, args, call)) {
                call.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            call.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
        return call;
    }

    public static JsCall send(MainActivity main, String service, String action, Object... args) {
        return send(main, service, action, new JSONArray(Arrays.asList(args)));
    }

    /** Keeps the results as Cordova's CallbackContext hands them to the page: none after a final one. */
    @Override
    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            if (finished) {
                return;
            }
            finished = !result.getKeepCallback();
        }
        results.add(result);
    }

    /** The n-th result (from 0), running the main looper until it comes, for up to ten seconds. */
    public PluginResult await(int n) {
        for (int i = 0; i < 1000 && results.size() <= n; i++) {
            idle();
        }
        if (results.size() <= n) {
            throw new AssertionError("no result " + n);
        }
        return results.get(n);
    }

    public PluginResult await() {
        return await(0);
    }

    /** The status name and message of the first result, e.g. "OK true". */
    public String answer() {
        PluginResult result = await();
        String message = result.getMessageType() == PluginResult.MESSAGE_TYPE_STRING ? result.getStrMessage() : result.getMessage();
        return PluginResult.Status.values()[result.getStatus()] + " " + message;
    }

    /** The first intent started since the last look whose component class or action is the given name. */
    public static Intent started(String name) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (name.equals(intent.getAction()) || intent.getComponent() != null && name.equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError(name + " not started");
    }

    /** Opens the activity of this type that was started, as Android would. */
    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, started(type.getName()));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the app run for 10 ms of its clock and of real time. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Plays the system's permission dialog: answers the activity's pending permission request. */
    public static void answerPermissions(Activity activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? 0 : -1);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }
}
