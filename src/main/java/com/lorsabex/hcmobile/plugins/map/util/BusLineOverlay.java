/*
 * Draws a bus line's route as one polyline on an AMap map and takes it off again. addToMap turns
 * the item's direction coordinates into map points and keeps the polyline it makes in
 * mBusLinePolyline. removeFromMap clears that field, so the overlay can be drawn again.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A bus line drawn on the map along its route.
 */
public class BusLineOverlay {

    private static final int LINE_COLOR = 0xff537EDC;

    private final Context context;
    private final AMap map;
    private final BusLineItem item;
    public Polyline mBusLinePolyline;

    public BusLineOverlay(Context context, AMap map, BusLineItem item) {
        this.context = context;
        this.map = map;
        this.item = item;
    }

    public void addToMap() {
        // Returns without drawing when there is no item or a polyline is already shown, so
        // repeated calls never add a second copy. Call removeFromMap first to redraw.
        if (item == null || mBusLinePolyline != null) {
            return;
        }
        List<LatLng> points = new ArrayList<>();
        for (LatLonPoint point : item.getDirectionsCoordinates()) {
            points.add(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        mBusLinePolyline = map.addPolyline(new PolylineOptions());
        mBusLinePolyline.setPoints(points);
        mBusLinePolyline.setColor(LINE_COLOR);
        // The width is 6 density-independent pixels turned into screen pixels, e.g. 6 × 3.0 = 18
        // px at density 3.0.
        mBusLinePolyline.setWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void removeFromMap() {
        if (mBusLinePolyline != null) {
            mBusLinePolyline.remove();
            // Clearing the reference is what lets a later addToMap draw again.
            mBusLinePolyline = null;
        }
    }
}
