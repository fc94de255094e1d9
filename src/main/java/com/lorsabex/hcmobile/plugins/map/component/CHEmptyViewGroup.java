package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The host view of a component that draws on the map rather than in its own view.
 */
public class CHEmptyViewGroup extends FrameLayout {

    public CHEmptyViewGroup(Context context) {
        super(context);
    }
}
