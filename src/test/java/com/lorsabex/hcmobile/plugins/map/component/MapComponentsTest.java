/*
 * Tests for the map overlay components (polyline, polygon, multi-point, search), run on a WeexPage
 * whose aMap keeps everything drawn on it. Each test attaches a component with page.add, sets its
 * props one at a time with set(), and then reads the polylines, polygons or point overlays from
 * aMap. Components built with a null map show that props set outside a map view draw nothing. The
 * @After step destroys the map and shuts down the mock server, which serves the downloaded marker
 * icon.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import static com.lorsabex.hcmobile.plugins.map.component.WeexPage.dom;
import static com.lorsabex.hcmobile.plugins.map.component.WeexPage.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.ui.component.WXComponent;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapComponentsTest {

    /**
     * Three vertices forming a triangle; the polyline and polygon tests both reuse it.
     */
    private static final String PATH = "[{\"latitude\":30.0,\"longitude\":120.0},{\"latitude\":30.1,\"longitude\":120.1},{\"latitude\":30.0,\"longitude\":120.2}]";

    private final MockWebServer server = new MockWebServer();
    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh app and
     * page.
     */
    private final WeexPage page = new WeexPage(JsCall.startApp());

    @After
    public void stop() throws Exception {
        page.map.destroy();
        server.shutdown();
    }

    @Test
    public void polylineDrawsItsPointsAndStyleAndRebuildsOnLineTypes() {
        WXMapPolyLineComponent line = page.add(new WXMapPolyLineComponent(page.instance, dom("line"), page.map));
        set(line, "points", PATH);
        set(line, "strokeColor", "#f00");
        set(line, "lineWidth", 8);
        Polyline drawn = page.aMap.getPolylines().get(0);
        assertEquals(Arrays.asList(new LatLng(30.0, 120.0), new LatLng(30.1, 120.1), new LatLng(30.0, 120.2)), drawn.getPoints());
        // The short form "#f00" expands to opaque red, 0xFFFF0000.
        assertEquals(0xFFFF0000, drawn.getColor());
        assertEquals(8f, drawn.getWidth(), 0);
        // -1 means the line is solid, since no lineDashType has been set yet.
        assertEquals(-1, drawn.getDottedLineType());

        set(line, "lineDashType", 2);
        set(line, "lineJoinType", 2);
        set(line, "lineCapType", 2);
        // Setting dash, join and cap replaces the polyline instead of adding one. Value 2 comes
        // out as dotted type 1, a round join and an arrow cap, and the colour and all three points
        // carry over.
        assertEquals(1, page.aMap.getPolylines().size());
        Polyline rebuilt = page.aMap.getPolylines().get(0);
        assertEquals(1, rebuilt.getDottedLineType());
        assertEquals(PolylineOptions.LineJoinType.LineJoinRound, rebuilt.getLineJoinType());
        assertEquals(PolylineOptions.LineCapType.LineCapArrow, rebuilt.getLineCapType());
        assertEquals(0xFFFF0000, rebuilt.getColor());
        assertEquals(3, rebuilt.getPoints().size());
    }

    @Test
    public void polygonDrawsItsStyleAndTellsWhatItContains() {
        WXMapPolygonComponent shape = page.add(new WXMapPolygonComponent(page.instance, dom("shape"), page.map));
        set(shape, "points", PATH);
        set(shape, "strokeColor", "#0000ff");
        set(shape, "fillColor", "#8000ff00");
        set(shape, "lineWidth", 3.5);
        Polygon drawn = page.aMap.getPolygons().get(0);
        assertEquals(3, drawn.getPoints().size());
        // The six-digit "#0000ff" gets full alpha, while the eight-digit "#8000ff00" keeps its
        // 0x80 alpha.
        assertEquals(0xFF0000FF, drawn.getStrokeColor());
        assertEquals(0x8000FF00, drawn.getFillColor());
        assertEquals(3.5f, drawn.getStrokeWidth(), 0);
        // At longitude 120.1 the triangle spans latitudes 30.0 to 30.1, so 30.05 is inside. At
        // 120.01 its upper edge is at 30.01, so 30.09 is outside.
        assertTrue(shape.contains(new LatLng(30.05, 120.1)));
        assertFalse(shape.contains(new LatLng(30.09, 120.01)));
    }

    @Test
    public void componentsOutsideAMapViewKeepTheirPropsAndDrawNothing() {
        // A null map stands for a component that is not placed inside a map view.
        WXMapPolyLineComponent line = new WXMapPolyLineComponent(page.instance, dom("line"), null);
        WXMapPolygonComponent shape = new WXMapPolygonComponent(page.instance, dom("shape"), null);
        WXMapMultiPointComponent points = new WXMapMultiPointComponent(page.instance, dom("points"), null);
        WXMapSearchComponent search = new WXMapSearchComponent(page.instance, dom("search"), null);
        for (WXComponent component : Arrays.<WXComponent>asList(line, shape, points, search)) {
            // createView builds each host view, so the later prop changes and the search tap have
            // views to act on.
            component.createView(-1);
        }
        set(line, "points", PATH);
        set(line, "strokeColor", "#f00");
        set(line, "lineDashType", 1);
        set(shape, "points", PATH);
        set(shape, "fillColor", "#f00");
        set(points, "positionList", "[{\"latitude\":39.9,\"longitude\":116.4}]");
        search.getHostView().findViewById(R.id.hc_map_search).performClick();
        search.destroy();
        // None of the prop changes, the search tap or destroy drew anything on the page's map.
        assertTrue(page.aMap.getPolylines().isEmpty() && page.aMap.getPolygons().isEmpty() && page.aMap.getMultiPointOverlays().isEmpty());
    }

    @Test
    public void multiPointDrawsThePointsAndFiresSelectedAndDeselected() throws Exception {
        WXMapMultiPointComponent points = page.add(new WXMapMultiPointComponent(page.instance, dom("points"), page.map));
        // The middle entry has latitude 0, and the overlay keeps only the other two points.
        JSONArray list = new JSONArray()
                .put(new JSONObject().put("latitude", 39.90).put("longitude", 116.39).put("id", "a"))
                .put(new JSONObject().put("latitude", 0).put("longitude", 116.40).put("id", "skipped"))
                .put(new JSONObject().put("latitude", 39.95).put("longitude", 116.45).put("id", "b"));
        set(points, "positionList", list.toString());
        MultiPointOverlay overlay = page.aMap.getMultiPointOverlays().get(0);
        assertEquals(2, overlay.getItems().size());

        // Tapping a and then b fires selected a, deselected a and selected b, and each event
        // carries the item's JSON as given.
        page.aMap.tap(new LatLng(39.90, 116.39));
        page.aMap.tap(new LatLng(39.95, 116.45));
        String a = list.getJSONObject(0).toString();
        String b = list.getJSONObject(2).toString();
        assertEquals(Arrays.asList("selected " + a, "deselected " + a, "selected " + b), page.events());

        // A new colour redraws the points with a new icon.
        set(points, "pointColor", 0x00FF00);
        // The redraw swaps in a new overlay object, keeping the same two items.
        assertEquals(1, page.aMap.getMultiPointOverlays().size());
        assertTrue(overlay != page.aMap.getMultiPointOverlays().get(0));
        assertEquals(2, page.aMap.getMultiPointOverlays().get(0).getItems().size());
    }

    @Test
    public void multiPointDownloadsAndScalesItsIcon() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The mock server returns a 200×200 PNG as the icon body.
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        WXMapMultiPointComponent points = page.add(new WXMapMultiPointComponent(page.instance, dom("points"), page.map));
        set(points, "positionList", "[{\"latitude\":39.9,\"longitude\":116.4}]");
        set(points, "icon", server.url("/pin.png").toString());
        // The icon is expected to be scaled to 7% of the screen width. The download runs in the
        // background, so the loop idles up to 500 times until the width matches.
        int size = (int) (page.map.getHostView().getResources().getDisplayMetrics().widthPixels * 0.07);
        for (int i = 0; i < 500 && page.aMap.getMultiPointOverlays().get(0).getIcon().getBitmap().getWidth() != size; i++) {
            JsCall.idle();
        }
        assertEquals(size, page.aMap.getMultiPointOverlays().get(0).getIcon().getBitmap().getWidth());
        assertEquals(1, page.aMap.getMultiPointOverlays().get(0).getItems().size());
        // takeRequest confirms that the icon was fetched from the path given in the icon prop.
        assertEquals("/pin.png", server.takeRequest().getPath());
    }
}
