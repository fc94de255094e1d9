/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: it holds what is drawn.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map: what is drawn on it, its camera, and its listeners. tap() plays the user's tap: it goes
 * to the marker, multi-point item or polyline under the finger, else to the map.
 */
public class AMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface OnMultiPointClickListener {
        boolean onPointClick(MultiPointItem item);
    }

    /** How near, in pixels, a tap must come to an object to hit it. */
    private static final int TOUCH_SLOP = 24;

    private final MapView view;
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<MultiPointOverlay> multiPointOverlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.908823, 116.39747), 10);
    private OnCameraChangeListener cameraListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnPolylineClickListener polylineClickListener;
    private OnMultiPointClickListener multiPointClickListener;

    AMap(MapView view) {
        this.view = view;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylines, options);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * The options are not passed to the Polygon here, unlike AMap, which draws the polygon with
     * the points and colours the options hold.
     */
    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons);
        polygons.add(polygon);
        return polygon;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public MultiPointOverlay addMultiPointOverlay(MultiPointOverlayOptions options) {
        MultiPointOverlay overlay = new MultiPointOverlay(multiPointOverlays, options);
        multiPointOverlays.add(overlay);
        return overlay;
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<MultiPointOverlay> getMultiPointOverlays() {
        return new ArrayList<>(multiPointOverlays);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        int height = view.getHeight() > 0 ? view.getHeight() : view.getResources().getDisplayMetrics().heightPixels;
        return new Projection(camera, width, height);
    }

    /** Moves the camera; the change listener hears the move and its end. */
    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, getProjection());
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        polylineClickListener = listener;
    }

    public void setOnMultiPointClickListener(OnMultiPointClickListener listener) {
        multiPointClickListener = listener;
    }

    /** Plays a tap at this place. */
    public void tap(LatLng latLng) {
        Projection projection = getProjection();
        Point point = projection.toScreenLocation(latLng);
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isClickable() && near(projection.toScreenLocation(marker.getPosition()), point, TOUCH_SLOP)
                    && markerClickListener != null && markerClickListener.onMarkerClick(marker)) {
                return;
            }
        }
        for (MultiPointOverlay overlay : multiPointOverlays) {
            for (MultiPointItem item : overlay.getItems()) {
                if (near(projection.toScreenLocation(item.getLatLng()), point, TOUCH_SLOP)
                        && multiPointClickListener != null && multiPointClickListener.onPointClick(item)) {
                    return;
                }
            }
        }
        for (int i = polylines.size() - 1; i >= 0; i--) {
            Polyline polyline = polylines.get(i);
            List<LatLng> points = polyline.getPoints();
            for (int k = 1; k < points.size(); k++) {
                if (distance(point, projection.toScreenLocation(points.get(k - 1)), projection.toScreenLocation(points.get(k)))
                        <= Math.max(TOUCH_SLOP, polyline.getWidth() / 2) && polylineClickListener != null) {
                    polylineClickListener.onPolylineClick(polyline);
                    return;
                }
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(latLng);
        }
    }

    private static boolean near(Point a, Point b, int slop) {
        return Math.hypot(a.x - b.x, a.y - b.y) <= slop;
    }

    /** Pixels from p to the segment a-b. */
    private static double distance(Point p, Point a, Point b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double t = dx == 0 && dy == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / (dx * dx + dy * dy)));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }
}
