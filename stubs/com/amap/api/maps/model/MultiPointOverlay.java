/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: a model class.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class MultiPointOverlay {
    private final List<MultiPointOverlay> map;
    private final MultiPointOverlayOptions options;
    private List<MultiPointItem> items = new ArrayList<>();

    public MultiPointOverlay(List<MultiPointOverlay> map, MultiPointOverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void setItems(List<MultiPointItem> items) {
        this.items = new ArrayList<>(items);
    }

    public List<MultiPointItem> getItems() {
        return items;
    }

    public BitmapDescriptor getIcon() {
        return options.icon;
    }

    public void remove() {
        map.remove(this);
    }

    public void destroy() {
        items.clear();
    }
}
