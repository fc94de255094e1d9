package com.lorsabex.hcmobile.plugins.umeng;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * The unread count on the launcher icon. It is kept by the app and announced to the launcher with
 * the badge broadcast that launchers listen for.
 */
public class BadgeUtils {

    private static final String STORE = "badge";

    public static void setCount(int count, Context context) {
        context = context.getApplicationContext();
        context.getSharedPreferences(STORE, Context.MODE_PRIVATE).edit().putInt("count", count).apply();
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }

    /** A notification arrived: one more unread. */
    public static void countNotification(Context context) {
        SharedPreferences store = context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
        setCount(store.getInt("count", 0) + 1, context);
    }
}
