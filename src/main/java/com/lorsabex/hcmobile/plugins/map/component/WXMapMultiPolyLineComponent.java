/*
 * Draws a chosen subset of many polylines on a parent map and swaps that subset as the camera
 * moves. Line data comes either from a JSON string (points) or from a database table (points2). It
 * is parsed on a background handler into a new list, which then replaces allLine. Each finished
 * camera move pushes the new center into a subject; on an io thread MapUtil.separate returns the
 * entries to draw for that center, and on the main thread that result becomes select and
 * recreateLine keeps the polylines still wanted and draws the rest. Style setters rebuild every
 * drawn line, and map clicks and selection changes are sent to the script side as events.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.plugins.map.MultiLineObj;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.lorsabex.hcmobile.plugins.map.util.MapUtil;
import com.lorsabex.hcmobile.util.DBOperator;
import com.lorsabex.hcmobile.util.Util;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Polyline is the map object type passed to the CHComponent click hooks, and getMapHolder exposes
 * the lines currently drawn.
 */
public class WXMapMultiPolyLineComponent extends CHComponent<ViewGroup, Polyline> {

    private AMap mMap;
    /**
     * Style codes read by the switches in recreateLine: dash 1 and 2 are dotted types 0 and 1;
     * join 1 is miter and 2 is round; cap 1 is square, 2 is arrow and 3 is round. Any other value,
     * including 0, falls to the default case, which gives a solid line with bevel joins and butt
     * caps.
     */
    private int kLineDashType = 0;
    private int kLineJoinType = 0;
    private int kLineCapType = 0;
    /**
     * Latest finished camera target. A reload publishes it again, and the io mapper compares each
     * incoming center to it by reference.
     */
    private LatLng mCenter;
    /**
     * Polylines now on the map; after recreateLine(false) it has one for each entry of select.
     */
    private List<Polyline> mPolylineList = new ArrayList<>();

    @Override
    public List<Polyline> getMapHolder() {
        return mPolylineList;
    }

    /**
     * Only entries in the current select are matched, by Polyline equality, so a polyline outside
     * them fires nothing. The event carries the entry's original JSON under data.
     */
    @Override
    public void gainClickStatus(Polyline object) {
        for (MultiLineObj o : select) {
            if (object.equals(o.polyline)) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("data", o.originJson);
                getInstance().fireEvent(getRef(), "selected", map);
                return;
            }
        }
    }

    /**
     * Counterpart of gainClickStatus that fires deselected; the first matching entry ends the
     * loop.
     */
    @Override
    public void cleanClickStatus(Polyline object) {
        for (MultiLineObj o : select) {
            if (object.equals(o.polyline)) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("data", o.originJson);
                getInstance().fireEvent(getRef(), "deselected", map);
                return;
            }
        }
    }

    /**
     * Searches every parsed entry, not only the drawn ones, for the tapped point; a null result
     * means no hit and sends no event. The returned integers go under idx as a JSON array string
     * such as [2,5], or [] if Gson fails. The method returns false whether or not an event was
     * fired.
     */
    @Override
    public boolean onMapClick(LatLng latLng) {
        List<Integer> centerArea = MapUtil.getCenterArea(latLng.longitude, latLng.latitude, mMap, allLine);
        if (centerArea == null) {
            return false;
        }
        HashMap<String, Object> map = new HashMap<>();
        String json;
        try {
            json = new Gson().toJson(centerArea);
        } catch (Exception e) {
            e.printStackTrace();
            json = "[]";
        }
        map.put("idx", json);
        getInstance().fireEvent(getRef(), "onSearchPolylineLine", map);
        return false;
    }

    /**
     * select holds the entries currently drawn and is replaced as a whole. allLine holds every
     * parsed entry; a load fills a new list and then replaces it, so the io thread never reads a
     * list that is being filled.
     */
    private List<MultiLineObj> select = new ArrayList<>();
    private volatile List<MultiLineObj> allLine = new ArrayList<>();
    /**
     * Shared defaults of opaque black and width 5; a nonzero per-entry color or width overrides
     * them in recreateLine.
     */
    private int mStrokeColor = 0xff000000;
    private float mStrokeWeight = 5;
    /**
     * Carries camera centers into the pipeline that the constructor builds.
     */
    private PublishSubject<LatLng> publishSubject = PublishSubject.create();
    /**
     * Subscription to that pipeline; destroy disposes it.
     */
    private Disposable selection;
    private AMap.OnCameraChangeListener onCameraChangeListener = new AMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {

        }

        // Only a finished move publishes. clone gives mCenter a new object, so an older center
        // still queued no longer matches it by reference.
        @Override
        public void onCameraChangeFinish(CameraPosition cameraPosition) {
            mCenter = cameraPosition.target.clone();
            publishSubject.onNext(mCenter);
        }
    };

    public WXMapMultiPolyLineComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        super(instance, node, parent);
        // subscribeOn and observeOn are both io, so separate runs off the main thread; the result
        // then moves to the main thread, where map lines are changed.
        selection = publishSubject
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<LatLng, List<MultiLineObj>>() {
                    int max = 0;

                    @Override
                    public List<MultiLineObj> apply(LatLng center) throws Exception {
                        // skip stale centers; only the latest camera position is processed
                        if (mCenter != center) {
                            return Collections.emptyList();
                        }
                        System.out.println(":::::::::::::::::: time : start : " + System.currentTimeMillis());
                        // allLine is read once for each center, so a load that swaps the list
                        // during this call affects only the next center.
                        List<MultiLineObj> separate = MapUtil.separate(center.longitude, center.latitude, mMap, allLine);
                        System.out.println(":::::::::::::::::: time : end   : " + System.currentTimeMillis());
                        System.out.println(":::::::::::::::::: time : size  : " + separate.size());
                        return separate;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<MultiLineObj>>() {
                    @Override
                    public void accept(List<MultiLineObj> multiLineObjList) throws Exception {
                        // A skipped stale center gives the shared empty list and leaves the lines
                        // already on the map unchanged. An empty selection removes them.
                        if (multiLineObjList == Collections.EMPTY_LIST) {
                            return;
                        }
                        // select is replaced before recreateLine runs, so the drawing loop works
                        // on the new entries.
                        select = multiLineObjList;
                        recreateLine(false);
                    }
                });
    }

    /**
     * Makes the map show exactly the entries of select. With reset, every drawn polyline is
     * removed and all of select is drawn again in the current style. Without reset, polylines
     * already tied to entries that stay selected are kept and only the others are removed.
     * Example: drawn {A,B} and select {B,C} keep B, remove A and add C.
     */
    private void recreateLine(boolean reset) {
        if (reset) {
            for (Polyline polyline : mPolylineList) {
                polyline.remove();
            }
            mPolylineList.clear();
        } else {
            List<Polyline> newList = new ArrayList<>();
            for (MultiLineObj multiLineObj : select) {
                // An entry keeps its polyline from an earlier draw, but it is reused only while it
                // is still in mPolylineList, because a reset may have taken it off the map.
                if (multiLineObj.polyline != null && mPolylineList.contains(multiLineObj.polyline)) {
                    newList.add(multiLineObj.polyline);
                    mPolylineList.remove(multiLineObj.polyline);
                }
            }
            for (Polyline polyline : mPolylineList) {
                polyline.remove();
            }
            mPolylineList.clear();
            mPolylineList.addAll(newList);
        }

        for (MultiLineObj multiLineObj : select) {
            // After a reset the list is empty, so every entry is drawn again; a new entry's null
            // polyline is not in the list either.
            if (mPolylineList.contains(multiLineObj.polyline)) {
                continue;
            }
            PolylineOptions polylineOptions = new PolylineOptions();
            switch (kLineDashType) {
                default: {
                    polylineOptions.setDottedLine(false);
                    break;
                }
                case 1: {
                    polylineOptions.setDottedLineType(0);
                    polylineOptions.setDottedLine(true);
                    break;
                }
                case 2: {
                    polylineOptions.setDottedLineType(1);
                    polylineOptions.setDottedLine(true);
                    break;
                }
            }
            switch (kLineJoinType) {
                default: {
                    polylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinBevel);
                    break;
                }
                case 1: {
                    polylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinMiter);
                    break;
                }
                case 2: {
                    polylineOptions.lineJoinType(PolylineOptions.LineJoinType.LineJoinRound);
                    break;
                }
            }
            switch (kLineCapType) {
                default: {
                    polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapButt);
                    break;
                }
                case 1: {
                    polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapSquare);
                    break;
                }
                case 2: {
                    polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapArrow);
                    break;
                }
                case 3: {
                    polylineOptions.lineCapType(PolylineOptions.LineCapType.LineCapRound);
                    break;
                }
            }
            // The entry stores its new polyline so a later call can reuse it and the click hooks
            // can match it.
            Polyline polyline = mMap.addPolyline(polylineOptions);
            multiLineObj.polyline = polyline;
            mPolylineList.add(polyline);
            // The shared color and width are applied first and then overridden per entry. Zero
            // means unset, so an entry whose strokeColor is 0 keeps the shared color.
            polyline.setColor(mStrokeColor);
            polyline.setPoints(multiLineObj.mList);
            polyline.setWidth(mStrokeWeight);
            if (multiLineObj.strokeColor != 0) {
                polyline.setColor(multiLineObj.strokeColor);
            }
            if (multiLineObj.lineWidth != 0) {
                polyline.setWidth(multiLineObj.lineWidth);
            }
        }
    }


    @Override
    protected ViewGroup initComponentHostView(@NonNull Context context) {
        // Only a WXMapViewComponent parent supplies a map. Otherwise mMap stays null, no camera
        // listener is registered and no selection ever runs. Registering the listener is what
        // starts the flow of centers.
        if (getParent() != null && getParent() instanceof WXMapViewComponent) {
            mMap = ((WXMapViewComponent) getParent()).getHostView().getMap();
            recreateLine(true);
            HCMapRecord.getInstance().registerCameraChangeListener(onCameraChangeListener);
            Util.printCurrentMethod("init");
        }
        return new CHEmptyViewGroup(context);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Disposing first stops a pending selection from adding lines after the removal below.
        selection.dispose();
        for (Polyline polyline : mPolylineList) {
            polyline.remove();
        }
        HCMapRecord.getInstance().unRegisterCameraChangeListener(onCameraChangeListener);
    }

    /**
     * Parses on the ext handler into a new list, so allLine changes only once parsing ends. Each
     * element needs a points array of latitude/longitude objects, and elements with fewer than two
     * points are dropped. weight, strokeColor and lineWidth are optional strings parsed as
     * numbers. strokeColor must be a decimal integer, not a color string; a value that fails to
     * parse skips only that element.
     */
    @WXComponentProp(name = "points")
    public void setPath(final String points) {
        HcmobileApp.getExtHandle().post(new Runnable() {
            @Override
            public void run() {
                System.out.println("sqlTime: b :" + System.currentTimeMillis());
                List<MultiLineObj> lines = new ArrayList<>();
                try {
                    // If the whole string is not a JSON array, lines stays empty and allLine
                    // becomes empty.
                    JSONArray jsonArray = new JSONArray(points);
                    for (int i = 0, arrayLength = jsonArray.length(); i < arrayLength; i++) {
                        try {
                            List<LatLng> latLngList = new ArrayList<>();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            String weight = jsonObject.optString("weight", null);
                            String stroke = jsonObject.optString("strokeColor", null);
                            String width = jsonObject.optString("lineWidth", null);
                            JSONArray array = jsonObject.getJSONArray("points");
                            for (int k = 0; k < array.length(); k++) {
                                JSONObject json = array.getJSONObject(k);
                                double latitude = json.getDouble("latitude");
                                double longitude = json.getDouble("longitude");
                                latLngList.add(new LatLng(latitude, longitude));
                            }
                            if (latLngList.size() > 1) {
                                MultiLineObj multiLineObj = new MultiLineObj(latLngList);
                                if (weight != null) {
                                    multiLineObj.weight = Double.valueOf(weight);
                                }
                                if (stroke != null) {
                                    multiLineObj.strokeColor = Integer.valueOf(stroke);
                                }
                                if (width != null) {
                                    multiLineObj.lineWidth = Float.valueOf(width);
                                }
                                multiLineObj.originJson = jsonObject.toString();
                                lines.add(multiLineObj);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                allLine = lines;
                // Publishing the last center again shows the new data without waiting for a camera
                // move; before the first move, nothing is drawn.
                if (mCenter != null) {
                    publishSubject.onNext(mCenter);
                }
            }
        });

    }

    /**
     * Loads lines from the table named in the JSON, for example
     * {"table":"routes","points":"path"}; column names default to points, weight, strokeColor and
     * lineWidth. Each row's points column holds a JSON array of latitude/longitude objects. Rows
     * where it is null or missing, or that have fewer than two usable points, are skipped.
     */
    @WXComponentProp(name = "points2")
    public void setPath2(final String json) {
        HcmobileApp.getExtHandle().post(new Runnable() {
            @Override
            public void run() {
                System.out.println("sqlTime: x :" + System.currentTimeMillis());
                JSONObject params;
                try {
                    params = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                String table = params.optString("table", null);
                String points = params.optString("points", "points");
                final String weightKey = params.optString("weight", "weight");
                final String strokeColorKey = params.optString("strokeColor", "strokeColor");
                final String lineWidthKey = params.optString("lineWidth", "lineWidth");
                if (TextUtils.isEmpty(table)) {
                    Log.e("powyin", "missing table key or points Points2");
                    return;
                }

                System.out.println(":::::::::::::::::::::::::::::1 " + System.currentTimeMillis());
                List<MultiLineObj> lines = new ArrayList<>();
                SQLiteDatabase db = DBOperator.getInstance().getReadableDatabase();
                Cursor cursor = null;
                try {
                    // The table name goes in double quotes, with any quote inside it doubled, as
                    // SQLite identifier quoting requires.
                    cursor = db.rawQuery("SELECT * FROM \"" + table.replace("\"", "\"\"") + "\"", null);
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            int index = cursor.getColumnIndex(points);
                            if (index >= 0 && !cursor.isNull(index)) {
                                JSONArray jsonArray = new JSONArray(cursor.getString(index));
                                ArrayList<LatLng> mList = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // A point missing either key is dropped, and the rest of the
                                    // row is still used.
                                    if (jsonObject.has("latitude") && jsonObject.has("longitude")) {
                                        mList.add(new LatLng(jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude")));
                                    }
                                }
                                if (mList.size() > 1) {
                                    MultiLineObj multiLineObj = new MultiLineObj(mList);
                                    index = cursor.getColumnIndex(weightKey);
                                    if (index >= 0 && !cursor.isNull(index)) {
                                        multiLineObj.weight = cursor.getDouble(index);
                                    }

                                    index = cursor.getColumnIndex(strokeColorKey);
                                    if (index >= 0 && !cursor.isNull(index)) {
                                        multiLineObj.strokeColor = cursor.getInt(index);
                                    }
                                    index = cursor.getColumnIndex(lineWidthKey);
                                    if (index >= 0 && !cursor.isNull(index)) {
                                        multiLineObj.lineWidth = cursor.getFloat(index);
                                    }
                                    // originJson holds the whole row as JSON, which the selection
                                    // events report.
                                    JSONObject jsonValue = DBOperator.CursorToJsonObj(cursor);
                                    if (jsonValue != null) {
                                        multiLineObj.originJson = jsonValue.toString();
                                    }
                                    lines.add(multiLineObj);
                                }
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (JSONException | SQLException e) {
                    e.printStackTrace();
                    // Bad JSON in any row, or a missing table, stops the load. allLine keeps the
                    // rows read so far, and no selection refresh is sent. The cursor and database
                    // are still closed in finally.
                    return;
                } finally {
                    allLine = lines;

                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }
                System.out.println("sqlTime: y :" + System.currentTimeMillis());
                if (mCenter != null) {
                    publishSubject.onNext(mCenter);
                }
            }
        });

    }

    /**
     * A changed color removes and redraws every line through recreateLine(true); an equal value
     * does nothing. The other style setters below follow the same rule.
     */
    @WXComponentProp(name = "strokeColor")
    public void setStrokeColor(String strokeColor) {
        int color = Util.parseColor(strokeColor);
        if (color != mStrokeColor) {
            mStrokeColor = color;
            recreateLine(true);
        }
    }

    /**
     * Width is compared as an exact float, so 5 and 5.0 count as equal and cause no redraw.
     */
    @WXComponentProp(name = "lineWidth")
    public void setStrokeWeight(float strokeWeight) {
        if (mStrokeWeight != strokeWeight) {
            mStrokeWeight = strokeWeight;
            recreateLine(true);
        }
    }

    @WXComponentProp(name = "lineDashType")
    public void setLineDashType(int type) {
        if (type != kLineDashType) {
            kLineDashType = type;
            recreateLine(true);
        }
    }

    @WXComponentProp(name = "lineJoinType")
    public void setLineJoinType(int type) {
        if (type != kLineJoinType) {
            kLineJoinType = type;
            recreateLine(true);
        }
    }

    @WXComponentProp(name = "lineCapType")
    public void setLineCapType(int type) {
        if (type != kLineCapType) {
            kLineCapType = type;
            recreateLine(true);
        }
    }
}
