/*
 * Drives route planning end to end on the home page and its follow-on screens. Each screen is
 * started by hand from the intent the previous one recorded: AppHarness.nextStarted captures the
 * intent and AppHarness.start launches it. The picker's result comes back through
 * startActivityForResult and receiveResult. Waits go through AppHarness.runUntil or run, so
 * searches and geocoding can finish. Map contents are checked by reading BaiduMap's private
 * overlay list and the overlays' option fields by reflection. Walking routes for the detail screen
 * are built by hand by writing a Parcel in the order WalkingRouteLine.CREATOR reads it.
 */
package com.galbevio.icity.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.TextOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.galbevio.icity.AppHarness;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Direction;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.ui.HomeLauncher;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.LocationPickerActivity;
import com.galbevio.icity.ui.POIListAdapter;
import com.galbevio.icity.ui.RoutePlanActivity;
import com.galbevio.icity.ui.TransitRouteDetailActivity;
import com.galbevio.icity.ui.WalkingRouteDetailActivity;
import com.galbevio.icity.ui.WalkingRouteDetailAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Route planning from the home page, its ways of setting points, its rules, and the route detail screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RoutePlanTest {
    /** The stand-in data's example trip: 台州市中心医院 to 台州学院椒江校区. */
    private static final LatLng HOSPITAL = new LatLng(28.6480, 121.4035);
    /**
     * The ends of the example trip; markers are matched against these points within 1e-4 degrees.
     */
    private static final LatLng COLLEGE = new LatLng(28.6615, 121.4480);

    /**
     * Returns a TextView's shown text, so a field with no text reads as "".
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The intent the home page started is checked to target RoutePlanActivity, then used to start
     * it, so the plan gets exactly the extras the home page put in.
     */
    private static RoutePlanActivity open(HomePageActivity home, View button) {
        button.performClick();
        Intent intent = AppHarness.nextStarted(home);
        assertEquals(RoutePlanActivity.class.getName(), intent.getComponent().getClassName());
        return AppHarness.start(RoutePlanActivity.class, intent);
    }

    /** The laid-out search result row with the title, or null. */
    private static View row(RoutePlanActivity plan, String title) {
        ListView list = (ListView) plan.findViewById(R.id.route_plan_poi_search_result_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only laid-out children are searched, so the result must be on screen. The adapter's
            // ViewHolder tag identifies a row by its poiResult title.
            Object tag = list.getChildAt(i).getTag();
            if (tag instanceof POIListAdapter.ViewHolder && title.equals(((POIListAdapter.ViewHolder) tag).poiResult.getTitle())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Focuses the field, types the keyword and taps the result with the title. */
    private static void choose(final RoutePlanActivity plan, int field, String keyword, final String title) {
        // Focus comes before typing so the chosen result goes to this field and not the other one.
        EditText text = (EditText) plan.findViewById(field);
        text.requestFocus();
        text.setText(keyword);
        // The wait only checks that the row exists; it is looked up again afterwards because list
        // children can be rebuilt in between.
        AppHarness.runUntil("the result " + title, () -> row(plan, title) != null);
        row(plan, title).performClick();
    }

    /** Opens route planning from the route button and chooses the example trip by searching. */
    private static RoutePlanActivity planExampleTrip() {
        HomePageActivity home = HomeLauncher.launchHome();
        final RoutePlanActivity plan = open(home, home.findViewById(R.id.request_route_image));
        choose(plan, R.id.route_start_text, "中心医院", "台州市中心医院");
        choose(plan, R.id.route_end_text, "台州学院", "台州学院椒江校区");
        // Both searches must have finished: the walk time must have text and at least one transit
        // result view must exist.
        AppHarness.runUntil("the routes", () -> text(plan, R.id.route_plan_walk_time_text).length() > 0
                && ((ViewGroup) plan.findViewById(R.id.route_plan_transits_results)).getChildCount() > 0);
        return plan;
    }

    private static List<Overlay> overlays(MapView mapView) throws Exception {
        // BaiduMap keeps its overlays in a private field named overlays. It is read by reflection
        // and copied, so later map changes can't alter a list the caller is iterating.
        Field field = BaiduMap.class.getDeclaredField("overlays");
        field.setAccessible(true);
        return new ArrayList<>((List<Overlay>) field.get(mapView.getMap()));
    }

    private static boolean hasMarkerAt(MapView mapView, LatLng point) throws Exception {
        for (Overlay overlay : overlays(mapView)) {
            // Each axis must match within 1e-4 degrees, about 11 m of latitude.
            if (overlay instanceof Marker && Math.abs(((Marker) overlay).getPosition().latitude - point.latitude) < 1e-4
                    && Math.abs(((Marker) overlay).getPosition().longitude - point.longitude) < 1e-4) {
                return true;
            }
        }
        return false;
    }

    /** A field of the stand-in's overlay or its options, as the map draws them. */
    private static Object field(Object object, String name) throws Exception {
        // The loop has no exit condition: it climbs from the object's own class and ends either by
        // returning the first declared field with that name, private ones included, or by
        // rethrowing once the class just below Object lacks it.
        for (Class<?> type = object.getClass(); ; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                if (type.getSuperclass() == Object.class) {
                    throw e;
                }
            }
        }
    }

    @Test
    public void routeButtonPlansATripChosenBySearch() {
        RoutePlanActivity plan = planExampleTrip();
        assertEquals("台州市中心医院", text(plan, R.id.route_start_text));
        assertEquals("台州学院椒江校区", text(plan, R.id.route_end_text));
        // The plan shows the requesting toast as soon as both points are set.
        assertEquals(plan.getString(R.string.requesting_route_plan), ShadowToast.getTextOfLatestToast());
        assertTrue(text(plan, R.id.route_plan_walk_time_text).matches("大约 \\d+分钟"));
        assertTrue(text(plan, R.id.route_plan_walk_distance_text).matches("约\\d+公里"));

        // The first transit result: child 0 holds its time and child 1 its row of legs.
        ViewGroup transit = (ViewGroup) ((ViewGroup) plan.findViewById(R.id.route_plan_transits_results)).getChildAt(0);
        assertTrue(((TextView) transit.getChildAt(0)).getText().toString().matches("\\d+分钟"));
        ViewGroup legs = (ViewGroup) transit.getChildAt(1);
        // Three legs, with the bus leg in the middle showing 101路 in the theme colour
        // GalbevioSettings gives a bus line of that name.
        assertEquals(3, legs.getChildCount());
        TextView bus = (TextView) legs.getChildAt(1);
        assertEquals("101路", bus.getText().toString());
        assertEquals(GalbevioSettings.getLineThemeColor(null, "101路", CarManager.BUS), ((ColorDrawable) bus.getBackground()).getColor());
    }

    @Test
    public void centrePopupFillsThePoints() {
        HomePageActivity home = HomeLauncher.launchHome();
        String address = ((TextView) home.findViewById(R.id.my_location_text)).getHint().toString();
        // Opened from the centre popup's route image, the plan starts at my location and ends at
        // the address shown as the home page's location hint.
        RoutePlanActivity plan = open(home, home.routeImage);
        assertEquals(plan.getString(R.string.my_location), text(plan, R.id.route_start_text));
        assertEquals(address, text(plan, R.id.route_end_text));
        assertEquals(plan.getString(R.string.requesting_route_plan), ShadowToast.getTextOfLatestToast());

        // The "from here" wrapper sends only a start point and the "to there" wrapper only an end
        // point, and both carry the same address.
        home.hereWrapper.performClick();
        Intent here = AppHarness.nextStarted(home);
        assertEquals(address, ((GalbevioPOI) here.getParcelableExtra("START_LOCATION_TAG")).getPointName());
        assertFalse(here.hasExtra("END_LOCATION_TAG"));
        home.thereWrapper.performClick();
        Intent there = AppHarness.nextStarted(home);
        assertEquals(address, ((GalbevioPOI) there.getParcelableExtra("END_LOCATION_TAG")).getPointName());
        assertFalse(there.hasExtra("START_LOCATION_TAG"));
    }

    @Test
    public void myLocationFillsTheFocusedFieldOrAsksToWaitForTheFix() {
        HomePageActivity home = HomeLauncher.launchHome();
        home.findViewById(R.id.request_route_image).performClick();
        Intent intent = AppHarness.nextStarted(home);
        RoutePlanActivity plan = AppHarness.start(RoutePlanActivity.class, intent);
        // The end field has focus, so my location fills the end while the start stays empty.
        plan.findViewById(R.id.route_end_text).requestFocus();
        plan.findViewById(R.id.pick_current_location).performClick();
        assertEquals(plan.getString(R.string.my_location), text(plan, R.id.route_end_text));
        assertEquals("", text(plan, R.id.route_start_text));

        // With LAST_LOCATION_TAG removed there is no location fix, so the button only shows the
        // wait toast and fills nothing.
        intent.removeExtra("LAST_LOCATION_TAG");
        RoutePlanActivity noFix = AppHarness.start(RoutePlanActivity.class, intent);
        noFix.findViewById(R.id.pick_current_location).performClick();
        assertEquals(noFix.getString(R.string.please_wait_the_locating_finish), ShadowToast.getTextOfLatestToast());
        assertEquals("", text(noFix, R.id.route_start_text));
    }

    /** Opens the picker from the plan's "pick on map" for the focused field; returns the picker. */
    private static LocationPickerActivity openPicker(RoutePlanActivity plan, int field, ShadowActivity.IntentForResult[] request) {
        // The picker is requested for a result. Because the method returns the picker, the request
        // goes back to the caller through the one-slot array, which the caller later uses to
        // deliver the result.
        plan.findViewById(field).requestFocus();
        plan.findViewById(R.id.pick_location_with_map).performClick();
        request[0] = shadowOf(plan).getNextStartedActivityForResult();
        assertEquals(LocationPickerActivity.class.getName(), request[0].intent.getComponent().getClassName());
        final LocationPickerActivity picker = AppHarness.start(LocationPickerActivity.class, request[0].intent);
        // Returns only once the address for the picker's centre has arrived.
        AppHarness.runUntil("the centre's address", () -> picker.addressText.length() > 0);
        return picker;
    }

    @Test
    public void pickerStartsAtThePointShowsTheCentresAddressAndReturnsIt() throws Exception {
        HomePageActivity home = HomeLauncher.launchHome();
        RoutePlanActivity plan = open(home, home.routeImage);
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        final LocationPickerActivity picker = openPicker(plan, R.id.route_end_text, request);
        // Picking for the end field uses the destination request code and the REQUEST_END_LOCATION
        // type.
        assertEquals(RoutePlanActivity.REQUEST_FOR_PICK_DEST_LOCATION, request[0].requestCode);
        assertEquals(LocationPickerActivity.REQUEST_LOCATION_TYPE.REQUEST_END_LOCATION,
                request[0].intent.getSerializableExtra(LocationPickerActivity.REQUEST_LOCATION_TYPE_TAG));
        GalbevioPOI end = plan.getIntent().getParcelableExtra(RoutePlanActivity.END_LOCATION_TAG);
        // The picker opens centred on the plan's current end point, to within 1e-6 degrees.
        assertEquals(end.getLocation().getLatitude(), picker.getCenterPointOfMap().latitude, 1e-6);
        assertEquals(end.getLocation().getLongitude(), picker.getCenterPointOfMap().longitude, 1e-6);
        assertEquals(text(plan, R.id.route_end_text), picker.addressText.getText().toString());

        final String before = picker.addressText.getText().toString();
        final MapView map = (MapView) picker.findViewById(R.id.bmapView);
        // A drag from (300,600) to (100,100) over 100 ms moves the map. The wait then requires an
        // address that differs from the one before, so a stale address can't pass.
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 600, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        AppHarness.runUntil("the new centre's address", () -> picker.addressText.length() > 0
                && !picker.addressText.getText().toString().equals(before));
        String address = picker.addressText.getText().toString();

        // Tapping the centre popup finishes with RESULT_OK and a GalbevioPOI named after the new
        // address and placed at the current centre.
        picker.centerPopup.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        GalbevioPOI point = result.getParcelableExtra(LocationPickerActivity.RESULT_LOCATION_TAG);
        assertEquals(address, point.getPointName());
        assertEquals(picker.getCenterPointOfMap().latitude, point.getLocation().getLatitude(), 1e-9);

        // receiveResult hands the picker's result to the plan as its activity result, and the end
        // field then shows the picked address.
        shadowOf(plan).receiveResult(request[0].intent, Activity.RESULT_OK, result);
        assertEquals(address, text(plan, R.id.route_end_text));
    }

    @Test
    public void swapExchangesThePointsAndClearEmptiesOne() {
        HomePageActivity home = HomeLauncher.launchHome();
        RoutePlanActivity plan = open(home, home.routeImage);
        String address = text(plan, R.id.route_end_text);
        // Swapping exchanges both texts: the start gets the address and the end gets my location.
        plan.findViewById(R.id.exchange_start_dest_layout).performClick();
        assertEquals(address, text(plan, R.id.route_start_text));
        assertEquals(plan.getString(R.string.my_location), text(plan, R.id.route_end_text));

        // Clearing the start empties only that field.
        plan.findViewById(R.id.start_text_clear).performClick();
        assertEquals("", text(plan, R.id.route_start_text));
        assertEquals(plan.getString(R.string.my_location), text(plan, R.id.route_end_text));
    }

    /** A point in another city (the picker's default centre is in Shanghai) gives the "not supported" toast. */
    @Test
    public void aPointInAnotherCityIsNotPlanned() {
        HomePageActivity home = HomeLauncher.launchHome();
        RoutePlanActivity plan = open(home, home.routeImage);
        // With the end cleared, the picker opens at its default centre, so the point it returns
        // lies in 上海市.
        plan.findViewById(R.id.end_text_clear).performClick();
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        LocationPickerActivity picker = openPicker(plan, R.id.route_end_text, request);
        picker.centerPopup.performClick();
        GalbevioPOI point = shadowOf(picker).getResultIntent().getParcelableExtra(LocationPickerActivity.RESULT_LOCATION_TAG);
        assertEquals("上海市", point.getCityName());

        shadowOf(plan).receiveResult(request[0].intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // A point outside the current city is not planned: the plan shows the toast and hides the
        // result layout.
        assertEquals(plan.getString(R.string.route_plan_outside_city_is_not_support_yet), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, plan.findViewById(R.id.route_plan_result_layout).getVisibility());
    }

    @Test
    public void walkingRouteDetailShowsTheRouteAndItsSteps() throws Exception {
        RoutePlanActivity plan = planExampleTrip();
        plan.findViewById(R.id.route_plan_walk_layout).performClick();
        Intent intent = AppHarness.nextStarted(plan);
        WalkingRouteDetailActivity detail = AppHarness.start(WalkingRouteDetailActivity.class, intent);
        // The 500 ms run gives the detail screen time to draw its overlays before they are read.
        AppHarness.run(500);
        MapView map = (MapView) detail.findViewById(R.id.bmapView);
        assertTrue(hasMarkerAt(map, HOSPITAL));
        assertTrue(hasMarkerAt(map, COLLEGE));
        assertTrue(text(detail, R.id.total_distance).matches("全程\\d+公里"));

        ListView steps = (ListView) detail.findViewById(R.id.parallax_list_view);
        // The route has one step, so the adapter holds one row after the header rows; that row is
        // built at the index equal to the header count.
        assertEquals(1 + steps.getHeaderViewsCount(), steps.getAdapter().getCount());
        View row = steps.getAdapter().getView(steps.getHeaderViewsCount(), null, steps);
        assertEquals(Direction.FORWARD, ((WalkingRouteDetailAdapter.ViewHolder) row.getTag()).direction);
        assertTrue(((TextView) row.findViewById(R.id.main_text)).getText().toString().matches("\\d+米"));
    }

    @Test
    public void transitRouteDetailDrawsTheLegs() throws Exception {
        RoutePlanActivity plan = planExampleTrip();
        ((ViewGroup) plan.findViewById(R.id.route_plan_transits_results)).getChildAt(0).performClick();
        Intent intent = AppHarness.nextStarted(plan);
        TransitRouteDetailActivity detail = AppHarness.start(TransitRouteDetailActivity.class, intent);
        AppHarness.run(500);
        MapView map = (MapView) detail.findViewById(R.id.bmapView);
        assertTrue(hasMarkerAt(map, HOSPITAL));
        assertTrue(hasMarkerAt(map, COLLEGE));
        TextOptions label = null;
        // Every TextOptions overlay overwrites label, so the last one drawn is the one checked,
        // and its text and fontColor are read by reflection.
        for (Overlay overlay : overlays(map)) {
            Object options = field(overlay, "options");
            if (options instanceof TextOptions) {
                label = (TextOptions) options;
            }
        }
        assertEquals("101路", field(label, "text"));
        assertEquals(GalbevioSettings.getLineThemeColor(null, "101路", CarManager.BUS), field(label, "fontColor"));
        assertTrue(text(detail, R.id.total_distance).matches("全程\\d+公里"));
    }

    /** A step's exit instruction decides its icon: 左转/左前 left, 右转/右前 right, else forward; "进入…" up to "-" is its detail. */
    @Test
    public void stepDirectionFollowsTheExitInstruction() {
        // Per step the parcel gets an int 1, the two trip points as a typed list, an int 0, and
        // then the exit text written three times. Each value is written in the order
        // WalkingRouteLine.CREATOR reads it back.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(600);
        parcel.writeInt(500);
        // 左前 gives LEFT, and the detail is taken from "进入" up to "-", giving 进入市府大道; 右转 gives
        // RIGHT; the last has no turn, so it is FORWARD. The main text is the distance, such as
        // 200米.
        String[] exits = {"左前方转弯进入市府大道-步行200米", "右转步行300米", "步行100米,到达终点"};
        parcel.writeInt(exits.length);
        for (String exit : exits) {
            parcel.writeInt(1);
            parcel.writeTypedList(Arrays.asList(HOSPITAL, COLLEGE));
            parcel.writeInt(0);
            parcel.writeString(exit);
            parcel.writeString(exit);
            parcel.writeString(exit);
        }
        // The parcel is rewound so the creator reads from the first value written.
        parcel.setDataPosition(0);
        WalkingRouteLine line = WalkingRouteLine.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        Intent intent = new Intent().putExtra(WalkingRouteDetailActivity.WALKING_ROUTE_RESULT_TAG, line);
        WalkingRouteDetailActivity detail = AppHarness.start(WalkingRouteDetailActivity.class, intent);
        ListView steps = (ListView) detail.findViewById(R.id.parallax_list_view);
        List<String> shown = new ArrayList<>();
        for (int i = steps.getHeaderViewsCount(); i < steps.getAdapter().getCount(); i++) {
            View row = steps.getAdapter().getView(i, null, steps);
            shown.add(((WalkingRouteDetailAdapter.ViewHolder) row.getTag()).direction + " "
                    + ((TextView) row.findViewById(R.id.main_text)).getText() + " "
                    + ((TextView) row.findViewById(R.id.detail_text)).getText());
        }
        assertEquals(Arrays.asList("LEFT 200米 进入市府大道", "RIGHT 300米 ", "FORWARD 100米 "), shown);
    }

    /** A walking search that fails after a found one shows no walking time and opens no route. */
    @Test
    public void aFailedWalkingSearchLeavesNoEarlierWalk() throws Exception {
        RoutePlanActivity plan = planExampleTrip();
        // The plan's private RoutePlanManager and its walking RoutePlanSearch are reached by
        // reflection. An option with no start or end is then sent, which makes the walking search
        // fail after the earlier one succeeded.
        RoutePlanManager manager = (RoutePlanManager) field(plan, "routePlanManager");
        ((RoutePlanSearch) field(manager, "mRoutePlanSearchWalking")).walkingSearch(new WalkingRoutePlanOption());
        AppHarness.run(300);
        // After the failure the walk time is empty and tapping the walk layout starts no screen,
        // so no earlier walking route is left to open.
        assertEquals("", text(plan, R.id.route_plan_walk_time_text));
        plan.findViewById(R.id.route_plan_walk_layout).performClick();
        assertNull(shadowOf(plan).getNextStartedActivity());
    }

    @Test
    public void walkingRouteDetailShowsAShortRoutesKilometreAndPutsTheMapBackAtTheListsTop() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(600);
        parcel.writeInt(500);
        // Twenty steps make the list long enough to scroll.
        parcel.writeInt(20);
        for (int i = 0; i < 20; i++) {
            parcel.writeInt(1);
            parcel.writeTypedList(Arrays.asList(HOSPITAL, COLLEGE));
            parcel.writeInt(0);
            for (int j = 0; j < 3; j++) {
                parcel.writeString("步行30米");
            }
        }
        parcel.setDataPosition(0);
        WalkingRouteLine line = WalkingRouteLine.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        WalkingRouteDetailActivity detail = AppHarness.start(WalkingRouteDetailActivity.class,
                new Intent().putExtra(WalkingRouteDetailActivity.WALKING_ROUTE_RESULT_TAG, line));
        AppHarness.run(500);
        // rounded up, as the route plan shows it ("约1公里")
        assertEquals("全程1公里", text(detail, R.id.total_distance));

        ListView steps = (ListView) detail.findViewById(R.id.parallax_list_view);
        View map = detail.findViewById(R.id.bmapView);
        // The map follows the list at half the scroll: 300 px down moves it to -150. Scrolling
        // back returns the map and the relocate icon to 0.
        steps.scrollListBy(300);
        AppHarness.run(100);
        assertEquals(-150f, map.getTranslationY(), 0.5f);
        steps.scrollListBy(-300);
        AppHarness.run(100);
        assertEquals(0f, map.getTranslationY(), 0f);
        assertEquals(0f, detail.findViewById(R.id.relocate_iv).getTranslationY(), 0f);
    }
}
