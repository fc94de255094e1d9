/*
 * Stand-in for the AMap search SDK, whose server cannot be reached here. It answers from the small
 * data file search-data.json beside it, by keyword matching.
 */
package com.amap.api.services.busline;

import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class BusLineItem {
    private final String name;
    final List<BusStationItem> stations = new ArrayList<>();
    final List<LatLonPoint> path = new ArrayList<>();

    BusLineItem(String name) {
        this.name = name;
    }

    public String getBusLineName() {
        return name;
    }

    public List<BusStationItem> getBusStations() {
        return stations;
    }

    public List<LatLonPoint> getDirectionsCoordinates() {
        return path;
    }
}
