/*
 * Stand-in for the AMap search SDK, whose server cannot be reached here. It answers from the small
 * data file search-data.json beside it, by keyword matching.
 */
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** The data file, and the answers' way back: later, on the main thread, as from the server. */
public class SearchData {

    public static final int OK = 1000;

    private static JSONObject data;

    public static synchronized JSONObject get() {
        if (data == null) {
            try (InputStream in = SearchData.class.getResourceAsStream("/com/amap/api/services/search-data.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, read);
                }
                data = new JSONObject(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("search-data.json", e);
            }
        }
        return data;
    }

    public static JSONArray list(String name) {
        return get().optJSONArray(name);
    }

    /** Whether an entry's city suits a query's city: any city when empty, else one names the other. */
    public static boolean inCity(String entryCity, String queryCity) {
        return queryCity == null || queryCity.isEmpty() || queryCity.contains(entryCity) || entryCity.contains(queryCity);
    }

    public static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
