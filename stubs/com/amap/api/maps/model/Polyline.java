/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: a model class.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
    private final List<Polyline> map;
    private final PolylineOptions options;
    private List<LatLng> points = new ArrayList<>();
    private int color;
    private float width;

    public Polyline(List<Polyline> map, PolylineOptions options) {
        this.map = map;
        this.options = options;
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

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    /** -1 for a solid line, else the dotted line type. */
    public int getDottedLineType() {
        return options.dottedLine ? options.dottedLineType : -1;
    }

    public PolylineOptions.LineJoinType getLineJoinType() {
        return options.joinType;
    }

    public PolylineOptions.LineCapType getLineCapType() {
        return options.capType;
    }
}
