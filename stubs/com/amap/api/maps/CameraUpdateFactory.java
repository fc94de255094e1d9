/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: it holds what is drawn.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                return new CameraPosition(target, zoom);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom (up to 19) at which they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, Projection projection) {
                LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                float zoom = 19;
                while (zoom > 3 && !projection.fits(bounds, center, zoom, padding)) {
                    zoom -= 0.5f;
                }
                return new CameraPosition(center, zoom);
            }
        };
    }
}
