/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: a model class.
 */
package com.amap.api.maps.model;

public class MultiPointItem {
    private final LatLng latLng;
    private String title;

    public MultiPointItem(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
