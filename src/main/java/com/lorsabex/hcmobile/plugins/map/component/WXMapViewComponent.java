/*
 * Hosts an AMap MapView whose children draw on it, and passes the map's events on to them. Taps on
 * markers, polylines and multi-point items go to select. select finds the first CHComponent child
 * whose getMapHolder list holds the object, clears the previous selection in its owner when the
 * object differs, then records and notifies the new owner. Map taps reach every CHComponent child,
 * back is offered to them in order until one handles it, and camera changes and the city go to the
 * shared HCMapRecord.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.Polyline;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

/**
 * The Weex map: its children draw on its map. A tap on a marker, polyline or multi-point item
 * selects it in the child that holds it, and the previous selection is cleared; a tap on the map
 * goes to every child; back goes to the children; camera moves go to HCMapRecord.
 */
public class WXMapViewComponent extends WXVContainer<MapView> {

    /**
     * The last selected object and the child that holds it. Both stay set after a map tap, because
     * the map click listener does not clear them.
     */
    private CHComponent selectedOwner;
    private Object selected;

    public WXMapViewComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    @Override
    protected MapView initComponentHostView(Context context) {
        MapView mapView = new MapView(context);
        AMap map = mapView.getMap();
        map.setOnCameraChangeListener(HCMapRecord.getInstance());
        map.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Returns true to tell AMap that the tap was consumed, and false for a marker that
                // no child holds.
                return select(marker);
            }
        });
        map.setOnPolylineClickListener(new AMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {
                // The polyline listener returns nothing, so the result of select is dropped here.
                select(polyline);
            }
        });
        map.setOnMultiPointClickListener(new AMap.OnMultiPointClickListener() {
            @Override
            public boolean onPointClick(MultiPointItem item) {
                return select(item);
            }
        });
        map.setOnMapClickListener(new AMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                // Every CHComponent child sees the tap, and their boolean answers are ignored.
                for (int i = 0; i < getChildCount(); i++) {
                    if (getChild(i) instanceof CHComponent) {
                        ((CHComponent) getChild(i)).onMapClick(latLng);
                    }
                }
            }
        });
        return mapView;
    }

    /** The city the search components search in. */
    @WXComponentProp(name = "city")
    public void setCity(String city) {
        HCMapRecord.getInstance().setSuggestSearchArea(city);
    }

    @SuppressWarnings("unchecked")
    private boolean select(Object object) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i) instanceof CHComponent && ((CHComponent) getChild(i)).getMapHolder() != null
                    && ((CHComponent) getChild(i)).getMapHolder().contains(object)) {
                // A repeated tap on the same object skips cleanClickStatus and calls
                // gainClickStatus again.
                if (selectedOwner != null && selected != null && !selected.equals(object)) {
                    selectedOwner.cleanClickStatus(selected);
                }
                selectedOwner = (CHComponent) getChild(i);
                selected = object;
                selectedOwner.gainClickStatus(object);
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onActivityBack() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChild(i) instanceof CHComponent && ((CHComponent) getChild(i)).onBackPress()) {
                return true;
            }
        }
        return false;
    }
}
