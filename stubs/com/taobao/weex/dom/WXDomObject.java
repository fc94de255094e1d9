/*
 * Stand-in for the Weex engine's DOM node (Weex is not served): a component's ref and type.
 */
package com.taobao.weex.dom;

public class WXDomObject {

    private final String ref;
    private final String type;

    public WXDomObject(String ref, String type) {
        this.ref = ref;
        this.type = type;
    }

    public String getRef() {
        return ref;
    }

    public String getType() {
        return type;
    }
}
