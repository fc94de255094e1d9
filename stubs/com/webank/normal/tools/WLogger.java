/*
 * Stand-in for the rest of the WeBank cloud OCR SDK (not served): the SDK's log, to logcat while enabled.
 */
package com.webank.normal.tools;

import android.util.Log;

public class WLogger {

    private static boolean enable = true;
    private static String tag = "WLogger";
    private static String fileName;

    public static void setEnable(boolean enable, String tag) {
        WLogger.enable = enable;
        WLogger.tag = tag;
    }

    /** The name of the local log file the SDK's log would also go to. */
    public static void localLogFileName(String name) {
        fileName = name;
    }

    public static void d(String tag, String msg) {
        if (enable) {
            Log.d(WLogger.tag, tag + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (enable) {
            Log.i(WLogger.tag, tag + ": " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (enable) {
            Log.w(WLogger.tag, tag + ": " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (enable) {
            Log.e(WLogger.tag, tag + ": " + msg);
        }
    }
}
