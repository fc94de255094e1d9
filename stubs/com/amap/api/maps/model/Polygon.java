/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: a model class.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polygon {
    private final List<Polygon> map;
    private List<LatLng> points = new ArrayList<>();
    private int strokeColor;
    private int fillColor;
    private float strokeWidth;

    public Polygon(List<Polygon> map) {
        this.map = map;
    }

    public void remove() {
        map.remove(this);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public List<LatLng> getPoints() {
        return points;
    }

    /**
     * This stub only stores the colours and width, and remove only drops the polygon from the
     * list, whereas the SDK redraws or clears it on the map.
     */
    public void setStrokeColor(int color) {
        strokeColor = color;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    /** Whether the point lies inside the polygon (even-odd rule). */
    public boolean contains(LatLng point) {
        boolean inside = false;
        for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
            LatLng a = points.get(i);
            LatLng b = points.get(j);
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
                    && point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside;
            }
        }
        return inside;
    }
}
