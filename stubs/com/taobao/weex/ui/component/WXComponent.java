/*
 * Stand-in for the Weex engine's component base (Weex is not served): host view, parent, ref,
 * instance and context, the lifecycle hooks the map components use, and properties applied to the
 * @WXComponentProp setters by reflection, converted to each setter's type.
 */
package com.taobao.weex.ui.component;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public abstract class WXComponent<T extends View> {

    private final WXSDKInstance instance;
    private final WXDomObject dom;
    private final WXVContainer parent;
    private T hostView;

    public WXComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        this.instance = instance;
        this.dom = dom;
        this.parent = parent;
    }

    protected abstract T initComponentHostView(Context context);

    /** Creates the host view and lays it out: full width, the given height in pixels. */
    public void createView(int height) {
        hostView = initComponentHostView(getContext());
        hostView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        onFinishLayout();
    }

    public T getHostView() {
        return hostView;
    }

    public WXVContainer getParent() {
        return parent;
    }

    public String getRef() {
        return dom.getRef();
    }

    public WXSDKInstance getInstance() {
        return instance;
    }

    public Context getContext() {
        return instance.getContext();
    }

    /** Applies each property to the setter annotated with its name. */
    public void updateProperties(Map<String, Object> props) {
        for (Method method : getClass().getMethods()) {
            WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
            if (prop != null && props.containsKey(prop.name())) {
                try {
                    method.invoke(this, convert(props.get(prop.name()), method.getParameterTypes()[0]));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                } catch (InvocationTargetException e) {
                    throw new IllegalStateException("prop " + prop.name(), e.getCause());
                }
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return value == null ? null : value.toString();
        }
        String text = String.valueOf(value);
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : (int) Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : Float.parseFloat(text);
        } else if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : Double.parseDouble(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(text);
        }
        return value;
    }

    protected void onFinishLayout() {
    }

    /** Back while the page shows: true when the component handled it. */
    public boolean onActivityBack() {
        return false;
    }

    public void onActivityDestroy() {
    }

    public void removeVirtualComponent() {
    }

    public void destroy() {
    }
}
