/*
 * Stand-in for the AMap search SDK, whose server cannot be reached here. It answers from the small
 * data file search-data.json beside it, by keyword matching.
 */
package com.amap.api.services.help;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Inputtips {

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int code);
    }

    private final InputtipsQuery query;
    private InputtipsListener listener;

    /**
     * The context is ignored here, while the SDK uses it to send the query to its server.
     */
    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    /** The POIs, addresses and bus lines whose name holds the keyword, nearest the location first. */
    public void requestInputtipsAsyn() {
        // The matching runs at once on the calling thread against the data file, and only the
        // listener call is posted; the SDK makes the request off the calling thread.
        final List<Tip> tips = new ArrayList<>();
        String city = query.cityLimit ? query.city : null;
        for (String kind : new String[]{"pois", "addresses", "buslines"}) {
            JSONArray list = SearchData.list(kind);
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.optJSONObject(i);
                if (!entry.optString("name").contains(query.keyword) || !SearchData.inCity(entry.optString("city"), city)) {
                    continue;
                }
                Tip tip = new Tip();
                tip.name = entry.optString("name");
                tip.district = entry.optString("district");
                tip.address = entry.optString("address");
                if (kind.equals("buslines")) {
                    tip.poiId = entry.optString("id");
                    tip.typeCode = "150700";
                } else {
                    tip.poiId = entry.optString("id");
                    tip.typeCode = entry.optString("typeCode");
                    tip.point = new LatLonPoint(entry.optDouble("latitude"), entry.optDouble("longitude"));
                }
                tips.add(tip);
            }
        }
        if (query.location != null) {
            Collections.sort(tips, new Comparator<Tip>() {
                @Override
                public int compare(Tip a, Tip b) {
                    return Double.compare(a.point == null ? Double.MAX_VALUE : a.point.distance2(query.location),
                            b.point == null ? Double.MAX_VALUE : b.point.distance2(query.location));
                }
            });
        }
        SearchData.answer(new Runnable() {
            @Override
            public void run() {
                // The code is always OK here, whereas the SDK reports error codes when a request
                // fails.
                listener.onGetInputtips(tips, SearchData.OK);
            }
        });
    }
}
