/*
 * Stand-in for the Umeng push SDK's message (its server can't be reached here).
 */
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public String title;
    public String text;
    public Map<String, String> extra = new HashMap<>();

    public UMessage(String title, String text, Map<String, String> extra) {
        this.title = title;
        this.text = text;
        if (extra != null) {
            this.extra.putAll(extra);
        }
    }

    /** The message as the push server sends it. */
    public JSONObject getRaw() {
        JSONObject raw = new JSONObject();
        try {
            raw.put("body", new JSONObject().put("title", title).put("text", text));
            raw.put("extra", new JSONObject(extra));
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        return raw;
    }
}
