package com.lorsabex.hcmobile.plugins.map.component;

import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.List;

/**
 * A Weex component that draws objects of type M on its parent WXMapViewComponent's map. The map
 * view routes taps on those objects, map taps and back to it.
 */
public abstract class CHComponent<T extends View, M> extends WXComponent<T> {

    public CHComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    /** The map objects this component drew. */
    public abstract List<M> getMapHolder();

    /** One of its objects was tapped. */
    public void gainClickStatus(M obj) {
    }

    /** Its tapped object lost the selection to another one. */
    public void cleanClickStatus(M obj) {
    }

    /** A tap on the map away from any object; true when handled. */
    public boolean onMapClick(LatLng latLng) {
        return false;
    }

    /** A view to show with the object, or null. */
    public View getExtraUI(M mapHolder) {
        return null;
    }

    /** Back; true when handled. */
    public boolean onBackPress() {
        return false;
    }
}
