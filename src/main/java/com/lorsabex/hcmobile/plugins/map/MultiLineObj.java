package com.lorsabex.hcmobile.plugins.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/**
 * One line of the multi-polyline component: its points, its own style (0 for the shared one), its
 * weight, the JSON it came from, and its polyline while drawn.
 */
public class MultiLineObj {
    public List<LatLng> mList;
    public Polyline polyline;
    public double weight;
    public int strokeColor;
    public float lineWidth;
    public String originJson;

    public MultiLineObj(List<LatLng> mList) {
        this.mList = mList;
    }
}
