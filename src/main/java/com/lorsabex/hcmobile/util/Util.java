/*
 * Helpers used across the app: reading an attribute from the bundled Cordova config.xml, asking
 * for runtime permissions as an RxJava Single, joining path parts, hashing keys into file names,
 * parsing short colour strings, and debug logging. The permission flow spans askPermission and
 * PermissionFragment. On each subscription askPermission checks the permissions. When any is
 * missing, it adds a headless fragment on the UI thread and passes it the emitter. The fragment
 * makes the request and completes the Single when the answer comes back, then removes itself.
 */
package com.lorsabex.hcmobile.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.lorsabex.hcmobile.HcmobileApp;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import org.xmlpull.v1.XmlPullParser;

public class Util {

    /**
     * Serves as the log tag and also as the tag of the added permission fragment.
     */
    private static final String TAG = "Util";

    /**
     * The attribute attrName of the first element named tagName in config.xml, or null.
     */
    public static String getCordovaConfigTag(String tagName, String attrName) {
        Context context = HcmobileApp.getApplication();
        XmlResourceParser xml = context.getResources().getXml(
                context.getResources().getIdentifier("config", "xml", context.getPackageName()));
        try {
            // Walks the pull events until the end of the document; the first matching start tag
            // returns at once, and the finally block still closes the parser on that return.
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event == XmlPullParser.START_TAG && tagName.equals(xml.getName())) {
                    // With a null namespace the attribute is looked up by plain name; an element
                    // that lacks it gives null rather than going on to later elements.
                    return xml.getAttributeValue(null, attrName);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "config.xml", e);
        } finally {
            xml.close();
        }
        return null;
    }

    /**
     * Succeeds when every permission is granted; fails, with the rationale as message, when one is refused.
     */
    public static Single<Boolean> askPermission(final Activity activity, final String[] permissions, final String rationale) {
        // Single.create runs the check on every subscription, not when the Single is built, so
        // subscribing again checks the current grants again.
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) {
                boolean granted = true;
                for (String permission : permissions) {
                    // The non-short-circuit &= checks every permission; an empty array leaves
                    // granted true and succeeds at once.
                    granted &= ContextCompat.checkSelfPermission(HcmobileApp.getApplication(), permission) == PackageManager.PERMISSION_GRANTED;
                }
                if (granted) {
                    emitter.onSuccess(true);
                } else if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    emitter.onError(new SecurityException(rationale));
                } else {
                    // Fragment transactions belong on the UI thread, while subscribe may run on
                    // any scheduler.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PermissionFragment fragment = new PermissionFragment();
                            fragment.permissions = permissions;
                            fragment.rationale = rationale;
                            fragment.emitter = emitter;
                            // commitNow adds the fragment synchronously, so its onCreate, and with
                            // it the permission request, runs before this Runnable returns.
                            activity.getFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks for permissions from within any activity and reports the answer to askPermission.
     */
    public static class PermissionFragment extends Fragment {
        /**
         * These fields are set just before the fragment is added and are not saved in its state.
         */
        String[] permissions;
        String rationale;
        SingleEmitter<Boolean> emitter;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // A fragment the system restored after the activity was recreated has a null emitter
            // and nothing to report to, so it only removes itself.
            if (emitter == null) {
                getFragmentManager().beginTransaction().remove(this).commit();
            } else {
                requestPermissions(permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
            // An empty result array, as for an interrupted request, counts as refused.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted) {
                emitter.onSuccess(true);
            } else {
                emitter.onError(new SecurityException(rationale));
            }
            // The fragment removes itself once it has answered, so each askPermission call leaves
            // no fragment behind.
            getFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    /**
     * Joins the parts with a single slash at each seam. For example, ("a/", "/b", "c") becomes
     * "a/b", then "a/b/c". Only one leading slash is dropped, so "a/" and "//b" give "a//b", and
     * an empty part after a non-empty path appends a slash.
     */
    public static String pathAppend(String... parts) {
        StringBuilder path = new StringBuilder();
        for (String part : parts) {
            boolean slash = path.length() > 0 && path.charAt(path.length() - 1) == '/';
            if (slash && part.startsWith("/")) {
                part = part.substring(1);
            } else if (path.length() > 0 && !slash && !part.startsWith("/")) {
                path.append('/');
            }
            path.append(part);
        }
        return path.toString();
    }

    /**
     * A stable, file-name-safe hash of the key.
     */
    public static String hashKey(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(Charset.forName("UTF-8")));
            // Signum 1 reads the digest as a positive number, and %032x pads it with zeros, so the
            // result is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // The fallback is the decimal String.hashCode, which can carry a minus sign.
            return String.valueOf(key.hashCode());
        }
    }

    /**
     * Parses #rgb, #rrggbb and #aarrggbb.
     */
    public static int parseColor(String color) {
        // Expands the short form by doubling each digit: "#f0a" becomes "#ff00aa". Every other
        // form goes straight to Color.parseColor, which throws IllegalArgumentException for
        // strings it cannot read.
        if (color.length() == 4 && color.charAt(0) == '#') {
            color = "#" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2)
                    + color.charAt(3) + color.charAt(3);
        }
        return Color.parseColor(color);
    }

    /**
     * Logs the calling method's name with a message.
     */
    public static void printCurrentMethod(String message) {
        // Index 3 is taken as the caller's frame; which index that is depends on how many frames
        // the runtime puts above this method.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
        Log.d(TAG, caller.getClassName() + "." + caller.getMethodName() + ": " + message);
    }

    /**
     * Logs the value of each public getter of the object.
     */
    public static void printObjectGetMethod(Object object) {
        // getMethods includes inherited public methods, so Object's getClass is logged too.
        for (Method method : object.getClass().getMethods()) {
            if (method.getName().startsWith("get") && method.getParameterTypes().length == 0) {
                try {
                    // Each getter is invoked inside its own try, so one getter that throws is
                    // logged and the rest are still printed.
                    Log.d(TAG, method.getName() + " = " + method.invoke(object));
                } catch (Exception e) {
                    Log.d(TAG, method.getName() + " failed: " + e);
                }
            }
        }
    }
}
