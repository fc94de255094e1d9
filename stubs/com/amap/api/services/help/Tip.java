/*
 * Stand-in for the AMap search SDK, whose server cannot be reached here. It answers from the small
 * data file search-data.json beside it, by keyword matching.
 */
package com.amap.api.services.help;

import com.amap.api.services.core.LatLonPoint;

/** One input tip: a POI, an address (no POI id) or a bus line (type code 150700, no point). */
public class Tip {
    String poiId = "";
    String name;
    String district;
    String address;
    String typeCode = "";
    LatLonPoint point;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getPoiID() {
        return poiId;
    }

    public String getDistrict() {
        return district;
    }

    public String getAddress() {
        return address;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public LatLonPoint getPoint() {
        return point;
    }
}
