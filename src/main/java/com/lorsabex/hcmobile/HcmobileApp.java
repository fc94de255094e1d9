package com.lorsabex.hcmobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the live activities and the app's handlers.
 */
public class HcmobileApp extends Application implements Application.ActivityLifecycleCallbacks {

    private static HcmobileApp application;
    private static Handler handle;
    private static Handler extHandle;
    private static Activity activity;
    private static final List<Activity> activityList = new ArrayList<>();

    /** 0 until X5 reports; 1 loaded; 2 failed. */
    public static int mTbsCode;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        activity = null;
        activityList.clear();
        mTbsCode = 0;
        handle = new Handler(Looper.getMainLooper());
        HandlerThread thread = new HandlerThread("HcmobileApp-ext");
        thread.start();
        extHandle = new Handler(thread.getLooper());
        registerActivityLifecycleCallbacks(this);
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
        return new ArrayList<>(activityList);
    }

    @Override
    public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        activityList.add(a);
    }

    @Override
    public void onActivityStarted(Activity a) {
    }

    @Override
    public void onActivityResumed(Activity a) {
        activity = a;
    }

    @Override
    public void onActivityPaused(Activity a) {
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
        if (activity == a) {
            activity = null;
        }
    }
}
