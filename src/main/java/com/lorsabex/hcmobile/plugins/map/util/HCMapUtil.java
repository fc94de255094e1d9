/*
 * Moves a map's camera so that a list of service-layer points comes into view.
 */
package com.lorsabex.hcmobile.plugins.map.util;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class HCMapUtil {

    /**
     * Moves the camera to show every point: one point at street level, more fitted with a margin.
     */
    public static void zoomToSpan(AMap map, List<LatLonPoint> points) {
        // A null or empty list leaves the camera where it is.
        if (points == null || points.isEmpty()) {
            return;
        }
        if (points.size() == 1) {
            // One point gives bounds with no extent, so it is centred at fixed zoom 16 instead.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(points.get(0).getLatitude(), points.get(0).getLongitude()), 16));
            return;
        }
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (LatLonPoint point : points) {
            bounds.include(new LatLng(point.getLatitude(), point.getLongitude()));
        }
        // The bounds stretch from the points' south-west corner to their north-east corner. 50 is
        // the padding, in pixels, kept around them.
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
    }
}
