/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: it holds what is drawn.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/** Web Mercator, 256 pixels a tile, centred on the camera target. */
public class Projection {

    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    private static double worldX(double longitude, float zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    private static double worldY(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    /**
     * Positions here depend only on the target, zoom and view size, whereas the SDK's projection
     * also follows the map's rotation and tilt.
     */
    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(worldX(latLng.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom) + width / 2.0),
                (int) Math.round(worldY(latLng.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom) + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double scale = 256 * Math.pow(2, camera.zoom);
        double x = worldX(camera.target.longitude, camera.zoom) + point.x - width / 2.0;
        double y = worldY(camera.target.latitude, camera.zoom) + point.y - height / 2.0;
        double n = Math.PI - 2 * Math.PI * y / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / scale * 360 - 180);
    }

    /**
     * Only the bounds are filled in, while the SDK's VisibleRegion also carries the four corner
     * points.
     */
    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }

    boolean fits(LatLngBounds bounds, LatLng center, float zoom, int padding) {
        double spanX = worldX(bounds.northeast.longitude, zoom) - worldX(bounds.southwest.longitude, zoom);
        double spanY = worldY(bounds.southwest.latitude, zoom) - worldY(bounds.northeast.latitude, zoom);
        return spanX <= width - 2 * padding && spanY <= height - 2 * padding;
    }
}
