package com.lorsabex.hcmobile.plugins.map.component;

import android.app.Activity;

import com.amap.api.maps.AMap;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Plays Weex: a page holding a map view, with child components added under it and props set on them.
 */
class WeexPage {

    final WXSDKInstance instance;
    final WXMapViewComponent map;
    final AMap aMap;

    WeexPage(Activity activity) {
        instance = new WXSDKInstance(activity);
        map = new WXMapViewComponent(instance, new WXDomObject("map", "map"), null);
        map.createView(-1);
        aMap = map.getHostView().getMap();
    }

    <T extends WXComponent> T add(T child) {
        map.addChild(child, 0);
        return child;
    }

    static WXDomObject dom(String ref) {
        return new WXDomObject(ref, "component");
    }

    static void set(WXComponent component, String prop, Object value) {
        component.updateProperties(Collections.singletonMap(prop, value));
    }

    /** The events fired so far, as "type data". */
    List<String> events() {
        List<String> events = new ArrayList<>();
        for (WXSDKInstance.Event event : instance.getEvents()) {
            events.add(event.type + " " + event.data.values().iterator().next());
        }
        return events;
    }
}
