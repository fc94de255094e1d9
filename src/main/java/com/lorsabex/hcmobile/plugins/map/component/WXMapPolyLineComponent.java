/*
 * Draws one polyline on the parent map from a JSON list of points and keeps it matched to the
 * component's properties. Points, color and width are stored in fields and, once a polyline
 * exists, applied to it directly. Dash, join and cap changes go through recreateLine, which
 * replaces the polyline. Properties set before the map is known are only stored, and
 * initComponentHostView draws the line with them.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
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

public class WXMapPolyLineComponent extends CHComponent<ViewGroup, Polyline> {

    private MapView mMapView;
    private AMap mMap;
    /**
     * Null until a map is attached; until then, getMapHolder returns a list holding null.
     */
    private Polyline mPolyline;
    /**
     * Same style codes as the multi-line component: any value not listed in the switches gives a
     * solid line with bevel joins and butt caps.
     */
    private int kLineDashType = 0;
    private int kLineJoinType = 0;
    private int kLineCapType = 0;
    
    @Override
    public List<Polyline> getMapHolder() {
        return Collections.singletonList(mPolyline);
    }

    private int mStrokeColor = 0xff000000;
    private float mStrokeWeight = 5;
    /**
     * setPath clears and refills this same list, and recreateLine passes it to setPoints.
     */
    private List<LatLng> mPosition = new ArrayList<>();

    public WXMapPolyLineComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        super(instance, node, parent);
    }

    /**
     * Dash, join and cap can only be set through PolylineOptions, so the old polyline is removed
     * and a new one added; with no map, nothing is drawn. Color, points and width are re-applied
     * from stored fields, so they survive the rebuild.
     */
    private void recreateLine(){
        if(mMap == null){
            return;
        }
        if(mPolyline != null){
            mPolyline.remove();
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        switch (kLineDashType){
            default:{
                polylineOptions.setDottedLine(false);
                break;
            }case 1:{
                polylineOptions.setDottedLineType(0);
                polylineOptions.setDottedLine(true);
                break;
            }case 2:{
                polylineOptions.setDottedLineType(1);
                polylineOptions.setDottedLine(true);
                break;
            }
        }
        switch (kLineJoinType){
            default:{
                polylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinBevel);
                break;
            }case 1:{
                polylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinMiter);
                break;
            }case 2:{
                polylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound);
                break;
            }
        }
        switch (kLineCapType){
            default:{
                polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapButt);
                break;
            }
            case 1:{
                polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapSquare);
                break;
            }
            case 2:{
                polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapArrow);
                break;
            }
            case 3:{
                polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapRound);
                break;
            }
        }
        mPolyline = mMap.addPolyline(polylineOptions);
        mPolyline.setColor(mStrokeColor);
        mPolyline.setPoints(mPosition);
        mPolyline.setWidth(mStrokeWeight);
    }

    @Override
    protected ViewGroup initComponentHostView(@NonNull Context context) {
        // Without a map parent, mMap stays null and recreateLine never draws.
        if (getParent() != null && getParent() instanceof WXMapViewComponent) {
            mMapView = ((WXMapViewComponent) getParent()).getHostView();
            mMap = mMapView.getMap();
            recreateLine();
            Util.printCurrentMethod("init");
        }
        return new CHEmptyViewGroup(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        if(mPolyline != null){
            mPolyline.remove();
        }
    }

    /**
     * Each element needs latitude and longitude. A bad element ends parsing there and keeps the
     * points read before it; for example, a failure at index 3 keeps points 0 to 2.
     */
    @WXComponentProp(name = "points")
    public void setPath(String path) {
        Util.printCurrentMethod(path);
        mPosition.clear();
        try {
            JSONArray jsonArray = new JSONArray(path);
            for(int i = 0, arrayLength = jsonArray.length(); i < arrayLength; i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                mPosition.add(new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if(mPolyline != null){
            mPolyline.setPoints(mPosition);
        }
    }

    /**
     * Color and width are set on the live polyline without a rebuild; before a map exists they are
     * only stored.
     */
    @WXComponentProp(name = "strokeColor")
    public void setStrokeColor(String strokeColor) {
        Util.printCurrentMethod("::::::::" + strokeColor);
        mStrokeColor = Util.parseColor(strokeColor);
        if(mPolyline != null){
            mPolyline.setColor(mStrokeColor);
        }
    }

    @WXComponentProp(name = "lineWidth")
    public void setStrokeWeight(float strokeWeight) {
        mStrokeWeight = strokeWeight;
        if(mPolyline != null){
            mPolyline.setWidth(mStrokeWeight);
        }
    }

    /**
     * An unchanged value skips the rebuild, which would otherwise remove the polyline and add it
     * again.
     */
    @WXComponentProp(name = "lineDashType")
    public void setLineDashType(int type){
        if(type != kLineDashType){
            kLineDashType = type;
            recreateLine();
        }
    }
    @WXComponentProp(name = "lineJoinType")
    public void setLineJoinType(int type){
        if(type != kLineJoinType){
            kLineJoinType = type;
            recreateLine();
        }
    }
    @WXComponentProp(name = "lineCapType")
    public void setLineCapType(int type){
        if(type != kLineCapType){
            kLineCapType = type;
            recreateLine();
        }
    }
}
