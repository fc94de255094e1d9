/*
 * Stand-in for the Weex engine's container component (Weex is not served): it holds child
 * components and their host views.
 */
package com.taobao.weex.ui.component;

import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.util.ArrayList;
import java.util.List;

public abstract class WXVContainer<T extends ViewGroup> extends WXComponent<T> {

    private final List<WXComponent> children = new ArrayList<>();

    public WXVContainer(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    /** Creates the child's view, with the given height, and adds it. */
    public void addChild(WXComponent child, int height) {
        child.createView(height);
        children.add(child);
        getHostView().addView(child.getHostView());
    }

    public int getChildCount() {
        return children.size();
    }

    public WXComponent getChild(int index) {
        return children.get(index);
    }

    @Override
    public void destroy() {
        for (WXComponent child : children) {
            child.destroy();
        }
        super.destroy();
    }
}
