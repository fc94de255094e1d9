/*
 * Stand-in for the AMap search SDK, whose server cannot be reached here. It answers from the small
 * data file search-data.json beside it, by keyword matching.
 */
package com.amap.api.services.busline;

public class BusLineQuery {

    public enum SearchType {
        BY_LINE_NAME
    }

    final String name;
    final String city;
    int pageSize = 10;
    int pageNumber;

    public BusLineQuery(String name, SearchType type, String city) {
        this.name = name;
        this.city = city;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
