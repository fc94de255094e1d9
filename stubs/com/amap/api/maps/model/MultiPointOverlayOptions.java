/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: a model class.
 */
package com.amap.api.maps.model;

public class MultiPointOverlayOptions {
    BitmapDescriptor icon;
    float anchorU;
    float anchorV;

    public MultiPointOverlayOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MultiPointOverlayOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }
}
