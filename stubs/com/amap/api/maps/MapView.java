/*
 * Stand-in for the AMap 3D map SDK, a native renderer that cannot load here: it holds what is drawn.
 */
package com.amap.api.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final AMap map;

    public MapView(Context context) {
        super(context);
        map = new AMap(this);
    }

    public AMap getMap() {
        return map;
    }
}
