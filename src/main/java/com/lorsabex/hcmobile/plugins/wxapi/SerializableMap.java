package com.lorsabex.hcmobile.plugins.wxapi;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A map that travels in an Intent extra.
 */
public class SerializableMap implements Serializable {

    private final HashMap<String, Object> map = new HashMap<>();

    public Map<String, Object> getMap() {
        return map;
    }
}
