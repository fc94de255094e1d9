/*
 * Stand-in for the AMap search SDK, whose server cannot be reached here. It answers from the small
 * data file search-data.json beside it, by keyword matching.
 */
package com.amap.api.services.poisearch;

import android.content.Context;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SearchData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        final String keyword;
        final String type;
        final String city;
        int pageSize = 20;
        int pageNum;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    private final Query query;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /** One page of the POIs whose name or address holds the keyword, in the query's city and type. */
    public void searchPOIAsyn() {
        // Name and address are matched by case-sensitive substring and the type by a typeCode
        // prefix here, whereas the AMap SDK sends the query to AMap's search server, which does
        // the matching.
        ArrayList<PoiItem> found = new ArrayList<>();
        JSONArray pois = SearchData.list("pois");
        for (int i = 0; i < pois.length(); i++) {
            JSONObject poi = pois.optJSONObject(i);
            if ((poi.optString("name").contains(query.keyword) || poi.optString("address").contains(query.keyword))
                    && SearchData.inCity(poi.optString("city"), query.city)
                    && (query.type == null || poi.optString("typeCode").startsWith(query.type))) {
                found.add(new PoiItem(poi.optString("id"), new LatLonPoint(poi.optDouble("latitude"), poi.optDouble("longitude")),
                        poi.optString("name"), poi.optString("address")));
            }
        }
        int from = Math.min(found.size(), query.pageNum * query.pageSize);
        final PoiResult result = new PoiResult(new ArrayList<>(found.subList(from, Math.min(found.size(), from + query.pageSize))));
        SearchData.answer(new Runnable() {
            @Override
            public void run() {
                listener.onPoiSearched(result, SearchData.OK);
            }
        });
    }
}
