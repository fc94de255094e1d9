package com.lorsabex.hcmobile.plugins.map.util;

import android.graphics.Point;

import com.amap.api.maps.AMap;
import com.amap.api.maps.Projection;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.lorsabex.hcmobile.plugins.map.MultiLineObj;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MapUtil {

    /** The most lines drawn at once. */
    public static final int MAX_LINES = 200;
    /** How near, in pixels, a tap must come to a line. */
    public static final int NEAR_PIXELS = 48;

    /**
     * The lines to draw around the centre: those that reach the map's visible area, heavier weight
     * first, then nearer the centre, at most MAX_LINES. Safe off the main thread.
     */
    public static List<MultiLineObj> separate(final double longitude, final double latitude, AMap map, List<MultiLineObj> lines) {
        LatLngBounds visible = map.getProjection().getVisibleRegion().latLngBounds;
        List<MultiLineObj> result = new ArrayList<>();
        for (MultiLineObj line : new ArrayList<>(lines)) {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (LatLng point : line.mList) {
                builder.include(point);
            }
            LatLngBounds box = builder.build();
            if (box.southwest.latitude <= visible.northeast.latitude && box.northeast.latitude >= visible.southwest.latitude
                    && box.southwest.longitude <= visible.northeast.longitude && box.northeast.longitude >= visible.southwest.longitude) {
                result.add(line);
            }
        }
        Collections.sort(result, new Comparator<MultiLineObj>() {
            @Override
            public int compare(MultiLineObj a, MultiLineObj b) {
                int byWeight = Double.compare(b.weight, a.weight);
                return byWeight != 0 ? byWeight : Double.compare(distance(a, longitude, latitude), distance(b, longitude, latitude));
            }
        });
        return result.size() > MAX_LINES ? new ArrayList<>(result.subList(0, MAX_LINES)) : result;
    }

    /** The squared degree distance from the centre to the line's nearest point. */
    private static double distance(MultiLineObj line, double longitude, double latitude) {
        double min = Double.MAX_VALUE;
        for (LatLng point : line.mList) {
            min = Math.min(min, Math.pow(point.latitude - latitude, 2) + Math.pow(point.longitude - longitude, 2));
        }
        return min;
    }

    /**
     * The indices of the lines that pass within NEAR_PIXELS of the tapped point on the map, or
     * null when none does.
     */
    public static List<Integer> getCenterArea(double longitude, double latitude, AMap map, List<MultiLineObj> lines) {
        Projection projection = map.getProjection();
        Point tap = projection.toScreenLocation(new LatLng(latitude, longitude));
        List<Integer> near = new ArrayList<>();
        List<MultiLineObj> all = new ArrayList<>(lines);
        for (int i = 0; i < all.size(); i++) {
            List<LatLng> points = all.get(i).mList;
            for (int k = 1; k < points.size(); k++) {
                Point a = projection.toScreenLocation(points.get(k - 1));
                Point b = projection.toScreenLocation(points.get(k));
                double dx = b.x - a.x;
                double dy = b.y - a.y;
                double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((tap.x - a.x) * dx + (tap.y - a.y) * dy) / (dx * dx + dy * dy)));
                if (Math.hypot(tap.x - (a.x + t * dx), tap.y - (a.y + t * dy)) <= NEAR_PIXELS) {
                    near.add(i);
                    break;
                }
            }
        }
        return near.isEmpty() ? null : near;
    }
}
