/*
 * Draws a polygon on the map of a parent WXMapViewComponent and keeps its points, stroke color,
 * fill color and stroke width in fields, so values set before the polygon exists are applied when
 * it is created. initComponentHostView fetches the map and builds the polygon through recreateGon.
 * Each property setter parses and stores its value, then pushes it to the polygon if there is one.
 * destroy takes the polygon off the map, and the returned host view is an empty group because the
 * drawing lives on the map.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.PolygonOptions;
import com.lorsabex.hcmobile.util.Util;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXMapPolygonComponent extends CHComponent<ViewGroup, Polygon> {

    private           Polygon        mPolygon;
    private           List<LatLng>   mPosition    = new ArrayList<>();
    private           int            mStrokeColor = Color.BLACK;
    /**
     * Left at int 0 until fillColor is set, which as an ARGB color is fully transparent.
     */
    private           int            mFillColor;
    /**
     * Default width used until lineWidth is set.
     */
    private           float          mStrokeWeight= 5;
    private           AMap           mMap;

    @Override
    public List<Polygon> getMapHolder() {
        // The list holds null when no polygon was created, as when the parent is not a map.
        return Collections.singletonList(mPolygon);
    }

    public WXMapPolygonComponent(final WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);

    }

    @Override
    protected ViewGroup initComponentHostView(@NonNull Context context) {
        // The polygon is created only under a map parent. Otherwise mPolygon stays null, and the
        // property setters below only store their values.
        if (getParent() != null && getParent() instanceof WXMapViewComponent) {
            this.mMap = ((WXMapViewComponent)getParent()).getHostView().getMap();
            recreateGon();
            Util.printCurrentMethod("init");
        }
        return new CHEmptyViewGroup(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Null when the parent was not a map, so nothing was ever added.
        if (mPolygon != null)
            mPolygon.remove();
    }

    @WXComponentProp(name = "points")
    public void setPath(String path) {
        try {
            // If parsing fails midway, the list and the polygon keep their earlier points.
            List<LatLng> position = new ArrayList<>();
            // Expects an array of objects, e.g. [{"latitude":30.1,"longitude":120.2}] yields one
            // LatLng(30.1, 120.2); a missing key or non-number value throws JSONException.
            JSONArray pathList = new JSONArray(path);
            for (int i = 0; i < pathList.length(); i++) {
                JSONObject pos = pathList.getJSONObject(i);
                double latitude = pos.getDouble("latitude");
                double longitude = pos.getDouble("longitude");
                position.add(new LatLng(latitude, longitude));
            }
            mPosition = position;
            if (mPolygon != null)
                mPolygon.setPoints(mPosition);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @WXComponentProp(name = "strokeColor")
    public void setStrokeColor(String strokeColor) {
        Util.printCurrentMethod("::::::::::::::::::;;" + strokeColor);
        this.mStrokeColor = Util.parseColor(strokeColor);
        if (mPolygon != null)
            mPolygon.setStrokeColor(mStrokeColor);
    }

    @WXComponentProp(name = "fillColor")
    public void setFillColor(String color) {
        Util.printCurrentMethod("::::::::::::::::::;;" + color);
        this.mFillColor = Util.parseColor(color);
        if (mPolygon != null)
            mPolygon.setFillColor(mFillColor);
    }

    @WXComponentProp(name = "lineWidth")
    public void setStrokeWidth(float width) {
        Util.printCurrentMethod("::::::::::::::::::;;" + width);
        mStrokeWeight = width;
        if (mPolygon != null)
            mPolygon.setStrokeWidth(mStrokeWeight);
    }


    /**
     * Needs mMap to be set first; removing any earlier polygon keeps a single polygon per
     * component on the map.
     */
    private void recreateGon() {
        if (mPolygon != null) {
            mPolygon.remove();
        }
        PolygonOptions polyoptions = new PolygonOptions();
        mPolygon = mMap.addPolygon(polyoptions);
        // Applies every stored field so earlier setter calls take effect.
        mPolygon.setStrokeColor(mStrokeColor);
        mPolygon.setPoints(mPosition);
        mPolygon.setStrokeWidth(mStrokeWeight);
        mPolygon.setFillColor(mFillColor);
    }

    public boolean contains(LatLng pos) {
        // Reports false while no polygon exists.
        return mPolygon != null && mPolygon.contains(pos);
    }
}
