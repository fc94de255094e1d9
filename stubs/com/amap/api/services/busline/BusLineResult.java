/*
 * Stand-in for the AMap search SDK, whose server cannot be reached here. It answers from the small
 * data file search-data.json beside it, by keyword matching.
 */
package com.amap.api.services.busline;

import java.util.List;

public class BusLineResult {
    private final List<BusLineItem> lines;

    BusLineResult(List<BusLineItem> lines) {
        this.lines = lines;
    }

    public List<BusLineItem> getBusLines() {
        return lines;
    }
}
