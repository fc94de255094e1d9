/*
 * Tests for the map search component. Tapping its search view opens a keyboard overlay on the
 * activity's window that shows saved history, then tips as the user types. A chosen tip or the
 * search button puts the results on the map: POI markers, a single address marker, or a bus line
 * polyline. History is kept in the component's SharedPreferences. settle() idles after every
 * action so that lookups and list updates finish before anything is checked.
 */
package com.lorsabex.hcmobile.plugins.map.component;

import static com.lorsabex.hcmobile.plugins.map.component.WeexPage.dom;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.lorsabex.hcmobile.JsCall;
import com.lorsabex.hcmobile.MainActivity;
import com.lorsabex.inner_hcmobile.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchComponentTest {

    private final MainActivity activity = JsCall.startApp();
    private final WeexPage page = new WeexPage(activity);
    private final WXMapSearchComponent search = page.add(new WXMapSearchComponent(page.instance, dom("search"), page.map));
    /**
     * The overlay is looked up from the decor view right after the component is added, so it must
     * already be attached by then.
     */
    private final View overlay = activity.getWindow().getDecorView().findViewById(R.id.hc_map_keyboard_water);
    private final EditText input = overlay.findViewById(R.id.hc_map_search_info);
    private final RecyclerView list = overlay.findViewById(R.id.hc_map_recycler);

    @After
    public void stop() {
        page.map.destroy();
    }

    private void history(String... searches) {
        // commit() writes at once, so the history is in place before open() reads it.
        activity.getSharedPreferences("WXMapSearchComponent", Context.MODE_PRIVATE).edit()
                .putStringSet("searchHistory", new HashSet<>(Arrays.asList(searches))).commit();
    }

    private void open() {
        search.getHostView().findViewById(R.id.hc_map_search).performClick();
        settle();
    }

    private void type(String text) {
        input.setText(text);
        settle();
    }

    private static void settle() {
        for (int i = 0; i < 30; i++) {
            JsCall.idle();
        }
    }

    /** The titles of the rows shown. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.hc_map_item_title)).getText().toString());
        }
        return rows;
    }

    private void tapRow(String title) {
        list.getChildAt(rows().indexOf(title)).performClick();
        settle();
    }

    private static int colour(Marker marker) {
        Bitmap icon = marker.getIcon().getBitmap();
        // Samples the pixel at the horizontal centre, one eighth of the way down, to tell a
        // numbered icon from a pressed one.
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 8);
    }

    @Test
    public void openingShowsTheHistoryTypingShowsTipsAndBackCloses() {
        history("天安门");
        page.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.2778, 120.1305), 14));
        open();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // History rows come first, followed by the clear-history row.
        assertEquals(Arrays.asList("天安门", "清除历史记录"), rows());
        type("西湖");
        // Typing gives five tips, and only the first two titles are checked.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals(Arrays.asList("西湖区文三路", "西湖国宾馆"), rows().subList(0, 2));
        // A keyword of only a space lists nothing and shows the empty view, the same as no
        // keyword.
        type(" ");
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.hc_map_recycler_empty).getVisibility());
        // onActivityBack returns true when it used the back press to close the overlay.
        assertTrue(page.map.onActivityBack());
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void theSearchButtonMarksThePoisAndKeepsTheSearchFirstInTheHistory() {
        history("天安门");
        open();
        type("西湖");
        overlay.findViewById(R.id.hc_map_search_close).performClick();
        settle();
        // The search button runs the search: four POI markers, the overlay closed, and the camera
        // moved into the box 30.24–30.28, 120.13–120.17.
        assertEquals(4, page.aMap.getMarkers().size());
        assertEquals(View.GONE, overlay.getVisibility());
        LatLng target = page.aMap.getCameraPosition().target;
        assertTrue(target.latitude > 30.24 && target.latitude < 30.28 && target.longitude > 120.13 && target.longitude < 120.17);
        open();
        // When the overlay is reopened, the new search sits ahead of the older history entry.
        assertEquals(Arrays.asList("西湖", "天安门", "清除历史记录"), rows());
    }

    @Test
    public void anAddressTipMarksThePlace() {
        open();
        type("文三路");
        tapRow("西湖区文三路");
        // An address tip places a single marker at exactly the tip's location.
        assertEquals(Collections.singletonList(new LatLng(30.2778, 120.1305)), Collections.singletonList(page.aMap.getMarkers().get(0).getPosition()));
        assertEquals(1, page.aMap.getMarkers().size());
    }

    @Test
    public void aBusLineTipDrawsTheDirectionStartingNearestTheCentre() {
        page.aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(30.29, 120.21), 14));
        open();
        type("K7路");
        tapRow("K7路(灵隐-火车东站)");
        // A bus line tip draws just one polyline, not one per direction.
        assertEquals(1, page.aMap.getPolylines().size());
        // Of the three K7 lines, the one with a single station starts nearest.
        assertEquals(new LatLng(30.2901, 120.2101), page.aMap.getPolylines().get(0).getPoints().get(0));
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void nothingFoundOrNoKeywordIsSaid() {
        open();
        type("火星");
        // A keyword with no results shows the empty-result toast.
        assertEquals("搜索结果为空", ShadowToast.getTextOfLatestToast());
        type("");
        overlay.findViewById(R.id.hc_map_search_close).performClick();
        // Pressing the search button with no keyword shows the enter-keyword toast instead of
        // searching.
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aHistoryRowSearchesAgainAndTheClearRowEmptiesTheHistory() {
        history("国宾馆");
        open();
        tapRow("国宾馆");
        // A history row fills the input with its text and searches again, so the list now shows
        // that keyword's single tip.
        assertEquals("国宾馆", input.getText().toString());
        assertEquals(Collections.singletonList("西湖国宾馆"), rows());
        page.map.onActivityBack();
        open();
        tapRow("清除历史记录");
        assertEquals(0, list.getAdapter().getItemCount());
        page.map.onActivityBack();
        // After clearing, the history read back from the string key searchHistoryList is empty.
        assertTrue(activity.getSharedPreferences("WXMapSearchComponent", Context.MODE_PRIVATE)
                .getString("searchHistoryList", null).isEmpty());
    }

    @Test
    public void aTappedMarkerLightsUpAndTheOtherGetsItsNumberBack() {
        open();
        type("西湖");
        overlay.findViewById(R.id.hc_map_search_close).performClick();
        settle();
        List<Marker> markers = page.aMap.getMarkers();
        int numbered = colour(markers.get(0));
        // Tapping the first marker changes its icon colour to the pressed look.
        page.aMap.tap(markers.get(0).getPosition());
        int pressed = colour(markers.get(0));
        assertNotEquals(numbered, pressed);
        page.aMap.tap(markers.get(1).getPosition());
        assertEquals(numbered, colour(markers.get(0)));
        // Tapping the second marker gives the first its numbered colour back and the second the
        // pressed colour, and the last of the two recorded events is clickMarker.
        assertEquals(pressed, colour(markers.get(1)));
        assertEquals(2, page.instance.getEvents().size());
        assertEquals("clickMarker", page.instance.getEvents().get(1).type);
    }
}
