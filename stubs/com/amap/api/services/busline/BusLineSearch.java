/*
 * Stand-in for the AMap search SDK, whose server cannot be reached here. It answers from the small
 * data file search-data.json beside it, by keyword matching.
 */
package com.amap.api.services.busline;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.SearchData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BusLineSearch {

    public interface OnBusLineSearchListener {
        void onBusLineSearched(BusLineResult result, int code);
    }

    private final BusLineQuery query;
    private OnBusLineSearchListener listener;

    public BusLineSearch(Context context, BusLineQuery query) {
        this.query = query;
    }

    public void setOnBusLineSearchListener(OnBusLineSearchListener listener) {
        this.listener = listener;
    }

    /** The line number: the name before its "(from-to)" part. */
    private static String number(String name) {
        return name.contains("(") ? name.substring(0, name.indexOf('(')) : name;
    }

    /**
     * One page of the lines whose name holds the query's, or that share its line number (both
     * directions of a line), in its city, with their stations and path.
     */
    public void searchBusLineAsyn() {
        List<BusLineItem> found = new ArrayList<>();
        JSONArray lines = SearchData.list("buslines");
        for (int i = 0; i < lines.length(); i++) {
            JSONObject line = lines.optJSONObject(i);
            String name = line.optString("name");
            if (!(name.contains(query.name) || number(name).equals(number(query.name))) || !SearchData.inCity(line.optString("city"), query.city)) {
                continue;
            }
            BusLineItem item = new BusLineItem(line.optString("name"));
            JSONArray stations = line.optJSONArray("stations");
            for (int k = 0; k < stations.length(); k++) {
                JSONObject station = stations.optJSONObject(k);
                item.stations.add(new BusStationItem(station.optString("name"),
                        new LatLonPoint(station.optDouble("latitude"), station.optDouble("longitude"))));
            }
            JSONArray path = line.optJSONArray("path");
            for (int k = 0; k < path.length(); k++) {
                item.path.add(new LatLonPoint(path.optJSONArray(k).optDouble(0), path.optJSONArray(k).optDouble(1)));
            }
            found.add(item);
        }
        int from = Math.min(found.size(), query.pageNumber * query.pageSize);
        final BusLineResult result = new BusLineResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
        SearchData.answer(new Runnable() {
            @Override
            public void run() {
                listener.onBusLineSearched(result, SearchData.OK);
            }
        });
    }
}
