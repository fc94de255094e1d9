/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: it holds what is drawn.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A camera move: the new position, worked out from the current one and the map's projection. */
public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current, Projection projection);
}
