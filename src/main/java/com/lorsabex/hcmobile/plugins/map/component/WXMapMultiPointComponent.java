/*
 * Draws a set of coordinates as one multi-point overlay on the map view owned by its parent map
 * component, using one shared icon for every point. The icon starts as a filled circle in the
 * current colour, and the "pointColor" and "icon" properties replace it. The "positionList"
 * property parses a JSON array into point items. Each change of icon or colour rebuilds the
 * overlay from the stored items and current icon, and selecting or releasing a point fires a
 * "selected" or "deselected" event carrying the point's JSON text.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MultiPointItem;
import com.amap.api.maps.model.MultiPointOverlay;
import com.amap.api.maps.model.MultiPointOverlayOptions;
import com.lorsabex.hcmobile.HcmobileApp;
import com.lorsabex.hcmobile.net.DownInfo;
import com.lorsabex.hcmobile.net.HttpManager;
import com.lorsabex.hcmobile.util.FileUtil;
import com.lorsabex.hcmobile.util.ImageUtil;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class WXMapMultiPointComponent extends CHComponent<ViewGroup, MultiPointItem> {
    private List<MultiPointItem> mMultiPointItems;
    private String mMapIconUrl;
    private MapView mMapView;
    private MultiPointOverlay mMultiPointOverlay;
    /**
     * Screen width in pixels, held statically so it is read only by the first instance created; it
     * sizes downloaded icons.
     */
    private static int displayWidth;
    private Bitmap iconBit;
    private int mColor = 0xFF13509C;
    /**
     * Subscription of the latest icon download, kept so destroy can dispose it.
     */
    private Disposable iconDownload;


    @Override
    public List<MultiPointItem> getMapHolder() {
        return mMultiPointItems;
    }


    @Override
    public void gainClickStatus(MultiPointItem select) {
        // The title holds the point's whole JSON object as set in setPosition, so listeners get
        // back the same fields they supplied.
        HashMap<String, Object> param = new HashMap<>();
        param.put("data", select.getTitle());
        getInstance().fireEvent(getRef(), "selected", param);
    }

    @Override
    public void cleanClickStatus(MultiPointItem release) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("data", release.getTitle());
        getInstance().fireEvent(getRef(), "deselected", param);
    }

    public WXMapMultiPointComponent(WXSDKInstance instance, WXDomObject node, WXVContainer parent) {
        super(instance, node, parent);
        Log.d("powyin: 0:", "create");

        if (displayWidth == 0) {
            displayWidth = HcmobileApp.getApplication().getResources().getDisplayMetrics().widthPixels;
        }

        // The default colour gives a visible circle before any property arrives.
        iconBit = createIconBit(mColor);
    }


    @Override
    protected ViewGroup initComponentHostView(@NonNull Context context) {

        // The overlay can only be drawn on a parent map component's view; under any other parent
        // mMapView stays null and reCreateMultiPoint returns without drawing.
        if (getParent() != null && getParent() instanceof WXMapViewComponent) {
            mMapView = ((WXMapViewComponent) (getParent())).getHostView();
        }

        Log.d("powyin: 1:", "init");
        return new CHEmptyViewGroup(context);
    }


    @Override
    public void destroy() {
        super.destroy();
        if (iconDownload != null) {
            iconDownload.dispose();
        }
        if (mMultiPointOverlay != null) {
            mMultiPointOverlay.remove();
            mMultiPointOverlay.destroy();
        }
    }

    /**
     * Rebuilds rather than updates the overlay, because its icon is set only through the options
     * used to create it.
     */
    private void reCreateMultiPoint() {
        if (mMapView == null) {
            return;
        }
        if (mMultiPointOverlay != null) {
            mMultiPointOverlay.remove();
            mMultiPointOverlay.destroy();
            mMultiPointOverlay = null;
        }

        MultiPointOverlayOptions options = new MultiPointOverlayOptions();
        options.icon(BitmapDescriptorFactory.fromBitmap(iconBit));
        // A centre anchor puts the middle of the icon on the coordinate.
        options.anchor(0.5f, 0.5f);
        mMultiPointOverlay = mMapView.getMap().addMultiPointOverlay(options);

        if (mMultiPointItems != null) {
            mMultiPointOverlay.setItems(mMultiPointItems);
        }
    }

    private Bitmap createIconBit(int color) {
        // The side is 2.5% of screen width with a floor of 15 px: at 1080 px wide it is 27 px with
        // radius 27 / 2.2 ≈ 12.3, while at 400 px wide 10 is raised to 15.
        int width = (int) (HcmobileApp.getApplication().getResources().getDisplayMetrics().widthPixels * 0.025f);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(15, width), Math.max(15, width), Bitmap.Config.ARGB_4444);
        final Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawCircle(bitmap.getWidth() / 2f, bitmap.getHeight() / 2f, bitmap.getWidth() / 2.2f, paint);
        return bitmap;
    }

    @WXComponentProp(name = "pointColor")
    public void setColor(int mColor) {
        Log.d("powyin: 3:", Integer.toHexString(mColor) + "  :");
        // Forcing full alpha makes a colour given without alpha opaque, so 0x13509C becomes
        // 0xFF13509C, which equals the default and causes no redraw.
        mColor = mColor | 0xFF000000;
        // The parameter shadows the field, so this compares the new opaque colour with the stored
        // one.
        if (this.mColor != mColor) {
            this.mColor = mColor;
            iconBit = createIconBit(mColor);
            reCreateMultiPoint();
        }
    }

    @WXComponentProp(name = "icon")
    public void setIcon(String mIcon) {
        Log.d("powyin: 5:", String.valueOf(mIcon));

        // A null URL or the current one is ignored, so repeating a value does not start another
        // download.
        if (mIcon != null && !mIcon.equals(this.mMapIconUrl)) {
            this.mMapIconUrl = mIcon;
            // Each download goes to its own temporary file, deleted once the result is handled.
            final File cacheFile = FileUtil.getRandomFilePath(HcmobileApp.getApplication(), null, null, false);
            HttpManager.fileDownLoad(Collections.singletonMap(mIcon, cacheFile))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<DownInfo>() {
                        @Override public void onSubscribe(Disposable d) {
                            iconDownload = d;
                        }

                        @Override public void onError(Throwable e) {
                            cacheFile.delete();
                        }

                        @Override public void onComplete() {
                            if (cacheFile.exists() && cacheFile.length() > 0) {
                                // The decoded icon is requested at 7% of screen width, about 75 px
                                // on a 1080 px screen.
                                Bitmap bitmap = ImageUtil.getBitmap(cacheFile, (int) (displayWidth * 0.07), (int) (displayWidth * 0.07));
                                // A file that cannot be decoded leaves the current icon in place.
                                if (bitmap != null) {
                                    iconBit = bitmap;
                                    reCreateMultiPoint();
                                }
                            }
                            cacheFile.delete();
                        }

                        @Override public void onNext(DownInfo downInfo) {
                        }
                    });
        }
    }

    @WXComponentProp(name = "positionList")
    public void setPosition(String marks) {
        Log.d("powyin: 2:", String.valueOf(marks));
        List<MultiPointItem> aMapLatLngList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(marks);
            for (int index = 0; index < array.length(); index++) {
                JSONObject json = array.optJSONObject(index);
                if (json == null) {
                    continue;
                }

                // A missing or unparseable coordinate becomes 0 and is dropped below.
                double latitude = json.optDouble("latitude", 0);
                double longitude = json.optDouble("longitude", 0);
                // A point with either coordinate exactly zero is skipped, so
                // [{"latitude":0,"longitude":30}] gives no points.
                if (latitude == 0 || longitude == 0) {
                    continue;
                }

                LatLng latLng = new LatLng(latitude, longitude);
                MultiPointItem pointItem = new MultiPointItem(latLng);
                pointItem.setTitle(json.toString());
                aMapLatLngList.add(pointItem);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On malformed JSON the previous items and overlay stay untouched.
            return;
        }

        this.mMultiPointItems = aMapLatLngList;
        // With no overlay yet a full build is tried, which waits for a map view; an existing
        // overlay only swaps its items.
        if (mMultiPointOverlay == null) {
            reCreateMultiPoint();
        } else {
            mMultiPointOverlay.setItems(aMapLatLngList);
        }


    }
}
