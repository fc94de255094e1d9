/*
 * Stand-in for the Weex engine's page instance (Weex is not served): the context the components run
 * in, and the events they fire, which are recorded and handed to the listeners.
 */
package com.taobao.weex;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {

    public interface OnEventListener {
        void onEvent(String ref, String type, Map<String, Object> data);
    }

    /** One fired event. */
    public static class Event {
        public final String ref;
        public final String type;
        public final Map<String, Object> data;

        Event(String ref, String type, Map<String, Object> data) {
            this.ref = ref;
            this.type = type;
            this.data = data;
        }

        @Override
        public String toString() {
            return type + " from " + ref + ": " + data;
        }
    }

    private final Context context;
    private final List<Event> events = new ArrayList<>();
    private final List<OnEventListener> listeners = new ArrayList<>();

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addEventListener(OnEventListener listener) {
        listeners.add(listener);
    }

    /** The events fired so far, oldest first. */
    public List<Event> getEvents() {
        return events;
    }

    public void fireEvent(String ref, String type, Map<String, Object> data) {
        events.add(new Event(ref, type, data));
        for (OnEventListener listener : new ArrayList<>(listeners)) {
            listener.onEvent(ref, type, data);
        }
    }
}
