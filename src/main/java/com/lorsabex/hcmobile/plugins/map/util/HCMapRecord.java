package com.lorsabex.hcmobile.plugins.map.util;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * What the map view records for its components: the camera-change listeners, the map centre
 * after the last camera move, and the suggested search area.
 */
public class HCMapRecord implements AMap.OnCameraChangeListener {

    private static final HCMapRecord instance = new HCMapRecord();

    private final List<AMap.OnCameraChangeListener> listeners = new ArrayList<>();
    private LatLng mapCenter;
    private String suggestSearchArea = "";

    public static HCMapRecord getInstance() {
        return instance;
    }

    public void registerCameraChangeListener(AMap.OnCameraChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterCameraChangeListener(AMap.OnCameraChangeListener listener) {
        listeners.remove(listener);
    }

    /** The map centre after the last camera move, or null before one. */
    public LatLng getMapCenterLocation() {
        return mapCenter;
    }

    /** The city to search in; empty for the whole country. */
    public String getSuggestSearchArea() {
        return suggestSearchArea;
    }

    public void setSuggestSearchArea(String area) {
        suggestSearchArea = area == null ? "" : area;
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        for (AMap.OnCameraChangeListener listener : new ArrayList<>(listeners)) {
            listener.onCameraChange(position);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        mapCenter = position.target;
        for (AMap.OnCameraChangeListener listener : new ArrayList<>(listeners)) {
            listener.onCameraChangeFinish(position);
        }
    }
}
