/*
 * Robolectric tests, on a fixed screen size, of the bike and parking layers on the home page's map
 * and the detail screens their popups open. The zoom helper sets a Baidu map status and runs the
 * looper. Markers are read by reflection from each overlay manager's mOverlayList and compared as
 * "lat,lng" strings. A tap turns a LatLng into view pixels from the map's current bounds. Station
 * lists and real-time counts arrive from the server asynchronously, so most checks wait through
 * AppHarness.runUntil. The test that turns parking off restores the shared config in a finally
 * block.
 */
package com.galbevio.icity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.galbevio.icity.AppHarness;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.maputil.BikeStationOverlayManager;
import com.galbevio.icity.maputil.NinjaOverlayManager;
import com.galbevio.icity.maputil.ParkingStationOverlayManager;
import com.galbevio.icity.model.ICityConfigManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Bike stations and parking lots on the home page's map (Taizhou: bikes TB01, TB02 and parking TP01 near
 * the centre), their popups and detail screens, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BikeParkingTest {
    /**
     * Points of the stations the server lists near the centre; markers are compared as the strings
     * at() builds, so these doubles must equal the server's values exactly.
     */
    private static final LatLng TB01 = new LatLng(28.6568, 121.4203);
    private static final LatLng TB02 = new LatLng(28.6545, 121.419);
    private static final LatLng TP01 = new LatLng(28.655, 121.42);

    @Test
    public void bikeStationsInTheViewShowAsCirclesThenIconsAndGoWhenSwitchedOff() {
        HomePageActivity home = HomeLauncher.launchHome();
        // Zoom 15 falls in the NEAT band of the table in the display-type test, where bikes draw
        // as circles of bike_neat_icon_width.
        zoom(home, 15f, null);
        AppHarness.runUntil("the bike circles", () -> markers(home, "mBikeStationOverlayManager").containsAll(Arrays.asList(at(TB01), at(TB02))));
        int circle = home.getResources().getDimensionPixelOffset(R.dimen.bike_neat_icon_width);
        // One width per marker in mOverlayList order, so the list has exactly two equal entries.
        assertEquals(Arrays.asList(circle, circle), iconWidths(home, "mBikeStationOverlayManager"));

        // Zoom 17 is DETAIL, where each marker takes the width of the icon_map_bike1 bitmap
        // instead of the circle size.
        zoom(home, 17f, null);
        int icon = BitmapFactory.decodeResource(home.getResources(), R.drawable.icon_map_bike1).getWidth();
        AppHarness.runUntil("the bike icons", () -> iconWidths(home, "mBikeStationOverlayManager").equals(Arrays.asList(icon, icon)));

        // Centring on TB02 at zoom 20 narrows the bounds until TB01 is outside them, and its
        // marker is removed from the layer rather than kept.
        zoom(home, 20f, TB02);
        AppHarness.runUntil("TB01 gone out of the view", () -> markers(home, "mBikeStationOverlayManager").equals(Arrays.asList(at(TB02))));

        home.sidebarBikeLayout.performClick();
        // A fixed 500 ms run instead of runUntil, because the expected end state is an empty layer
        // and an unchecked box.
        AppHarness.run(500);
        assertFalse(home.sidebarBikeCheck.isChecked());
        assertEquals(Arrays.asList(), markers(home, "mBikeStationOverlayManager"));
    }

    @Test
    public void aBikeMarkerShowsItsCountsAndItsPopupOpensTheStationsDetails() {
        HomePageActivity home = HomeLauncher.launchHome();
        zoom(home, 17f, null);
        // tapWhenCounted taps again until numeric counts show, since an early tap can open the
        // popup before the real-time data arrives.
        tapWhenCounted(home, TB01);
        assertEquals("市政府自行车站\n可借:9,可还:11", popupText(home));

        ((View) home.mMapView.findViewById(R.id.popup_text).getParent()).performClick();
        // Clicking the popup body, the popup text's parent, records a started intent; the detail
        // activity is then started by hand from that intent.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(BikeDetailActivity.class.getName(), intent.getComponent().getClassName());
        BikeDetailActivity detail = AppHarness.start(BikeDetailActivity.class, intent);
        // Every text of the detail screen in the order AppHarness.texts walks the view tree, from
        // the title down to the feedback label.
        assertEquals(Arrays.asList("市政府自行车站", "iCity", "可借", "9", "可还", "11", "服务时间：", "06:00-21:00", "电话：", "0576-00000001",
                "市府大道南侧", "反馈"), texts(detail));
        // The detail map holds exactly one marker, at TB01, and is centred on it.
        assertEquals(Arrays.asList(at(TB01)), positions(detail.mBaiduMap));
        assertEquals(at(TB01), at(detail.getCenterPointOfMap()));
        // The chart's centre text is the popup's two counts added up: 9 + 11 = 20.
        assertEquals("20", field(detail.mChart, "centerText"));

        detail.findViewById(R.id.telephone_image).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0576-00000001", dial.getDataString());
        // Lets queued main-looper work run between the dial click and the feedback click.
        AppHarness.run(100);
        detail.findViewById(R.id.feedback_image).performClick();
        // Feedback only shows a toast naming its handler; it starts no screen.
        assertEquals("onFeedbackClick", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aParkingMarkerShowsFreeAndTakenPlacesAndItsPopupOpensTheLotsDetails() {
        HomePageActivity home = HomeLauncher.launchHome();
        zoom(home, 17f, null);
        tapWhenCounted(home, TP01);
        // Popup format for a lot: name, a newline, then the free count after 可停 and the taken
        // count after 已停.
        assertEquals("市民广场停车场\n可停:58,已停:142", popupText(home));

        ((View) home.mMapView.findViewById(R.id.popup_text).getParent()).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ParkingDetailActivity.class.getName(), intent.getComponent().getClassName());
        ParkingDetailActivity detail = AppHarness.start(ParkingDetailActivity.class, intent);
        assertEquals(Arrays.asList("市民广场停车场", "iCity", "空余车位", "58", "已停车位", "142", "服务时间：", "00:00-24:00", "电话：",
                "0576-00000011", "每小时5元", "反馈"), texts(detail));
        assertEquals(Arrays.asList(at(TP01)), positions(detail.mBaiduMap));
        assertEquals(at(TP01), at(detail.getCenterPointOfMap()));
        // As with bikes, the chart's centre is the sum of the two counts: 58 + 142 = 200.
        assertEquals("200", field(detail.mChart, "centerText"));

        detail.findViewById(R.id.telephone_image).performClick();
        assertEquals("tel:0576-00000011", shadowOf(detail).getNextStartedActivity().getDataString());
        AppHarness.run(100);
        detail.findViewById(R.id.feedback_image).performClick();
        assertEquals("onFeedbackClick", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changingCityClearsBothLayers() {
        HomePageActivity home = HomeLauncher.launchHome();
        zoom(home, 17f, null);
        // Both layers must be drawn first, or the empty lists after the city change would prove
        // nothing.
        AppHarness.runUntil("both layers", () -> markers(home, "mBikeStationOverlayManager").size() == 2
                && markers(home, "mParkingStationOverlayManager").size() == 1);

        home.sidebarCurrentCityLayout.performClick();
        // The sidebar starts the city list for a result; request.intent is reused to start the
        // list and to route its answer back.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        CityListActivity cities = AppHarness.start(CityListActivity.class, request.intent);
        assertTrue(AppHarness.clickText(cities.mListView, "上海市"));
        // Choosing a city asks for confirmation in an alert, and only the positive button sets the
        // list's result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.run(100);
        // receiveResult hands the city list's result intent to the home page as an activity
        // result.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // Both layers are empty right after the result, before any stations for the new city
        // arrive.
        assertEquals(Arrays.asList(), markers(home, "mBikeStationOverlayManager"));
        assertEquals(Arrays.asList(), markers(home, "mParkingStationOverlayManager"));

        // The new city's bike station shows up at this exact coordinate string, which must match
        // the server's doubles digit for digit.
        AppHarness.runUntil("Shanghai's bikes", () -> markers(home, "mBikeStationOverlayManager").contains("31.2312,121.4742"));
    }

    @Test
    public void displayTypeFollowsTheConfiguredZoomLevelsAndFarViewsClearTheLayers() {
        HomePageActivity home = HomeLauncher.launchHome();
        zoom(home, 17f, null);
        AppHarness.runUntil("both layers", () -> markers(home, "mBikeStationOverlayManager").size() == 2
                && markers(home, "mParkingStationOverlayManager").size() == 1);
        // At 14.9, just under the NEAT threshold, both layers are read with no wait and must
        // already be empty.
        zoom(home, 14.9f, null);
        assertEquals(Arrays.asList(), markers(home, "mBikeStationOverlayManager"));
        assertEquals(Arrays.asList(), markers(home, "mParkingStationOverlayManager"));

        // Each pair of zooms sits on either side of a threshold: under 12 is CLEAN, 12 up to under
        // 15 MINIMAL, 15 up to under 17 NEAT, and 17 and up DETAIL. For example, 16.9 is still
        // NEAT and 17 is DETAIL.
        float[] zooms = {11.9f, 12f, 14.9f, 15f, 16.9f, 17f};
        MapActivity.DISPLAY_TYPE[] types = {MapActivity.DISPLAY_TYPE.CLEAN, MapActivity.DISPLAY_TYPE.MINIMAL, MapActivity.DISPLAY_TYPE.MINIMAL,
                MapActivity.DISPLAY_TYPE.NEAT, MapActivity.DISPLAY_TYPE.NEAT, MapActivity.DISPLAY_TYPE.DETAIL};
        for (int i = 0; i < zooms.length; i++) {
            zoom(home, zooms[i], null);
            assertEquals("zoom " + zooms[i], types[i], home.getDisplayTypeNow());
        }
    }

    @Test
    public void onlyDrawnBikeStationsWithCountsSkipTheDetailRequest() {
        HomePageActivity home = HomeLauncher.launchHome();
        BikeStationOverlayManager bikes = (BikeStationOverlayManager) manager(home, "mBikeStationOverlayManager");
        // A bare TB01 with no counts, used only to ask the manager whether it holds real-time data
        // for that station.
        GalbevioBikeStation tb01 = bikeStation("TB01", "市政府自行车站", TB01, null, null);
        zoom(home, 15f, null);
        AppHarness.runUntil("the bike circles", () -> markers(home, "mBikeStationOverlayManager").contains(at(TB01)));
        AppHarness.run(500);
        // At zoom 15 TB01 is drawn as a circle, yet after a further 500 ms the manager still holds
        // no counts for it.
        assertFalse(bikes.hasRealTimeInfo(tb01));

        zoom(home, 17f, null);
        // At DETAIL zoom the counts for the drawn TB01 arrive.
        AppHarness.runUntil("TB01's counts", () -> bikes.hasRealTimeInfo(tb01));

        zoom(home, 20f, TB02);
        AppHarness.runUntil("TB01 gone out of the view", () -> !markers(home, "mBikeStationOverlayManager").contains(at(TB01)));
        // Once TB01 leaves the view, the manager no longer reports counts for it either.
        assertFalse(bikes.hasRealTimeInfo(tb01));
    }

    @Test
    public void popupsShowADashForUnknownCountsAndOpenNoDetailsThen() {
        HomePageActivity home = HomeLauncher.launchHome();
        zoom(home, 17f, null);
        AppHarness.run(500);
        BikeStationOverlayManager bikes = (BikeStationOverlayManager) manager(home, "mBikeStationOverlayManager");
        ParkingStationOverlayManager parking = (ParkingStationOverlayManager) manager(home, "mParkingStationOverlayManager");
        // The station is put at the map's centre so the tap lands inside the view whatever the
        // current bounds.
        LatLng at = home.getCenterPointOfMap();
        // Bikes are "7" and docks "n/a"; the popup below shows the number as given and a dash for
        // the value that is not a number.
        bikes.drawOverlays(new ArrayList<>(Arrays.asList(bikeStation("X1", "无桩数站", at, "7", "n/a"))));
        // Clears earlier starts so the null check below sees only what the popup click started.
        shadowOf(home).clearNextStartedActivities();

        tap(home, at);
        assertEquals("无桩数站\n可借:7,可还:-", popupText(home));
        ((View) home.mMapView.findViewById(R.id.popup_text).getParent()).performClick();
        // A popup with an unknown count starts no detail screen.
        assertNull(shadowOf(home).getNextStartedActivity());

        // The bike layer is emptied so the next tap at the same point reaches the parking marker.
        bikes.clear();
        GalbevioParkingStation lot = new GalbevioParkingStation();
        lot.setId("X2");
        lot.setName("无总数停车场");
        lot.setLocation(new double[]{at.latitude, at.longitude});
        GalbevioParkingStation.GalbevioParkingRealTimeData counts = new GalbevioParkingStation.GalbevioParkingRealTimeData();
        counts.setAvailable(3);
        // Only the free count is set and no total; the popup then shows dashes for both numbers,
        // not the 3.
        lot.setRealTime(counts);
        parking.drawOverlays(new ArrayList<>(Arrays.asList(lot)));
        tap(home, at);
        assertEquals("无总数停车场\n可停:-,已停:-", popupText(home));
        ((View) home.mMapView.findViewById(R.id.popup_text).getParent()).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void bikesSwitchedOffWhileTheirStationsLoadLeaveTheParkingLots() {
        HomePageActivity home = HomeLauncher.launchHome();
        zoom(home, 17f, null);
        AppHarness.runUntil("both layers", () -> markers(home, "mBikeStationOverlayManager").size() == 2
                && markers(home, "mParkingStationOverlayManager").size() == 1);
        home.sidebarBikeLayout.performClick();
        // The bike layer is off at this point, with both layers drawn beforehand.
        AppHarness.run(300);

        // on, and off again before the stations the switch-on asked for arrive
        home.sidebarBikeLayout.performClick();
        // The posted click runs on a later looper turn, after the direct switch-on click, so bikes
        // end up off. The 3000 ms run then gives the stations asked for at switch-on time to
        // arrive.
        new Handler(Looper.getMainLooper()).post(() -> home.sidebarBikeLayout.performClick());
        AppHarness.run(3000);
        // The late stations must neither turn bikes back on nor redraw them, and parking keeps its
        // one lot.
        assertFalse(GalbevioSettings.isBikeEnable());
        assertEquals(Arrays.asList(), markers(home, "mBikeStationOverlayManager"));
        assertEquals(Arrays.asList(at(TP01)), markers(home, "mParkingStationOverlayManager"));
    }

    @Test
    public void parkingLotsStayOffTheMapWhereTheConfigDisablesThem() {
        // The shared config is changed before the home page is built, so the sidebar hides its
        // parking row from creation.
        ICityConfigManager.getInstance().setModelAvailable("parking_lot_enable", false);
        try {
            HomePageActivity home = HomeLauncher.launchHome();
            assertEquals(View.GONE, home.findViewById(R.id.sidebar_parking_layout).getVisibility());
            zoom(home, 17f, null);
            // Bikes drawing shows the map has updated; the further 500 ms gives the parking layer
            // time to draw before it is checked to be empty.
            AppHarness.runUntil("the bike icons", () -> markers(home, "mBikeStationOverlayManager").size() == 2);
            AppHarness.run(500);
            assertEquals(Arrays.asList(), markers(home, "mParkingStationOverlayManager"));
        } finally {
            // Reloads the config from its file into the shared singleton, so parking stays
            // available for other tests.
            GalbevioSettings.loadICityConfig();
        }
    }

    /**
     * Builds a station at the point; counts are attached only when bikes is non-null, so a null
     * bikes gives a station with no real-time data and docks is then ignored.
     */
    private static GalbevioBikeStation bikeStation(String id, String name, LatLng at, String bikes, String docks) {
        GalbevioBikeStation station = new GalbevioBikeStation();
        station.setId(id);
        station.setName(name);
        station.setLocation(new double[]{at.latitude, at.longitude});
        if (bikes != null) {
            GalbevioBikeStation.GalbevioBikeRealTimeData counts = new GalbevioBikeStation.GalbevioBikeRealTimeData();
            counts.setBikes(bikes);
            counts.setDocks(docks);
            station.setRt_data(counts);
        }
        return station;
    }

    /** Zooms the map (and centres it on target, if given) and lets the map's listeners run. */
    private static void zoom(HomePageActivity home, float zoom, LatLng target) {
        MapStatus.Builder status = new MapStatus.Builder().zoom(zoom);
        if (target != null) {
            status.target(target);
        }
        home.mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(status.build()));
        // 200 ms lets the map's status listeners redraw the layers; checks that need server data
        // still wait with runUntil.
        AppHarness.run(200);
    }

    private static NinjaOverlayManager manager(HomePageActivity home, String field) {
        // Reads the home page's private overlay-manager field by reflection and casts it to the
        // common NinjaOverlayManager type.
        return (NinjaOverlayManager) field(home, field);
    }

    /** Where the layer's markers stand on the map. */
    private static List<String> markers(HomePageActivity home, String field) {
        List<String> out = new ArrayList<>();
        // Iterates over a copy of the manager's overlay list; every overlay is cast to Marker, so
        // the layer must hold only markers.
        for (Overlay overlay : new ArrayList<>(manager(home, field).mOverlayList)) {
            out.add(at(((Marker) overlay).getPosition()));
        }
        return out;
    }

    /** How wide the layer's markers show. */
    private static List<Integer> iconWidths(HomePageActivity home, String field) {
        List<Integer> out = new ArrayList<>();
        for (Overlay overlay : new ArrayList<>(manager(home, field).mOverlayList)) {
            // Reads the marker's private icon and that icon's private bitmap by reflection; a
            // marker without an icon counts as width 0.
            Object icon = field(overlay, "icon");
            out.add(icon == null ? 0 : ((Bitmap) field(icon, "bitmap")).getWidth());
        }
        return out;
    }

    /** Where the map's markers stand. */
    private static List<String> positions(BaiduMap map) {
        List<String> out = new ArrayList<>();
        // The map's private overlays list, with each entry cast to Marker.
        for (Object overlay : (List<?>) field(map, "overlays")) {
            out.add(at(((Marker) overlay).getPosition()));
        }
        return out;
    }

    private static Object field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the owner's own class, not its superclasses, so the
            // field must be declared there; any reflection failure becomes an assertion failure.
            Field f = owner.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static String at(LatLng point) {
        // Java's double-to-string form, e.g. TB01 gives "28.6568,121.4203"; two points give equal
        // strings only when both doubles are equal.
        return point.latitude + "," + point.longitude;
    }

    private static float[] screen(MapActivity activity, LatLng at) {
        LatLngBounds b = activity.mBaiduMap.getMapStatus().bound;
        // A linear map from the current bounds to view pixels: x grows with longitude from the
        // south-west corner, and y grows downward from the north-east latitude. A point midway
        // between the bounds on both axes lands at the view's centre.
        return new float[]{(float) ((at.longitude - b.southwest.longitude) / (b.northeast.longitude - b.southwest.longitude) * activity.mMapView.getWidth()),
                (float) ((b.northeast.latitude - at.latitude) / (b.northeast.latitude - b.southwest.latitude) * activity.mMapView.getHeight())};
    }

    private static void tap(HomePageActivity home, LatLng at) {
        float[] p = screen(home, at);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same pixel form a tap; the 200 ms run below lets the
        // marker click show its popup.
        home.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
        home.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p[0], p[1], 0));
        AppHarness.run(200);
    }

    /** Taps the marker once its popup can show real-time counts. */
    private static void tapWhenCounted(HomePageActivity home, LatLng at) {
        AppHarness.runUntil("a popup with counts", () -> {
            tap(home, at);
            String text = popupText(home);
            // (?s) lets the dots cross the newline after the name, and digits are needed after
            // both colons. "市政府自行车站\n可借:9,可还:11" matches, while "可借:7,可还:-" does not.
            return text != null && text.matches("(?s).*:\\d+,.*:\\d+");
        });
    }

    private static String popupText(HomePageActivity home) {
        // The popup is looked up among the map view's children; null means no popup is shown.
        TextView text = home.mMapView.findViewById(R.id.popup_text);
        return text == null ? null : text.getText().toString();
    }

    private static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        // Collects the texts of the whole window from the decor view down.
        AppHarness.texts(activity.getWindow().getDecorView(), out);
        return out;
    }

    /** Equal stations listed twice draw one marker, a station without a name takes its counts, a plain redraw keeps the markers. */
    @Test
    public void equalStationsDrawOnceANamelessOneUpdatesItsPopupAndARedrawKeepsTheMarkers() {
        HomePageActivity home = HomeLauncher.launchHome();
        zoom(home, 17f, null);
        AppHarness.run(500);
        BikeStationOverlayManager bikes = (BikeStationOverlayManager) manager(home, "mBikeStationOverlayManager");
        ParkingStationOverlayManager parking = (ParkingStationOverlayManager) manager(home, "mParkingStationOverlayManager");
        LatLng at = home.getCenterPointOfMap();
        // The same station listed twice in one call yields a single marker at that point.
        bikes.drawOverlays(new ArrayList<>(Arrays.asList(bikeStation("X1", "双份站", at, "1", "2"), bikeStation("X1", "双份站", at, "1", "2"))));
        assertEquals(1, java.util.Collections.frequency(markers(home, "mBikeStationOverlayManager"), at(at)));
        GalbevioParkingStation lot = new GalbevioParkingStation();
        lot.setId("X2");
        lot.setLocation(new double[]{at.latitude, at.longitude});
        GalbevioParkingStation again = new GalbevioParkingStation();
        again.setId("X2");
        // The second lot shares the id and the very same location array.
        again.setLocation(lot.getLocation());
        parking.drawOverlays(new ArrayList<>(Arrays.asList(lot, again)));
        assertEquals(1, java.util.Collections.frequency(markers(home, "mParkingStationOverlayManager"), at(at)));

        bikes.clear();
        parking.clear();
        // A station with a null name, drawn alone so the tap below opens its popup.
        bikes.drawOverlays(new ArrayList<>(Arrays.asList(bikeStation("X3", null, at, "1", "2"))));
        tap(home, at);
        // New counts for the same id rewrite the open popup in place. endsWith leaves out how the
        // missing name is shown.
        bikes.updateOverlays(bikeStation("X3", null, at, "5", "6"));
        assertTrue(popupText(home), popupText(home).endsWith("可借:5,可还:6"));

        List<String> drawn = markers(home, "mBikeStationOverlayManager");
        // The call with no argument redraws from what the manager already holds and must leave the
        // marker positions unchanged.
        bikes.drawOverlays();
        assertEquals(drawn, markers(home, "mBikeStationOverlayManager"));
    }

    @Test
    public void aBikeStationsDetailsOpenWhenACountIsNoPlainNumber() {
        HomePageActivity home = HomeLauncher.launchHome();
        zoom(home, 17f, null);
        tapWhenCounted(home, TB01);
        ((View) home.mMapView.findViewById(R.id.popup_text).getParent()).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The station travels as a Serializable extra; it is changed here and put back into the
        // intent before the detail screen starts.
        GalbevioBikeStation station = (GalbevioBikeStation) intent.getSerializableExtra(BikeDetailActivity.BIKE_STATION_TAG);
        // the popup's check takes " 11" for a number
        station.getRt_data().setDocks(" 11");
        BikeDetailActivity detail = AppHarness.start(BikeDetailActivity.class, intent.putExtra(BikeDetailActivity.BIKE_STATION_TAG, station));
        assertEquals("市政府自行车站", detail.titleText.getText().toString());
        // The title still shows, but the chart's centre text is 0 instead of 9 + 11 = 20, because
        // " 11" is not taken as a count there.
        assertEquals("0", field(detail.mChart, "centerText"));
    }
}
