/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): frame and device helpers.
 */
package com.webank.mbank.ocr.tools;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

public class Utils {

    /** An NV21 frame turned 90 degrees clockwise: width and height swap. */
    public static byte[] rotateYUV420Degree90(byte[] data, int width, int height) {
        byte[] out = new byte[width * height * 3 / 2];
        int i = 0;
        for (int x = 0; x < width; x++) {
            for (int y = height - 1; y >= 0; y--) {
                out[i++] = data[y * width + x];
            }
        }
        for (int x = 0; x < width; x += 2) {
            for (int y = height / 2 - 1; y >= 0; y--) {
                out[i++] = data[width * height + y * width + x];
                out[i++] = data[width * height + y * width + x + 1];
            }
        }
        return out;
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** WIFI, MOBILE or NONE. */
    public static String getNetWorkState(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }

    public static double distanceOf2Points(Point a, Point b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }
}
