/*
 * Exercises the home page's search mode under Robolectric. Each test launches its own home page,
 * types a keyword into myLocationText and waits through AppHarness.runUntil until the result list
 * shows the expected rows. It then taps a row or leaves search, and checks uiMode, the map's
 * markers and centre, and the intents that were started. The helpers find markers by reading
 * BaiduMap's private "overlays" list through reflection. They find rows by the
 * POIListAdapter.ViewHolder each row carries as its tag. The last test swaps bootstrapService for
 * a subclass that edits the real service's answers.
 */
package com.galbevio.icity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.AppHarness;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.entity.PoiSearchResult;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RestAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home page's search: entering it, the result list and its sections, result taps, leaving it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PoiSearchTest {

    /** The markers on the map (the map keeps them in its own list). */
    static List<Marker> markers(BaiduMap map) throws Exception {
        // Reflection reaches the private list, so a missing field throws NoSuchFieldException and
        // fails the calling test.
        Field field = BaiduMap.class.getDeclaredField("overlays");
        field.setAccessible(true);
        List<Marker> markers = new ArrayList<>();
        for (Object overlay : (List<?>) field.get(map)) {
            // Overlays that are not Marker instances are skipped.
            if (overlay instanceof Marker) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    static boolean hasMarkerAt(BaiduMap map, LatLng point) throws Exception {
        for (Marker marker : markers(map)) {
            // Both coordinates must lie within 1e-6 degrees, so a marker at 28.6545003 still
            // matches 28.6545 despite floating-point rounding.
            if (Math.abs(marker.getPosition().latitude - point.latitude) < 1e-6
                    && Math.abs(marker.getPosition().longitude - point.longitude) < 1e-6) {
                return true;
            }
        }
        return false;
    }

    /** The laid-out result row with the title in the section, or null. */
    private static View row(HomePageActivity home, String section, String title) {
        ListView list = home.mPoiSearchResultList;
        // Only laid-out children are scanned, not the whole adapter, so a row the adapter holds
        // but has not laid out gives null.
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            // Section and title must both match, because one title can sit in two sections; 市民广场
            // is listed under both 轨交站点 and 公交站点.
            if (tag instanceof POIListAdapter.ViewHolder && ((POIListAdapter.ViewHolder) tag).poiResult != null
                    && section.equals(((POIListAdapter.ViewHolder) tag).poiResult.getSectionName())
                    && title.equals(((POIListAdapter.ViewHolder) tag).poiResult.getTitle())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the search box, types the keyword and returns the row once it shows. */
    private static View typeAndFind(HomePageActivity home, String keyword, final String section, final String title) {
        // The click puts the page into POI_SEARCH mode, and only then does setting the text start
        // a search.
        home.myLocationText.performClick();
        home.myLocationText.setText(keyword);
        AppHarness.runUntil(section + " " + title, () -> row(home, section, title) != null);
        // The row is looked up again because runUntil only reports that the condition held, not
        // the value it found.
        return row(home, section, title);
    }

    /** The rows as listed: each section name where its header shows, then the titles. */
    private static List<String> listed(HomePageActivity home) {
        List<String> out = new ArrayList<>();
        ListView list = home.mPoiSearchResultList;
        // Unlike row(), this walks the whole adapter and builds each view afresh with getView(i,
        // null, list), so the output follows adapter order whatever is laid out.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            POIListAdapter.ViewHolder holder = (POIListAdapter.ViewHolder) list.getAdapter().getView(i, null, list).getTag();
            // A header shows only on a section's first row, so each section name appears once. For
            // example, one header followed by two titles gives ["[公交线路]", "101路", "102路"].
            if (holder.sectionText.getVisibility() == View.VISIBLE) {
                out.add("[" + holder.sectionText.getText() + "]");
            }
            out.add(holder.titleText.getText().toString());
        }
        return out;
    }

    private static void searchKey(HomePageActivity home, String keyword, final String lastTitle) {
        home.myLocationText.performClick();
        home.myLocationText.setText(keyword);
        // The search key submits the keyword as the keyboard would, whereas typeAndFind only sets
        // the text.
        home.myLocationText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The wait ends once the last row equals lastTitle. The caller must therefore pass a title
        // that differs from the previous search's last row, or the check could pass on the old
        // rows.
        AppHarness.runUntil("the rows up to " + lastTitle, () -> {
            List<String> rows = listed(home);
            return !rows.isEmpty() && rows.get(rows.size() - 1).equals(lastTitle);
        });
    }

    @Test
    public void searchBoxListsPlacesAndAPlaceMarksAndCentresTheMap() throws Exception {
        HomePageActivity home = HomeLauncher.launchHome();
        home.myLocationText.performClick();
        assertEquals(HomePageActivity.UIMode.POI_SEARCH, home.uiMode);

        typeAndFind(home, "图书馆", "地点", "台州市图书馆").performClick();
        // Lets the tap's posted work and map updates run before the marker and centre are checked.
        AppHarness.run(1000);
        LatLng library = new LatLng(28.6545, 121.4258);
        assertTrue(hasMarkerAt(home.mBaiduMap, library));
        assertEquals(library.latitude, home.getCenterPointOfMap().latitude, 1e-6);
        assertEquals(library.longitude, home.getCenterPointOfMap().longitude, 1e-6);

        // Leaving search empties the list and removes the chosen place's marker, as the next three
        // asserts check.
        home.findViewById(R.id.back_up_layout).performClick();
        AppHarness.run(1000);
        assertEquals(HomePageActivity.UIMode.HOMEPAGE, home.uiMode);
        assertEquals(0, home.mPoiSearchResultList.getAdapter().getCount());
        assertFalse(hasMarkerAt(home.mBaiduMap, library));
        // The address found for the chosen place during search is the hint after it, and the route's end.
        assertEquals("椒江区市府大道", home.myLocationText.getHint().toString());
        home.routeImage.performClick();
        // The route screen receives the chosen place as its end point under END_LOCATION_TAG.
        GalbevioPOI end = AppHarness.nextStarted(home).getParcelableExtra("END_LOCATION_TAG");
        assertEquals("椒江区市府大道", end.getPointName());
        assertEquals(library.latitude, end.getLocation().getLatitude(), 1e-6);
    }

    /** Own lines, then own stations, then the Baidu places of this city (points only), each section headed once. */
    @Test
    public void resultsAreListedInSections() {
        HomePageActivity home = HomeLauncher.launchHome();
        // Keyword "1" matches only lines here, so the list ends with the last bus line, 103路,
        // which searchKey waits for.
        searchKey(home, "1", "103路");
        assertEquals(Arrays.asList("[轨交线路]", "S1线", "[公交线路]", "101路", "102路", "103路"), listed(home));

        // Keyword "市" matches no lines, so the list holds stations then places, ending with
        // 台州市中心医院.
        searchKey(home, "市", "台州市中心医院");
        assertEquals(Arrays.asList("[轨交站点]", "市民广场", "[公交站点]", "市政府", "市民广场",
                "[地点]", "台州市人民政府", "台州市图书馆", "台州市中心医院"), listed(home));
    }

    @Test
    public void aBusStopMarksTheMapAndMetroStationsAndLinesOpenTheLineDetail() throws Exception {
        HomePageActivity home = HomeLauncher.launchHome();
        // A metro station row opens the line detail with its ConnectingLine list. SELECTION_TAG
        // defaults to -1 in the read, so a missing extra fails the assert on 0.
        typeAndFind(home, "市民广场", "轨交站点", "市民广场").performClick();
        Intent station = AppHarness.nextStarted(home);
        assertEquals(LineDetailActivity.class.getName(), station.getComponent().getClassName());
        List<?> lines = (List<?>) station.getSerializableExtra("LINES_TAG");
        assertEquals("S1线", ((ConnectingLine) lines.get(0)).getName());
        assertEquals(0, station.getIntExtra("SELECTION_TAG", -1));

        // The 市民广场 results are still listed, so the bus stop row is tapped without typing again.
        row(home, "公交站点", "市民广场").performClick();
        AppHarness.run(1000);
        // A bus stop starts no activity; it puts a marker at the point the map is now centred on.
        assertTrue(hasMarkerAt(home.mBaiduMap, home.getCenterPointOfMap()));

        // A bus line row also opens the line detail, but passes PoiSearchResult.PoiLine items
        // under POI_LINES_TAG and the last location under LAST_LOCATION_TAG.
        typeAndFind(home, "101", "公交线路", "101路").performClick();
        Intent line = AppHarness.nextStarted(home);
        assertEquals(LineDetailActivity.class.getName(), line.getComponent().getClassName());
        List<?> poiLines = (List<?>) line.getSerializableExtra("POI_LINES_TAG");
        assertEquals("101路", ((PoiSearchResult.PoiLine) poiLines.get(0)).getName());
        assertNotNull(line.getParcelableExtra("LAST_LOCATION_TAG"));
    }

    @Test
    public void backKeyAndDraggingTheMapLeaveSearch() {
        HomePageActivity home = HomeLauncher.launchHome();
        typeAndFind(home, "图书馆", "地点", "台州市图书馆");
        // Leaving search with the back key also empties the search text.
        home.onBackPressed();
        AppHarness.run(1000);
        assertEquals(HomePageActivity.UIMode.HOMEPAGE, home.uiMode);
        assertEquals("", home.myLocationText.getText().toString());

        typeAndFind(home, "图书馆", "地点", "台州市图书馆");
        long t = SystemClock.uptimeMillis();
        // A drag from (200,200) to (260,260) over 100 ms. The three events share downTime t, so
        // the view reads them as one gesture, which leaves search like the back key does.
        home.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        home.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 260, 260, 0));
        home.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 260, 260, 0));
        AppHarness.run(1000);
        assertEquals(HomePageActivity.UIMode.HOMEPAGE, home.uiMode);
        assertEquals(0, home.mPoiSearchResultList.getAdapter().getCount());
    }

    /** The own service's answer replaces the last search's rows also when it has lines but no station list, or no answer. */
    @Test
    public void theServicesAnswerWithoutStationsOrWithNothingReplacesTheLastRows() throws Exception {
        HomePageActivity home = HomeLauncher.launchHome();
        // The private restAdapter of the current service is read so that the subclass sends its
        // requests through the same adapter.
        Field adapter = BootstrapService.class.getDeclaredField("restAdapter");
        adapter.setAccessible(true);
        home.bootstrapService = new BootstrapService((RestAdapter) adapter.get(home.bootstrapService)) {
            @Override
            public PoiSearchResult poiSearch(int cid, String keyword, String identification) {
                // The real answer is always fetched first, then edited. For "101" its station list
                // is nulled, and for "图书馆" the whole answer is replaced by null.
                PoiSearchResult result = super.poiSearch(cid, keyword, identification);
                result.setStations("101".equals(keyword) ? null : result.getStations());
                return "图书馆".equals(keyword) ? null : result;
            }
        };
        // With stations null, the answer's lines are still listed.
        searchKey(home, "101", "101路");
        assertEquals(Arrays.asList("[公交线路]", "101路"), listed(home));

        // The first search fills the station and place rows. The null answer that follows must
        // clear them, leaving only the Baidu place.
        searchKey(home, "市", "台州市中心医院");
        searchKey(home, "图书馆", "台州市图书馆");
        assertEquals(Arrays.asList("[地点]", "台州市图书馆"), listed(home));
    }
}
