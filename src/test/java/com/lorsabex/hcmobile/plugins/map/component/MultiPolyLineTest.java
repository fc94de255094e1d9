/*
 * Tests for the multi-polyline component, which draws only the lines chosen around the current
 * camera centre, from a JSON points list or, through points2, from a SQLite table. Choosing and
 * drawing happen after the camera moves and are not immediate, so moveAndDraw moves the camera,
 * idles, then polls until the expected number of polylines appears. The tests then check each
 * line's own style against the component-wide style, how lines are kept or dropped between camera
 * stops, and the events fired by taps on or near lines.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import static com.lorsabex.hcmobile.plugins.map.component.WeexPage.dom;
import static com.lorsabex.hcmobile.plugins.map.component.WeexPage.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.util.DBOperator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiPolyLineTest {

    private final WeexPage page = new WeexPage(JsCall.startApp());
    /**
     * Field initialisers run in order, so the page exists before the component is added to it.
     */
    private final WXMapMultiPolyLineComponent lines = page.add(new WXMapMultiPolyLineComponent(page.instance, dom("roads"), page.map));

    @After
    public void stop() {
        page.map.destroy();
    }

    /**
     * Builds one two-point line entry in the shape the points prop takes.
     */
    private static JSONObject line(double lat, double lng, double lat2, double lng2) throws Exception {
        return new JSONObject().put("points", new JSONArray()
                .put(new JSONObject().put("latitude", lat).put("longitude", lng))
                .put(new JSONObject().put("latitude", lat2).put("longitude", lng2)));
    }

    /** Moves the camera, then waits until the drawn lines are the expected number. */
    private List<Polyline> moveAndDraw(double lat, double lng, int expected) {
        page.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 12));
        // The fixed idles let the camera change be handled before the polyline count is polled.
        settle();
        // Polls up to 500 idles; the assertion after the loop fails if the count never matches.
        for (int i = 0; i < 500 && page.aMap.getPolylines().size() != expected; i++) {
            JsCall.idle();
        }
        assertEquals(expected, page.aMap.getPolylines().size());
        return page.aMap.getPolylines();
    }

    private void settle() {
        for (int i = 0; i < 20; i++) {
            JsCall.idle();
        }
    }

    @Test
    public void pointsAreDrawnAroundTheCentreWithTheirOwnStyle() throws Exception {
        // The entries are: a line with its own weight, colour (-65536 is 0xFFFF0000 as a signed
        // int) and width 6; a plain line; a single-point entry; an entry with no points; and a
        // line near 31,121. Around 30.01,120.01 only the first two are drawn.
        JSONArray all = new JSONArray()
                .put(line(30.00, 120.00, 30.01, 120.01).put("weight", "2").put("strokeColor", "-65536").put("lineWidth", "6"))
                .put(line(30.02, 120.02, 30.03, 120.00))
                .put(new JSONObject().put("points", new JSONArray().put(new JSONObject().put("latitude", 30.0).put("longitude", 120.0))))
                .put(new JSONObject().put("name", "no points"))
                .put(line(31.00, 121.00, 31.01, 121.01));
        set(lines, "points", all.toString());
        settle();
        List<Polyline> drawn = moveAndDraw(30.01, 120.01, 2);
        // The first line keeps its own colour and width, and the second falls back to opaque black
        // and width 5.
        assertEquals(0xFFFF0000, drawn.get(0).getColor());
        assertEquals(6f, drawn.get(0).getWidth(), 0);
        assertEquals(0xFF000000, drawn.get(1).getColor());
        assertEquals(5f, drawn.get(1).getWidth(), 0);

        set(lines, "strokeColor", "#00ff00");
        set(lines, "lineDashType", 1);
        // Component-level colour and dash apply only to lines without their own colour: the first
        // stays red, the second turns green, and dash type 1 comes out as dotted type 0.
        assertEquals(2, page.aMap.getPolylines().size());
        assertEquals(0xFFFF0000, page.aMap.getPolylines().get(0).getColor());
        assertEquals(0xFF00FF00, page.aMap.getPolylines().get(1).getColor());
        assertEquals(0, page.aMap.getPolylines().get(1).getDottedLineType());
    }

    @Test
    public void aCameraStopKeepsTheLinesStillChosenAndDropsTheRest() throws Exception {
        set(lines, "points", new JSONArray().put(line(30.0, 120.0, 30.01, 120.01)).put(line(30.0, 120.0, 30.0, 121.0))
                .put(line(30.0, 121.0, 30.01, 121.01)).toString());
        settle();
        // Line A lies near 120.0, B runs from 120.0 to 121.0, and C lies near 121.0. The west stop
        // draws A and B and the east stop draws B and C. B's Polyline object is kept, while A's is
        // removed.
        List<Polyline> west = moveAndDraw(30.0, 120.0, 2);
        List<Polyline> east = moveAndDraw(30.0, 121.0, 2);
        assertTrue(east.contains(west.get(1)));
        assertFalse(east.contains(west.get(0)));

        set(lines, "points", "[]");
        // An empty list removes every line at the next camera stop.
        moveAndDraw(30.0, 121.0, 0);
    }

    @Test
    public void points2ReadsTheLinesFromATable() throws Exception {
        SQLiteDatabase db = DBOperator.getInstance().getWritableDatabase();
        db.execSQL("CREATE TABLE roads (path TEXT, rank REAL, strokeColor INTEGER, name TEXT)");
        db.execSQL("INSERT INTO roads VALUES (?, ?, ?, ?)", new Object[]{
                "[{\"latitude\":30.0,\"longitude\":120.0},{\"latitude\":30.01,\"longitude\":120.01}]", 1.0, 0xFF0000FF, "Ring Road"});
        // A row with a null path is not drawn, so only one line appears below.
        db.execSQL("INSERT INTO roads VALUES (?, ?, ?, ?)", new Object[]{null, 2.0, 0, "no path"});
        set(lines, "points2", "{\"table\":\"roads\",\"points\":\"path\",\"weight\":\"rank\"}");
        settle();
        // The colour comes from the row's strokeColor column.
        List<Polyline> drawn = moveAndDraw(30.0, 120.0, 1);
        assertEquals(0xFF0000FF, drawn.get(0).getColor());

        page.aMap.tap(new LatLng(30.005, 120.005));
        // The selected payload is the whole row as JSON, including columns that points2 does not
        // name, such as name.
        JSONObject row = new JSONObject(page.events().get(0).substring("selected ".length()));
        assertEquals("Ring Road", row.getString("name"));

        set(lines, "points2", "{\"points\":\"path\"}");
        settle();
        // A points2 value without a table leaves the drawn lines exactly as they were.
        assertEquals(drawn, page.aMap.getPolylines());

        set(lines, "points2", "{\"table\":\"nowhere\"}");
        set(lines, "points", new JSONArray().put(line(30.0, 120.0, 30.01, 120.01)).put(line(30.0, 120.0, 30.0, 120.02)).toString());
        // After points2 names a missing table, the points list is drawn instead, giving two lines.
        moveAndDraw(30.0, 120.0, 2);
    }

    @Test
    public void tapsSelectDrawnLinesOrSearchNearOnes() throws Exception {
        set(lines, "points", new JSONArray().put(line(30.0, 120.0, 30.0, 120.02)).put(line(30.01, 120.0, 30.01, 120.02)).toString());
        settle();
        moveAndDraw(30.005, 120.01, 2);
        page.aMap.tap(new LatLng(30.0, 120.01));
        page.aMap.tap(new LatLng(30.01, 120.01));
        Point beside = page.aMap.getProjection().toScreenLocation(new LatLng(30.0, 120.01));
        beside.offset(0, 36);
        // Tapping 36 px below the first line, rather than on it, fires onSearchPolylineLine with
        // the payload [0] instead of a selection.
        page.aMap.tap(page.aMap.getProjection().fromScreenLocation(beside));
        String first = line(30.0, 120.0, 30.0, 120.02).toString();
        String second = line(30.01, 120.0, 30.01, 120.02).toString();
        assertEquals(Arrays.asList("selected " + first, "deselected " + first, "selected " + second, "onSearchPolylineLine [0]"),
                new ArrayList<>(page.events()));
    }
}
