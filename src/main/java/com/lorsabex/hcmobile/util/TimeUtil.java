package com.lorsabex.hcmobile.util;

import java.util.Locale;

public class TimeUtil {

    /**
     * Formats a duration in milliseconds: format 2 gives "mm:ss", or "h:mm:ss" from an hour on;
     * any other format gives the seconds.
     */
    public static String getTime(long millis, int format) {
        long seconds = millis / 1000;
        if (format != 2) {
            return String.valueOf(seconds);
        }
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
