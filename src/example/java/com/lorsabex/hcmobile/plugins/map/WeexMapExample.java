/*
 * Drives the map components without a Weex page. It reads a JSON description from the start.file
 * property, builds a map view component in a MainActivity, attaches one child component of the
 * named type and hands each of them its props. After setup and after each action, settle lets the
 * loopers run and print shows the map's camera and overlays. Meanwhile, a listener on the Weex
 * instance prints every event fired through it. Actions run in order, each one a tap, a camera
 * move, a props update or a back press, and the map component is destroyed at the end.
 */
package com.lorsabex.hcmobile.plugins.map;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.Polygon;
import com.amap.api.maps.model.Polyline;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.hcmobile.StartApp;
import com.lorsabex.hcmobile.plugins.map.component.WXMapMultiPointComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapMultiPolyLineComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapPolyLineComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapPolygonComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapSearchComponent;
import com.lorsabex.hcmobile.plugins.map.component.WXMapViewComponent;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Plays Weex for the map components: builds a map view with one child component from the JSON
 * page named as the first argument, sets the props, sends taps, camera moves and back, and prints
 * what the map holds and the events fired. The page:
 * {"map": {props}, "component": {"type": "polyline", "ref": "r1", "props": {...}},
 *  "actions": [{"tap": {"latitude": .., "longitude": ..}}, {"camera": {"latitude": .., "longitude": .., "zoom": 12}},
 *              {"props": {...}}, {"back": true}]}
 */
@RunWith(RobolectricTestRunner.class)
public class WeexMapExample {

    /** The component types of the page, as Weex registers them. */
    private static final Map<String, Class<? extends WXComponent>> TYPES = new HashMap<>();

    static {
        // These keys are the values allowed for component.type in the page. The map itself is not
        // listed because show builds it directly.
        TYPES.put("polyline", WXMapPolyLineComponent.class);
        TYPES.put("polygon", WXMapPolygonComponent.class);
        TYPES.put("multi-point", WXMapMultiPointComponent.class);
        TYPES.put("multi-polyline", WXMapMultiPolyLineComponent.class);
        TYPES.put("search", WXMapSearchComponent.class);
    }

    public static void main(String[] args) {
        // Uses StartApp's runner, so the first argument arrives as the start.file property and the
        // exit code follows the test's outcome.
        StartApp.run(WeexMapExample.class, args);
    }

    @Test
    public void show() throws Exception {
        // Unlike StartApp, this test needs start.file. Without the argument, Paths.get receives
        // null and the test fails.
        JSONObject page = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("start.file"))), StandardCharsets.UTF_8));
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        instance.addEventListener(new WXSDKInstance.OnEventListener() {
            @Override
            public void onEvent(String ref, String type, Map<String, Object> data) {
                System.out.println("event: " + type + " from " + ref + " " + data);
            }
        });
        WXMapViewComponent map = new WXMapViewComponent(instance, new WXDomObject("map", "map"), null);
        map.createView(-1);
        // A missing "map" object yields an empty props map, because props maps null to no entries.
        map.updateProperties(props(page.optJSONObject("map")));
        JSONObject description = page.getJSONObject("component");
        // Every listed type needs a public constructor taking the instance, a dom object and a
        // parent container, with the map view as the parent. A type missing from TYPES makes get
        // return null, and the test fails on this line.
        WXComponent component = TYPES.get(description.getString("type"))
                .getConstructor(WXSDKInstance.class, WXDomObject.class, WXVContainer.class)
                .newInstance(instance, new WXDomObject(description.getString("ref"), description.getString("type")), map);
        // The height defaults to 0 when the description has none.
        map.addChild(component, description.optInt("height", 0));
        component.updateProperties(props(description.optJSONObject("props")));
        // Taps and camera moves go straight to this AMap rather than through a component, and
        // print reads its state from it as well.
        AMap aMap = map.getHostView().getMap();
        settle();
        print(aMap);
        JSONArray actions = page.optJSONArray("actions");
        // The null check in the loop condition skips the loop when the page has no actions.
        for (int i = 0; actions != null && i < actions.length(); i++) {
            JSONObject action = actions.getJSONObject(i);
            System.out.println("action: " + action);
            if (action.has("tap")) {
                aMap.tap(latLng(action.getJSONObject("tap")));
            } else if (action.has("camera")) {
                JSONObject camera = action.getJSONObject("camera");
                // The zoom defaults to 12 when absent. For example, {"latitude": 30.5,
                // "longitude": 114.3} centres the camera there at zoom 12.
                aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng(camera), (float) camera.optDouble("zoom", 12)));
            } else if (action.has("props")) {
                component.updateProperties(props(action.getJSONObject("props")));
            } else if (action.has("back")) {
                // Prints the boolean that the map view returns for the back press.
                System.out.println("back handled: " + map.onActivityBack());
            }
            settle();
            print(aMap);
        }
        map.destroy();
    }

    private static LatLng latLng(JSONObject json) throws Exception {
        return new LatLng(json.getDouble("latitude"), json.getDouble("longitude"));
    }

    /**
     * Copies a JSON object into the map that updateProperties takes. A null object iterates an
     * empty JSONObject's keys instead, so json is never dereferenced and the result is empty.
     * Values keep their org.json types, so nested objects stay JSONObject or JSONArray.
     */
    private static Map<String, Object> props(JSONObject json) throws Exception {
        Map<String, Object> props = new HashMap<>();
        for (Iterator<String> keys = json == null ? new JSONObject().keys() : json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            props.put(key, json.get(key));
        }
        return props;
    }

    /** Lets downloads, background work and the main thread run for two seconds. */
    private static void settle() throws InterruptedException {
        // Runs 100 rounds of 20 ms each, about 2 s in all. Each round advances the main looper's
        // clock by 20 ms and then really sleeps 20 ms, so both posted messages and real background
        // threads get time.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void print(AMap map) {
        System.out.println("  camera: " + map.getCameraPosition().target + " zoom " + map.getCameraPosition().zoom);
        for (Polyline line : map.getPolylines()) {
            // Colours print as hex ARGB; for example, 0xFF0000FF prints as ff0000ff.
            System.out.println("  polyline: " + line.getPoints().size() + " points, colour " + Integer.toHexString(line.getColor())
                    + ", width " + line.getWidth() + ", dotted " + line.getDottedLineType() + ", " + line.getLineJoinType() + ", " + line.getLineCapType());
        }
        for (Polygon polygon : map.getPolygons()) {
            System.out.println("  polygon: " + polygon.getPoints() + ", stroke " + Integer.toHexString(polygon.getStrokeColor())
                    + ", fill " + Integer.toHexString(polygon.getFillColor()) + ", width " + polygon.getStrokeWidth());
        }
        for (Marker marker : map.getMarkers()) {
            System.out.println("  marker: " + marker.getPosition());
        }
        for (MultiPointOverlay overlay : map.getMultiPointOverlays()) {
            System.out.println("  multi-point overlay: " + overlay.getItems().size() + " points, icon "
                    + overlay.getIcon().getBitmap().getWidth() + " px");
        }
    }
}
