/*
 * Holds process-wide static state: the instance, a handler on the main thread and one on its own
 * background thread, the resumed activity, the activities created and not yet destroyed, and the
 * bridges by name. onCreate resets that state and reads config.xml, where a feature's bridge param
 * creates a JSBridge and an observer element creates an ApplicationObserver. Registered as its own
 * lifecycle callback, it tracks every activity. It passes create, pause and destroy to every
 * bridge only for MainActivity instances.
 */
package com.lorsabex.hcmobile;

import android.app.Activity;
import android.app.Application;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorsabex.develop.JSBridge;
import com.lorsabex.hcmobile.appplugin.ApplicationObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * The application: keeps the live activities and the app's handlers, creates the JS bridges and
 * runs the application observers that config.xml lists, and forwards the hybrid pages' lifecycle to the bridges.
 */
public class HcmobileApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static HcmobileApp application;
    private static Handler handle;
    private static Handler extHandle;
    private static Activity activity;
    private static final List<Activity> activityList = new ArrayList<>();
    private static final Map<String, JSBridge> bridges = new HashMap<>();

    /** 0 until X5 reports; 1 loaded; 2 failed. */
    public static int mTbsCode;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        // Static fields outlive any one instance in the process, so each onCreate resets them.
        activity = null;
        activityList.clear();
        mTbsCode = 0;
        handle = new Handler(Looper.getMainLooper());
        // Each onCreate starts a new thread, whose looper serves extHandle.
        HandlerThread thread = new HandlerThread("HcmobileApp-ext");
        thread.start();
        extHandle = new Handler(thread.getLooper());
        registerActivityLifecycleCallbacks(this);
        // Cleared before loadConfig so that only this config's bridges remain.
        bridges.clear();
        loadConfig();
    }

    /**
     * Creates each bridge (a feature's "bridge" param) and each observer (an observer element) of config.xml.
     */
    private void loadConfig() {
        XmlResourceParser xml = getResources().getXml(getResources().getIdentifier("config", "xml", getPackageName()));
        String feature = null;
        try {
            // A bridge param is filed under the most recent feature tag. A param before any
            // feature goes under the null key, and a second bridge for the same feature replaces
            // the first.
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String value = xml.getAttributeValue(null, "value");
                if ("feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && "bridge".equals(xml.getAttributeValue(null, "name"))) {
                    JSBridge bridge = (JSBridge) Class.forName(value).newInstance();
                    bridges.put(feature, bridge);
                    // Each bridge gets onApplicationCreate right after construction, in config
                    // order, before later entries exist.
                    bridge.onApplicationCreate(this);
                } else if ("observer".equals(xml.getName())) {
                    ApplicationObserver observer = (ApplicationObserver) Class.forName(value).newInstance();
                    observer.attachApplication(this);
                    // attachApplication runs before onCreate for every observer.
                    observer.onCreate();
                }
            }
        } catch (Exception e) {
            // Any failure aborts application start, whether it is a parse error, a missing class
            // or a class that isn't a JSBridge or ApplicationObserver.
            throw new IllegalStateException("config.xml", e);
        } finally {
            xml.close();
        }
    }

    /** The JS bridge declared under this name in config.xml. */
    public static JSBridge getBridge(String name) {
        // Returns null when no feature declared a bridge under that name; JSBridgePlugin then
        // answers false for the call.
        return bridges.get(name);
    }

    public static Application getApplication() {
        return application;
    }

    /** A handler on the main thread. */
    public static Handler getHandle() {
        return handle;
    }

    /** A handler on a background thread. */
    public static Handler getExtHandle() {
        return extHandle;
    }

    /** The resumed activity. */
    public static Activity getActivity() {
        return activity;
    }

    /** The live activities, oldest first. */
    public static List<Activity> getActivityList() {
        // Returns a copy, so callers can iterate while activities are created or destroyed.
        return new ArrayList<>(activityList);
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        // Every activity is listed, not only MainActivity.
        activityList.add(a);
        if (a instanceof MainActivity) {
            for (JSBridge bridge : bridges.values()) {
                bridge.onActivityCreate(a);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
        // Pausing does not clear this; it is cleared only when the same activity is destroyed, so
        // it can still hold a paused activity.
        activity = a;
    }

    @Override
    public void onActivityPaused(Activity a) {
        if (a instanceof MainActivity) {
            for (JSBridge bridge : bridges.values()) {
                bridge.onActivityPase(a);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity a) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity a, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity a) {
        activityList.remove(a);
        if (a instanceof MainActivity) {
            for (JSBridge bridge : bridges.values()) {
                bridge.onActivityDestory(a);
            }
        }
        if (activity == a) {
            activity = null;
        }
    }
}
