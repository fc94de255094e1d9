/*
 * A Weex search bar that works only inside a WXMapViewComponent: it borrows the parent's MapView
 * and AMap and attaches a full-window search overlay to the activity's root view. Tapping the bar
 * opens the overlay and loads the saved search history. Typing requests AMap input tips near the
 * camera target. Choosing a tip runs one of three paths by tip type: a POI search, a bus line
 * search, or a single address marker. Each path first removes the previous results through
 * cleanMark, then zooms the map to the new ones. onBackPress hides the overlay and saves the
 * history. The CHComponent overrides expose the resulting markers and polyline and restyle them
 * when they are clicked.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.InputtipsQuery;
import com.amap.api.services.help.Tip;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.powyin.scroll.adapter.AdapterDelegate;
import com.powyin.scroll.adapter.MultipleRecycleAdapter;
import com.powyin.scroll.adapter.PowViewHolder;
import com.lorsabex.hcmobile.plugins.map.adapter.ViewHolderSearchHistory;
import com.lorsabex.hcmobile.plugins.map.adapter.ViewHolderSearchHistoryClean;
import com.lorsabex.hcmobile.plugins.map.adapter.ViewHolderSearchTip;
import com.lorsabex.hcmobile.plugins.map.util.BusLineOverlay;
import com.lorsabex.hcmobile.plugins.map.util.HCMapRecord;
import com.lorsabex.hcmobile.plugins.map.util.HCMapUtil;
import com.lorsabex.hcmobile.util.Util;
import com.lorsabex.hcmobile.widget.KeyBoardWatchLayout;
import com.lorsabex.inner_hcmobile.R;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.dom.WXDomObject;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WXMapSearchComponent extends CHComponent<ViewGroup, Object> {

    /** 当前被选中的 Mark 的坐标*/
    private int mSelectMark = -1;
    /**
     * Markers now on the map, in result order, so index i matches mSelectMark and the icon
     * poiIcon[i % 10]; it is null after cleanMark.
     */
    private List<Marker> mMarkList;

    /**
     * Ten numbered marker icons. Result i gets poiIcon[i % 10], so the 11th result reuses the
     * first icon; lightMark uses the same formula to restore a marker's icon when it is
     * deselected.
     */
    static final private int[] poiIcon = new int[]{
            R.mipmap.poi_marker_1,
            R.mipmap.poi_marker_2,
            R.mipmap.poi_marker_3,
            R.mipmap.poi_marker_4,
            R.mipmap.poi_marker_5,
            R.mipmap.poi_marker_6,
            R.mipmap.poi_marker_7,
            R.mipmap.poi_marker_8,
            R.mipmap.poi_marker_9,
            R.mipmap.poi_marker_10
    };

    /**
     * Source data behind the current markers: PoiItems, one Tip or one BusLineItem. It is replaced
     * together with mMarkList and nulled by cleanMark.
     */
    private List<?> mMarkListData;
    @Override
    public List<Object> getMapHolder() {
        List<Object> res = new ArrayList<>();
        if(mMarkList != null){
            res.addAll(mMarkList);
        }

        if ( busLineOverlay != null && busLineOverlay.mBusLinePolyline != null){
            res.add(busLineOverlay.mBusLinePolyline);
        }
        return res;
    }

    @Override
    public void gainClickStatus(Object object) {
        for (int i = 0; mMarkList != null && i < mMarkList.size(); i++) {
            Marker marker = mMarkList.get(i);
            if(marker.equals(object)){
                lightMark(i);
                break;
            }
        }
        if(busLineOverlay != null && busLineOverlay.mBusLinePolyline != null){
            if(busLineOverlay.mBusLinePolyline.equals(object)){
                busLineOverlay.mBusLinePolyline.setColor(0xffAA0000);


                Map<String, Object> params = new HashMap<>();
                params.put("postion", "1");
                params.put("log", "被发现了");
                getInstance().fireEvent(getRef(), "clickMarker", params);
            }else {
                busLineOverlay.mBusLinePolyline.setColor(0xff537EDC);
            }
        }
    }

    @Override
    public void cleanClickStatus(Object object) {

        lightMark(-1);
        if(busLineOverlay != null && busLineOverlay.mBusLinePolyline != null){
            busLineOverlay.mBusLinePolyline.setColor(0xff537EDC);
        }
    }

    @Override
    public View getExtraUI(Object mapHolder) {
        return null;
    }

    public WXMapSearchComponent(WXSDKInstance instance, WXDomObject dom, WXVContainer parent) {
        super(instance, dom, parent);
    }

    private Activity mActivity;

    /**
     * Search bar returned as the component view; onFinishLayout enlarges its height.
     */
    private ViewGroup host;
    /**
     * Full-window overlay; it stays null when the parent is not a WXMapViewComponent, and then
     * tapping the bar does nothing.
     */
    private View searchUI;
    private EditText searchInfo;
    private AMap mMap;
    private MapView mMapView;
    private KeyBoardWatchLayout keyboardWatch;
    private MultipleRecycleAdapter<Object> multipleRecycleAdapter;
    private View searchEmpty;
    /**
     * In-memory history, newest first after successful searches; onBackPress writes it back to
     * preferences.
     */
    private List<String> searchHistory;

    @Override
    protected ViewGroup initComponentHostView(@NonNull Context context) {

        // Only a WXMapViewComponent parent supplies the MapView and AMap; otherwise mMap stays
        // null and no overlay is built.
        if(getParent() != null && getParent() instanceof WXMapViewComponent){
            mMapView = ((WXMapViewComponent)getParent()).getHostView();
            mMap = mMapView.getMap();

            if(context instanceof Activity){
                mActivity = (Activity)context;
            }


            // Inflating against root only supplies layout params (attach is false); the view is
            // attached explicitly just below.
            FrameLayout root = (FrameLayout) mActivity.findViewById(android.R.id.content).getRootView();
            searchUI = mActivity.getLayoutInflater().inflate(R.layout.hc_plugin_map_search_list, root, false);
            // The overlay covers the whole window.
            root.addView(searchUI, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            searchEmpty = searchUI.findViewById(R.id.hc_map_recycler_empty);
            // Hidden until the search bar is tapped.
            searchUI.setVisibility(View.GONE);

            // swallow clicks so they do not reach the map underneath
            searchUI.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            searchInfo = searchUI.findViewById(R.id.hc_map_search_info);
            // The watcher fires on every text change, including the programmatic setText calls on
            // open and on a history row click.
            searchInfo.addTextChangedListener(textWatcher);

            keyboardWatch = searchUI.findViewById(R.id.hc_map_keyboard_water);
            searchUI.findViewById(R.id.hc_map_iv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPress();
                }
            });

            // Submits the typed text. Blank trimmed text shows a toast. Otherwise it refreshes the
            // tips, then wraps the text in a name-only Tip and routes it through getTipType
            // exactly like a tapped tip.
            searchUI.findViewById(R.id.hc_map_search_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyWords = searchInfo.getText().toString().trim();
                    if(keyWords.length() == 0){
                        Toast.makeText(getContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Calls the watcher directly; onTextChanged reads only the text, so the zero
                    // positions are irrelevant.
                    textWatcher.onTextChanged(keyWords, 0, 0, 0);

                    Tip tip = new Tip();
                    tip.setName(keyWords);
                    // A null view holder is acceptable because onClick never reads viewHolder,
                    // position or mark.
                    onItemClickListener.onClick(null, tip, 0, 0);

                }
            });

            Util.printCurrentMethod("init preViewContent");
        }


        // Inflated with no parent, so it has no layout params until Weex attaches it;
        // onFinishLayout relies on them being set by then.
        host = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.hc_plugin_map_search_bar, null);

        host.findViewById(R.id.hc_map_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only opens when hidden, so repeated taps do not reload the history.
                if(searchUI != null && searchUI.getVisibility() != View.VISIBLE){
                    searchUI.setVisibility(View.VISIBLE);
                    // Clearing the text triggers the watcher's empty branch, which clears the
                    // list. The history must therefore be loaded after this line, or it would be
                    // wiped.
                    searchInfo.setText("");
                    // The adapter and RecyclerView are wired once, on the first open, with one
                    // view holder type each for tips, history rows and the clear row.
                    if(multipleRecycleAdapter == null){

                        multipleRecycleAdapter = MultipleRecycleAdapter.getByViewHolder(mActivity,
                                ViewHolderSearchTip.class,
                                ViewHolderSearchHistory.class,
                                ViewHolderSearchHistoryClean.class);

                        RecyclerView recyclerView = searchUI.findViewById(R.id.hc_map_recycler);
                        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
                        recyclerView.setAdapter(multipleRecycleAdapter);
                        multipleRecycleAdapter.setOnItemClickListener(onItemClickListener);
                    }

                    SharedPreferences preferences = getContext().getSharedPreferences("WXMapSearchComponent", Context.MODE_PRIVATE);
                    // History is reread on every open and copied into a list so it can be
                    // reordered and cleared.
                    // The ordered list, or before it was first saved, the older unordered set.
                    searchHistory = new ArrayList<>(Arrays.asList(TextUtils.split(preferences.getString("searchHistoryList",
                            TextUtils.join("\n", preferences.getStringSet("searchHistory", new LinkedHashSet<String>()))), "\n")));
                    // A raw List lets the List<String> be loaded into the Object adapter. For
                    // example, a stored value "a\nb" loads two history rows, "a" then "b".
                    List data = searchHistory;
                    multipleRecycleAdapter.loadData(data);

                    // With no history, only the empty view shows. Otherwise a bare Object is
                    // appended as the last row, and onItemClickListener treats any item that is
                    // not a String or Tip as "clear history".
                    if(searchHistory.size() == 0){
                        searchEmpty.setVisibility(View.VISIBLE);
                    }else {
                        searchEmpty.setVisibility(View.GONE);
                        // trailing item that renders the "clear history" row
                        multipleRecycleAdapter.addData(multipleRecycleAdapter.getDataCount(), new Object());
                    }

                    // Focuses the input and raises the keyboard as the overlay opens.
                    keyboardWatch.showKeyboard(searchInfo);

                }
            }
        });

        Util.printCurrentMethod("init host");

        return host;
    }

    @Override
    public void destroy() {
        // The overlay lives in the window root, outside host's hierarchy, so each teardown path
        // (destroy, activity destroy, virtual removal) detaches it explicitly.
        if (searchUI != null && searchUI.getParent() != null) {
            ((ViewGroup)searchUI.getParent()).removeView(searchUI);
        }
        super.destroy();
    }

    @Override
    protected void onFinishLayout() {
        // Adds 10dp to the laid-out height, then enforces a 50dp minimum; the + 0.5f rounds to the
        // nearest pixel. At density 2, a height of 60 becomes 80, and a height of 0 becomes 20,
        // then is raised to 100.
        super.onFinishLayout();

        float density = getContext().getResources().getDisplayMetrics().density;

        host.getLayoutParams().height += (int) (10 * density + 0.5f);
        int minHeight = (int) (50 * density + 0.5f);
        if(host.getLayoutParams().height < minHeight)
        {
            host.getLayoutParams().height = minHeight;
        }

    }

    @Override
    public void onActivityDestroy() {
        if (searchUI != null && searchUI.getParent() != null) {
            ((ViewGroup)searchUI.getParent()).removeView(searchUI);
        }
        super.onActivityDestroy();
    }

    @Override
    public void removeVirtualComponent() {
        if (searchUI != null && searchUI.getParent() != null) {
            ((ViewGroup)searchUI.getParent()).removeView(searchUI);
        }
        super.removeVirtualComponent();
    }


    /**
     * Routes list clicks by data type. A String is a history row: it fills the input, which starts
     * a tip request. A Tip goes to a POI search (type 0), a bus line search (1) or an address
     * marker (2), and other types are ignored. Anything else is the clear row: it empties the
     * in-memory history and the list, and the emptied history is saved on the next onBackPress.
     */
    private AdapterDelegate.OnItemClickListener<Object> onItemClickListener = new AdapterDelegate.OnItemClickListener<Object>() {
        @Override
        public void onClick(PowViewHolder<Object> viewHolder, Object data, int position, int mark) {
            if (data instanceof String) {
                searchInfo.setText(data.toString());
            } else if (data instanceof Tip) {
                Tip tipData = (Tip) data;
                switch (ViewHolderSearchTip.getTipType(tipData)) {
                    case 0:
                        actionSearchPoi(tipData);
                        break;
                    case 1:
                        actionIntoDrive(tipData);
                        break;
                    case 2:
                        actionIntoAddress(tipData);
                        break;
                }
            } else {
                if (searchHistory != null) {
                    searchHistory.clear();
                }
                multipleRecycleAdapter.clearData();
                searchEmpty.setVisibility(View.VISIBLE);
            }
        }

        // Keyword POI search on the tip name with no type filter, limited to HCMapRecord's
        // suggested area, asking for the first page of 10 results asynchronously.
        void actionSearchPoi(final Tip inputData) {
            PoiSearch.Query query = new PoiSearch.Query(inputData.getName(), "", HCMapRecord.getInstance().getSuggestSearchArea());
            query.setPageSize(10);
            query.setPageNum(0);
            PoiSearch poiSearch = new PoiSearch(getContext(), query);
            poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult poiResult, int errorKey) {
                    Util.printCurrentMethod("onPoiSearched");
                    // 1000 is AMap's success code; an empty result list is treated like a failure
                    // and shows the toast.
                    if (errorKey == 1000 && poiResult != null && poiResult.getPois() != null && poiResult.getPois().size() != 0) {
                        // Clears previous markers, any bus line and the selection before the new
                        // markers are drawn.
                        cleanMark();
                        mMarkList = printPoiSearchResultToMap(poiResult.getPois());
                        mMarkListData = poiResult.getPois();
                        if(mMarkListData != null) {
                            List<LatLonPoint> list = new ArrayList<>();
                            for (PoiItem item : poiResult.getPois()) {
                                list.add(item.getLatLonPoint());
                            }
                            HCMapUtil.zoomToSpan(mMap, list);
                        }
                        // Moves the input text, not the tip name, to the front of the history
                        // without duplicates, and only on success. For example, history ["b","a"]
                        // after searching "a" becomes ["a","b"].
                        String searchText = searchInfo.getText().toString().trim();
                        if(searchHistory != null && searchText.length()>0){
                            searchHistory.remove(searchText);
                            searchHistory.add(0, searchText);
                        }
                        // Closes the overlay, which also saves the updated history.
                        onBackPress();
                    } else {
                        Toast.makeText(getContext(), "搜索结果为空", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onPoiItemSearched(PoiItem poiItem, int i) {

                }
            });
            poiSearch.searchPOIAsyn();
        }

        // No network call: it draws one marker with the first icon at the tip's point and zooms to
        // it. The history is not updated on this path.
        void actionIntoAddress(final Tip inputData) {
            cleanMark();
            mMarkList = Collections.singletonList(printPoiSearchResultToMap(inputData.getPoint(), poiIcon[0]));
            mMarkListData = Collections.singletonList(inputData);
            HCMapUtil.zoomToSpan(mMap, Collections.singletonList(inputData.getPoint()));
            onBackPress();
        }

        void actionIntoDrive(final Tip inputData) {
            // Keeps only the text after the last "省" in the district. For example, "X省Y市" becomes
            // "Y市", which is passed as the city to the bus line query.
            String cityCode = inputData.getDistrict();
            if (cityCode != null && cityCode.contains("省")) {
                cityCode = cityCode.substring(cityCode.lastIndexOf("省") + 1, cityCode.length());
            }
            BusLineQuery query = new BusLineQuery(inputData.getName(), BusLineQuery.SearchType.BY_LINE_NAME, cityCode);
            query.setPageSize(10);
            query.setPageNumber(0);

            BusLineSearch busLineSearch = new BusLineSearch(getContext(), query);
            busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
                @Override
                public void onBusLineSearched(BusLineResult line, int errorKey) {
                    // Guards against a null result before the list is read.
                    List<BusLineItem> list = line == null ? null : line.getBusLines();
                    if (errorKey == 1000 && list != null && list.size() != 0) {


                        // pick the line whose first station is closest to the map center
                        BusLineItem theBusLineItem = null;
                        LatLng mapCenter = HCMapRecord.getInstance().getMapCenterLocation();
                        double minDistance = Double.MAX_VALUE;
                        LatLonPoint SelectPoint = null;
                        for (int i = 0; i < list.size(); i++) {
                            BusLineItem busLineItem = list.get(i);
                            LatLonPoint startPos = (busLineItem != null
                                    && busLineItem.getBusStations() != null
                                    && busLineItem.getBusStations().size() != 0
                                    && busLineItem.getBusStations().get(0) != null)
                                    ? busLineItem.getBusStations().get(0).getLatLonPoint()
                                    : null;
                            // Until some line with a known first station is found, each item
                            // replaces the candidate. If no line has one, the last item is chosen.
                            if (SelectPoint == null) {
                                theBusLineItem = busLineItem;
                                SelectPoint = startPos;
                            }
                            if(SelectPoint != null && startPos != null)
                            {
                                if (mapCenter != null){
                                    // Squared difference in degrees with no square root, which is
                                    // enough to rank candidates. With the center at (0,0), first
                                    // stations at (1,1) and (0,3) score 2 and 9, so the first line
                                    // wins. Without a map center, the loop stops at the first line
                                    // that has a start point.
                                    double TempDistance = Math.pow(startPos.getLatitude() - mapCenter.latitude, 2) + Math.pow(startPos.getLongitude() - mapCenter.longitude, 2);
                                    if(minDistance > TempDistance){
                                        minDistance = TempDistance;
                                        theBusLineItem = busLineItem;
                                        SelectPoint = startPos;
                                    }
                                }else {
                                    break;
                                }
                            }
                        }

                        cleanMark();

                        // Kept in a field so getMapHolder and gainClickStatus can expose its
                        // polyline and cleanMark can remove it.
                        busLineOverlay = new BusLineOverlay(getContext(), mMap, theBusLineItem);
                        mMarkListData = Collections.singletonList(theBusLineItem);
                        busLineOverlay.addToMap();
                        if(theBusLineItem != null) {
                            HCMapUtil.zoomToSpan(mMap, theBusLineItem.getDirectionsCoordinates());
                        }
                        String searchText = searchInfo.getText().toString().trim();
                        if(searchHistory != null && searchText.length()>0){
                            searchHistory.remove(searchText);
                            searchHistory.add(0, searchText);
                        }
                        onBackPress();
                    } else {
                        Toast.makeText(getContext(), "搜索 结果为空", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            busLineSearch.searchBusLineAsyn();
        }

    };
    /**
     * Non-empty tips replace the whole list, history included; errorCode is not checked. No tips
     * shows a toast and the empty view and clears the list.
     */
    private Inputtips.InputtipsListener tipListener = new Inputtips.InputtipsListener() {
        @Override
        public void onGetInputtips(List<Tip> inputData, int errorCode) {
            if (inputData != null && inputData.size() != 0) {
                ArrayList<Object> tipArrayList = new ArrayList<Object>(inputData);
                for (int i = 0; i < tipArrayList.size(); i++) {
                    Util.printObjectGetMethod(tipArrayList.get(i));
                }
                multipleRecycleAdapter.loadData(tipArrayList);
                searchEmpty.setVisibility(View.GONE);
            } else {
                Toast.makeText(getContext(), "搜索结果为空", Toast.LENGTH_SHORT).show();
                searchEmpty.setVisibility(View.VISIBLE);
                multipleRecycleAdapter.clearData();
            }
        }
    };
    /**
     * Only onTextChanged acts; the other two callbacks are empty.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String mKeyword = (s == null) ? null : s.toString().trim();
            // Blank text clears the list instead of querying. The adapter can still be null here
            // on the first open, because setText("") runs before the adapter is created.
            if (mKeyword == null || mKeyword.length() == 0) {

                if (multipleRecycleAdapter != null) {
                    multipleRecycleAdapter.clearData();
                }
                searchEmpty.setVisibility(View.VISIBLE);

                return;
            }

            // Biases tips toward the current camera target and limits them to its city; the result
            // arrives asynchronously in tipListener.
            LatLng mMapCenter = mMap.getCameraPosition().target;
            InputtipsQuery inputQuery = new InputtipsQuery(mKeyword, "");
            inputQuery.setLocation(new LatLonPoint(mMapCenter.latitude, mMapCenter.longitude));
            inputQuery.setCityLimit(true);
            Inputtips inputTips = new Inputtips(WXMapSearchComponent.this.getContext(), inputQuery);
            inputTips.setInputtipsListener(tipListener);
            inputTips.requestInputtipsAsyn();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @WXComponentProp(name = "points")
    public void setPath(String pathStr) {
        Util.printCurrentMethod(pathStr);
        mPosition.clear();

        try {
            JSONArray array = new JSONArray(pathStr);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                mPosition.add(new LatLng(object.getDouble("latitude"), object.getDouble("longitude")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPress() {
        if(searchUI != null && searchUI.getVisibility() != View.GONE){
            searchUI.setVisibility(View.GONE);
            if(searchHistory != null){
                SharedPreferences preferences = getContext().getSharedPreferences("WXMapSearchComponent", Context.MODE_PRIVATE);
                preferences.edit().putString("searchHistoryList", TextUtils.join("\n", searchHistory)).apply();
            }
            return true;
        }

        return false;
    }


    @WXComponentProp(name = "strokeColor")
    public void setStrokeColor(String colorStr) {
    }


    @WXComponentProp(name = "lineCapType")
    public void setLineCapType(int lineCapType) {
    }

    @WXComponentProp(name = "lineJoinType")
    public void setLineJoinType(int lineJoinType) {
    }

    /**
     * Current bus line drawing, or null; cleanMark removes it before any new result is shown.
     */
    private BusLineOverlay busLineOverlay;

    /**
     * Points from the "points" property, refilled by setPath on each new value.
     */
    private List<LatLng> mPosition = new ArrayList<>();

    @WXComponentProp(name = "lineDashType")
    public void setLineDashType(int lineDashType) {
    }

    @WXComponentProp(name = "lineWidth")
    public void setStrokeWeight(float pixel) {
    }


    /**
     * Does nothing when the index is already selected, so clicking the same marker again fires no
     * second event. Otherwise it restores the old marker's numbered icon, marks the new one
     * pressed and fires clickMarker; -1 only deselects. For example, moving from 12 to 3 gives
     * marker 12 poiIcon[2] and marker 3 the pressed icon.
     */
    private void lightMark(int position) {
        if (position == mSelectMark) {
            return;
        }

        if (mMarkList != null && mSelectMark >= 0 && mSelectMark < mMarkList.size()) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getContext().getResources(), poiIcon[mSelectMark % 10]));
            mMarkList.get(mSelectMark).setIcon(icon);
            Util.printCurrentMethod(" cancel click  " + mSelectMark);
        }
        mSelectMark = position;
        if (mMarkList != null && mSelectMark >= 0 && mSelectMark < mMarkList.size()) {
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.mipmap.poi_marker_pressed));
            mMarkList.get(position).setIcon(icon);

            Map<String, Object> params = new HashMap<>(2);
            params.put("postion", "1");
            params.put("powyin", "you are best");
            getInstance().fireEvent(getRef(), "clickMarker", params);
            Util.printCurrentMethod(" light click  " + position);
        }
    }

    /**
     * Creates markers in result order, so list index, marker index and icon number line up.
     */
    private List<Marker> printPoiSearchResultToMap(List<PoiItem> list) {
        List<Marker> res = new ArrayList<>();

        for (int i = 0; list != null && i < list.size(); i++) {
            PoiItem item = list.get(i);
            Marker marker = printPoiSearchResultToMap(item.getLatLonPoint(), poiIcon[i % 10]);
            res.add(marker);
        }
        return res;
    }

    /**
     * Decodes the icon bitmap for each marker and makes the marker clickable, so its clicks reach
     * the map's listeners.
     */
    private Marker printPoiSearchResultToMap(LatLonPoint latLonPoint, int poiIcon) {

        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(new LatLng(latLonPoint.getLatitude(),
                latLonPoint.getLongitude()));
        markerOptions
                .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                        .decodeResource(getContext().getResources(), poiIcon)));
        Marker markerItem = mMap.addMarker(markerOptions);
        markerItem.setClickable(true);
        return markerItem;
    }


    /**
     * Removes every marker and the bus line from the map and resets the data and selection.
     * Without the reset, lightMark and gainClickStatus would act on markers that were already
     * removed.
     */
    private void cleanMark() {
        if (mMarkList != null) {
            for (Marker marker : mMarkList) {
                marker.remove();
            }
            mMarkList = null;
        }

        if (busLineOverlay != null) {
            busLineOverlay.removeFromMap();
            busLineOverlay = null;
        }

        mMarkListData = null;
        mSelectMark = -1;

    }
}
