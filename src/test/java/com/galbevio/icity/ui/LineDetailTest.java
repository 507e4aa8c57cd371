/*
 * Robolectric tests that drive the line detail screen as a user would: they launch the home page,
 * open a line from a row, a search result or a hand-built intent, and then check the station list,
 * the header pages, the map overlays and popups, the real-time buses and the arriving reminder.
 * The static helpers find views and wait for asynchronous work through AppHarness. open() must run
 * before any station or map check, because it waits until the stations have loaded. buses()
 * similarly waits until the bus markers have been drawn. The tests share two things: the
 * "icity.location" system property, which sets the fix the app sees, and the
 * BusArrivingReminderManager singleton, whose reminders the reminder tests clear before they
 * start.
 */
package com.galbevio.icity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.galbevio.icity.AppHarness;
import com.galbevio.icity.R;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusArrivingReminderManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The line detail screen: opened from the home page and its search, its map, list, buses and reminder. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LineDetailTest {

    /**
     * The reminder tests override the location fix through this system property, and every test
     * runs in the same JVM, so the property is cleared after each one to keep one test's fix out
     * of the next.
     */
    @After
    public void tearDown() {
        System.clearProperty("icity.location");
    }

    /**
     * Gathers every text in the view's subtree into a new list, so that tests can check what a
     * page shows without depending on its layout.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        AppHarness.texts(view, out);
        return out;
    }

    /** The home row whose first line has the name, scrolled into view (rows re-sort as arrivals come). */
    static View row(HomePageActivity home, String name) {
        // A one-element array lets the polling lambda hand the row back, because a lambda can only
        // capture effectively final locals.
        View[] found = new View[1];
        // Each poll scrolls the list to the adapter position whose first line has the name, then
        // searches the children on screen. Rows re-sort as arrivals come, so both steps are
        // repeated until a row on screen matches. The header count is added because ListView
        // positions include header views.
        AppHarness.runUntil("the row of " + name, () -> {
            ListView list = home.mLineListView;
            for (int i = 0; i < home.mAdapter.getCount(); i++) {
                Object first = ((List<?>) home.mAdapter.getItem(i)).get(0);
                if (first instanceof ConnectingLine && name.equals(((ConnectingLine) first).getName())) {
                    list.setSelection(i + list.getHeaderViewsCount());
                }
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                Object tag = list.getChildAt(i).getTag();
                // Rows with empty data are skipped, so that get(0) cannot throw on a row without
                // lines.
                if (tag instanceof LineListAdapter.ViewHolder && ((LineListAdapter.ViewHolder) tag).data.size() > 0
                        && name.equals(((LineListAdapter.ViewHolder) tag).data.get(0).getName())) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Starts the detail screen of the intent and waits for its stations. */
    static LineDetailActivity open(Intent intent) {
        // The detail screen loads its stations asynchronously. After the adapter holds more than
        // one item, another 500 ms is run so that work queued behind the stations, such as the map
        // drawing, can finish before the test looks.
        LineDetailActivity detail = AppHarness.start(LineDetailActivity.class, intent);
        AppHarness.runUntil("the line's stations", () -> detail.mListView.getAdapter().getCount() > 1);
        AppHarness.run(500);
        return detail;
    }

    /** From the app's start: the detail screen of the home row's line, opened by the row's detail button. */
    static LineDetailActivity openFromRow(HomePageActivity home, String name) {
        // The detail button starts the screen through home, so the started intent is taken from
        // home and opened with the same wait as open().
        row(home, name).findViewById(R.id.route_detail_button).performClick();
        return open(AppHarness.nextStarted(home));
    }

    /** The names of the stations in the list, in order. */
    static List<String> stations(LineDetailActivity detail) {
        // The adapter positions include the list's header views, so each index is shifted by the
        // header count. For example, with one header and five stations the count is 6: the loop
        // runs i from 0 to 4 and reads positions 1 to 5.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < detail.mListView.getAdapter().getCount() - detail.mListView.getHeaderViewsCount(); i++) {
            names.add(((BusLineInfo.Station) detail.mListView.getAdapter().getItem(i + detail.mListView.getHeaderViewsCount())).stop_name);
        }
        return names;
    }

    /** The text of the popup shown on the map, or "" when none shows. */
    static String popup(LineDetailActivity detail) {
        // The popup is looked up inside the map view by id; when it is absent, findViewById gives
        // null and the helper returns "".
        TextView text = detail.mMapView.findViewById(R.id.popup_text);
        return text == null ? "" : text.getText().toString();
    }

    /**
     * Turns a coordinate into a touch point in the map view by linear interpolation within the
     * bounds shown now. x grows from the west edge. y is inverted because latitude grows
     * northwards while y grows downwards. A point midway between the south-west and north-east
     * corners lands at (width/2, height/2).
     */
    static void tap(LineDetailActivity detail, LatLng point) {
        LatLngBounds b = detail.mBaiduMap.getMapStatus().bound;
        float x = (float) ((point.longitude - b.southwest.longitude) / (b.northeast.longitude - b.southwest.longitude) * detail.mMapView.getWidth());
        float y = (float) ((b.northeast.latitude - point.latitude) / (b.northeast.latitude - b.southwest.latitude) * detail.mMapView.getHeight());
        // Down and up share the same down time and are 50 ms apart, so the map reads them as a
        // tap. The 300 ms run lets the click handler show its popup.
        long t = SystemClock.uptimeMillis();
        detail.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        detail.mMapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHarness.run(300);
    }

    /**
     * The tolerance of 1e-6 degrees absorbs floating-point drift in the map's target after an
     * animated move.
     */
    static void assertCentredOn(LineDetailActivity detail, LatLng point) {
        LatLng target = detail.mBaiduMap.getMapStatus().target;
        assertEquals(point.latitude, target.latitude, 1e-6);
        assertEquals(point.longitude, target.longitude, 1e-6);
    }

    static List<RealTimeBus> buses(LineDetailActivity detail) {
        // Waits until at least one bus marker has been drawn, then returns the buses of the line
        // on the current page, so the returned list matches the markers that show.
        AppHarness.runUntil("the real-time buses", () -> !detail.mRealTimeBusOverlayManager.mOverlayList.isEmpty());
        return detail.mLines.get(detail.viewPager.getCurrentItem()).getRealTimeBuses();
    }

    static RealTimeBus busWithPlate(List<RealTimeBus> buses, String plate) {
        for (RealTimeBus bus : buses) {
            if (plate.equals(bus.getPlate())) {
                return bus;
            }
        }
        // Failing with the plate names the missing bus in the test report, instead of giving a
        // null that would fail later.
        throw new AssertionError("no bus " + plate);
    }

    static Marker markerOf(LineDetailActivity detail, RealTimeBus bus) {
        // A marker is matched to its bus by exact position equality. Every overlay is cast to
        // Marker, so a non-Marker in this list would throw ClassCastException.
        for (Overlay overlay : detail.mRealTimeBusOverlayManager.mOverlayList) {
            LatLng at = ((Marker) overlay).getPosition();
            if (at.latitude == bus.getLocation().toLatLng().latitude && at.longitude == bus.getLocation().toLatLng().longitude) {
                return (Marker) overlay;
            }
        }
        throw new AssertionError("no marker for " + bus.getPlate());
    }

    /** The station row of the list at the station's position, scrolled into view. */
    static View stationRow(LineDetailActivity detail, int station) {
        ListView list = detail.mListView;
        // setSelection scrolls the station's position, including headers, to the top, and the run
        // lets the list lay out. The child index is then that position minus the first visible
        // one. For example, station 3 with one header is position 4, and if position 4 is first
        // visible the child is at index 0.
        list.setSelection(station + list.getHeaderViewsCount());
        AppHarness.run(300);
        return list.getChildAt(station + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    @Test
    public void theRowsDetailButtonOpensItsLinesAndBackTurnsTheRowToTheShownPage() {
        HomePageActivity home = HomeLauncher.launchHome();
        row(home, "101路").findViewById(R.id.route_detail_button).performClick();
        Intent started = AppHarness.nextStarted(home);
        LineDetailActivity detail = open(started);
        assertEquals("101路", detail.mLines.get(0).getName());
        assertEquals(0, detail.viewPager.getCurrentItem());

        // Moves to the second page and lets it settle, so the selection is recorded before back()
        // builds the result.
        detail.viewPager.setCurrentItem(1);
        AppHarness.run(1000);
        detail.back();
        Intent result = shadowOf(detail).getResultIntent();
        assertEquals(1, result.getIntExtra(LineDetailActivity.DETAIL_VIEW_PAGE_SELECTION_TAG, -1));
        assertEquals("101路", ((ConnectingLine) result.getSerializableExtra(LineDetailActivity.DETAIL_LINE_TAG)).getName());
        // Robolectric does not pass results between activities by itself, so the result is handed
        // to home as an activity result here.
        shadowOf(home).receiveResult(started, Activity.RESULT_OK, result);
        AppHarness.run(1000);

        LineListAdapter.ViewHolder holder = (LineListAdapter.ViewHolder) row(home, "101路").getTag();
        assertEquals(1, holder.vp.getCurrentItem());
    }

    @Test
    public void aMetroStationSearchResultOpensItsLines() {
        HomePageActivity home = HomeLauncher.launchHome();
        // A metro station result starts the screen with the LINES_TAG extra, while a line result
        // uses POI_LINES_TAG.
        Intent started = searchAndTap(home, "市民广场", "轨交站点");
        assertTrue(started.hasExtra(LineDetailActivity.LINES_TAG));
        LineDetailActivity detail = open(started);

        assertEquals("S1线", detail.mLines.get(0).getName());
        assertTrue(texts(detail.viewPager).toString(), texts(detail.viewPager).contains("S1线"));
        assertTrue(stations(detail).toString(), stations(detail).contains("市民广场"));
    }

    @Test
    public void aLineSearchResultOpensTheLineWithOnePagePerDirection() {
        HomePageActivity home = HomeLauncher.launchHome();
        Intent started = searchAndTap(home, "102", "公交线路");
        assertTrue(started.hasExtra(LineDetailActivity.POI_LINES_TAG));
        LineDetailActivity detail = open(started);

        // The searched line's direction is unknown: the server's two directions become two pages.
        assertEquals(2, detail.mLines.size());
        assertEquals(2, detail.viewPager.getAdapter().getCount());
        assertEquals("东海大道", detail.mLines.get(0).getTerminal());
        assertEquals("市民广场", detail.mLines.get(1).getTerminal());
        assertTrue(texts(detail.viewPager).toString(), texts(detail.viewPager).containsAll(java.util.Arrays.asList("东海大道", "市民广场")));
        // The first page runs towards 东海大道, so its stations are listed from 市民广场 to 东海大道.
        assertEquals("[市民广场, 市政府, 东海大道]", stations(detail).toString());
        // Without a current station no station is picked and the map shows the whole line.
        assertEquals("", popup(detail));
        // The visible bounds must contain both points, which shows the map was fitted to the line
        // rather than centred on one station.
        LatLngBounds shown = detail.mBaiduMap.getMapStatus().bound;
        assertTrue(shown.contains(new LatLng(28.654, 121.418)) && shown.contains(new LatLng(28.659, 121.425)));
        detail.viewPager.setCurrentItem(1);
        // Changing the page reloads the station list asynchronously, so the test polls until the
        // reversed order shows.
        AppHarness.runUntil("the other direction", () -> "东海大道".equals(stations(detail).get(0)));
        assertEquals("[东海大道, 市政府, 市民广场]", stations(detail).toString());
    }

    /** Types the keyword in the home page's search box and taps the first result of the section. */
    static Intent searchAndTap(HomePageActivity home, String keyword, String section) {
        // The click and the text change drive the home page's search. Results come asynchronously,
        // so the helper polls until a row of the wanted section is on screen.
        home.findViewById(R.id.my_location_text).performClick();
        ((TextView) home.findViewById(R.id.my_location_text)).setText(keyword);
        ListView results = home.mPoiSearchResultList;
        AppHarness.runUntil("a result in " + section, () -> resultRow(results, section) != null);
        resultRow(results, section).performClick();
        return AppHarness.nextStarted(home);
    }

    static View resultRow(ListView results, String section) {
        // Only the children on screen are searched, so a result scrolled out of view gives null.
        // Rows whose holder has no poiResult are skipped.
        for (int i = 0; i < results.getChildCount(); i++) {
            Object tag = results.getChildAt(i).getTag();
            if (tag instanceof POIListAdapter.ViewHolder && ((POIListAdapter.ViewHolder) tag).poiResult != null
                    && section.equals(((POIListAdapter.ViewHolder) tag).poiResult.getSectionName())) {
                return results.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void theHeaderShowsOnePagePerLineInItsThemeColour() {
        LineDetailActivity detail = openFromRow(HomeLauncher.launchHome(), "101路");

        assertEquals(4, detail.viewPager.getAdapter().getCount());
        // getChildAt(0) is taken as the first page; right after opening, the pager shows item 0.
        List<String> header = texts(detail.viewPager.getChildAt(0));
        assertTrue(header.toString(), header.containsAll(java.util.Arrays.asList("101路", "客运中心", "00:00", "23:59")));
        // The colour comes from the settings for the first line; both the toolbar and the header
        // page must paint exactly that colour.
        int theme = GalbevioSettings.getLineThemeColor(detail.mLines.get(0));
        assertEquals(theme, ((ColorDrawable) detail.findViewById(R.id.my_awesome_toolbar).getBackground()).getColor());
        assertEquals(theme, ((ColorDrawable) detail.viewPager.getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void theServersStationsAndRouteShowOnTheMapAndTheListGoesToTheCurrentStation() {
        LineDetailActivity detail = openFromRow(HomeLauncher.launchHome(), "101路");

        assertEquals("[开发大道, 市民广场, 市政府, 东海大道, 客运中心]", stations(detail).toString());
        // 5 station dots, the route, start, end and current-station markers.
        assertEquals(9, detail.mBusLineOverlayManager.mOverlayList.size());
        // The current station 市政府 is picked: its popup shows, the map centres on it and its row is bold.
        AppHarness.runUntil("the current station's popup", () -> popup(detail).equals("市政府"));
        assertCentredOn(detail, new LatLng(28.6565, 121.421));
        // Index 2 is 市政府 in the station order asserted above.
        TextView name = stationRow(detail, 2).findViewById(R.id.station_name_tv);
        assertTrue(name.getPaint().isFakeBoldText());
    }

    @Test
    public void busesShowOnTheMapAndInTheListAndATappedBusShowsItsPlateStopsAndMinutes() {
        LineDetailActivity detail = openFromRow(HomeLauncher.launchHome(), "101路");
        List<RealTimeBus> buses = buses(detail);
        assertEquals(2, detail.mRealTimeBusOverlayManager.mOverlayList.size());
        // 浙J-10101 is 2 stops before 市政府: the first row shows the bus icon.
        assertEquals(View.VISIBLE, stationRow(detail, 0).findViewById(R.id.real_time_icon).getVisibility());
        assertEquals(View.GONE, stationRow(detail, 1).findViewById(R.id.real_time_icon).getVisibility());

        // Redrawn every schedule_interval_in_detail seconds.
        Overlay first = detail.mRealTimeBusOverlayManager.mOverlayList.get(0);
        // A redraw replaces the overlay objects, so waiting until the first marker object has left
        // the list proves a refresh took place, and that it was more than a change in place.
        AppHarness.runUntil("the buses' refresh", () -> !detail.mRealTimeBusOverlayManager.mOverlayList.contains(first));

        // The buses are read again after the refresh, so the bus position matches the markers
        // drawn now.
        RealTimeBus bus = busWithPlate(buses(detail), "浙J-10101");
        tap(detail, markerOf(detail, bus).getPosition());
        // The expected popup is built from the bus's own fields, so the check holds whatever stop
        // count and minutes the server sends.
        assertEquals("车牌[" + bus.getPlate() + "]\n距离[市政府][" + bus.getStopdis() + "]站,预计[" + bus.getDisplayTime() + "]分钟", popup(detail));
        assertCentredOn(detail, bus.getLocation().toLatLng());
    }

    @Test
    public void switchingThePageRedrawsThatLineAndATappedStationShowsAndCentres() {
        LineDetailActivity detail = openFromRow(HomeLauncher.launchHome(), "101路");
        // The first station dot is kept so that its later absence proves the page switch redrew
        // the line, rather than leaving the old overlays.
        Overlay firstDot = detail.mBusLineOverlayManager.mOverlayList.get(0);

        detail.viewPager.setCurrentItem(1);
        AppHarness.runUntil("the other direction", () -> "客运中心".equals(stations(detail).get(0)));
        assertEquals("[客运中心, 东海大道, 市政府, 市民广场, 开发大道]", stations(detail).toString());
        assertFalse(detail.mBusLineOverlayManager.mOverlayList.contains(firstDot));
        assertEquals(new LatLng(28.6618, 121.4303).latitude, ((Marker) detail.mBusLineOverlayManager.mOverlayList.get(0)).getPosition().latitude, 1e-6);

        // A station row: its popup and the map on it.
        ListView list = detail.mListView;
        // performItemClick needs the list position, which includes the headers, and the row view.
        list.performItemClick(stationRow(detail, 1), 1 + list.getHeaderViewsCount(), 0);
        AppHarness.run(300);
        assertEquals("东海大道", popup(detail));
        assertCentredOn(detail, new LatLng(28.6588, 121.4253));

        // A station marker on the map: the same, and its row turns bold.
        LatLng kaifa = ((Marker) detail.mBusLineOverlayManager.mOverlayList.get(4)).getPosition();
        tap(detail, kaifa);
        assertEquals("开发大道", popup(detail));
        assertCentredOn(detail, kaifa);
        TextView name = stationRow(detail, 4).findViewById(R.id.station_name_tv);
        assertTrue(name.getPaint().isFakeBoldText());
    }

    @Test
    public void theArrivingToggleWatchesTheStationAndAlertsWithin500Metres() {
        LineDetailActivity detail = openFromRow(HomeLauncher.launchHome(), "101路");
        // The reminder manager is a singleton shared by every test, so all reminders are removed
        // before this test adds its own.
        BusArrivingReminderManager reminders = BusArrivingReminderManager.getInstance();
        BusLineInfo.Station donghai = (BusLineInfo.Station) detail.mListView.getAdapter().getItem(3 + detail.mListView.getHeaderViewsCount());
        reminders.removeAllReminders();
        // Starts from a fix away from the station, so the reminder must stay silent at first.
        System.setProperty("icity.location", "28.645,121.40");

        stationRow(detail, 3).findViewById(R.id.reminder_toggle).performClick();
        assertTrue(reminders.isUnderReminding(detail.mLines.get(0), donghai));
        // The toggle shows it is on by having a colour filter other than GRAY, which is compared
        // by equals.
        assertFalse(GRAY.equals(((ImageView) stationRow(detail, 3).findViewById(R.id.reminder_toggle)).getColorFilter()));
        // Six seconds at the far fix must post no notification.
        AppHarness.run(6000);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // Moving the fix close to 东海大道 must bring the dialog, which is polled for because the
        // location check runs on its own schedule.
        System.setProperty("icity.location", "28.6575,121.4245");
        AppHarness.runUntil("the arriving dialog", () -> ShadowDialog.getLatestDialog() instanceof BusArrivingReminderDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The expected message is formatted from the app's string resource with the station name,
        // so it follows any translation of that string.
        assertEquals(detail.getString(R.string.bus_arriving_notification, "东海大道"),
                ((TextView) dialog.findViewById(R.id.message_text)).getText().toString());
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        // After the alert fires, the reminder is dropped and the toggle returns to GRAY.
        assertFalse(reminders.isUnderReminding(detail.mLines.get(0), donghai));
        assertEquals(GRAY, ((ImageView) stationRow(detail, 3).findViewById(R.id.reminder_toggle)).getColorFilter());
    }

    /** The switched-off look of a reminder toggle. */
    static final PorterDuffColorFilter GRAY = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);

    @Test
    public void anArrivingToggleSwitchedOffDoesNotAlert() {
        LineDetailActivity detail = openFromRow(HomeLauncher.launchHome(), "101路");
        BusArrivingReminderManager reminders = BusArrivingReminderManager.getInstance();
        BusLineInfo.Station donghai = (BusLineInfo.Station) detail.mListView.getAdapter().getItem(3 + detail.mListView.getHeaderViewsCount());
        reminders.removeAllReminders();

        // Two clicks turn the reminder on and then off again, which should leave no reminder for
        // the station.
        stationRow(detail, 3).findViewById(R.id.reminder_toggle).performClick();
        stationRow(detail, 3).findViewById(R.id.reminder_toggle).performClick();
        assertFalse(reminders.isUnderReminding(detail.mLines.get(0), donghai));

        System.setProperty("icity.location", "28.6575,121.4245");
        // Eleven seconds pass at the fix close to the station; with the reminder gone, neither a
        // dialog nor a notification may appear.
        AppHarness.run(11000);
        assertFalse(ShadowDialog.getLatestDialog() instanceof BusArrivingReminderDialog);
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
    }

    @Test
    public void aBusWithoutLocationLeavesTheTappedMarkerNamingItsOwnBus() {
        LineDetailActivity detail = openFromRow(HomeLauncher.launchHome(), "101路");
        // A RealTimeBus with no fields, and so no location, is put first, and the markers are
        // redrawn by hand from this list. Tapping 浙J-10101 must still name that bus, so a bus
        // skipped for lacking a location must not shift the other markers onto the wrong buses.
        List<RealTimeBus> buses = new ArrayList<>(buses(detail));
        buses.add(0, new RealTimeBus());
        detail.mRealTimeBusOverlayManager.clearOverlays();
        detail.mRealTimeBusOverlayManager.drawOverlays(buses, detail.mLines.get(0).getBusLineInfo(), detail.mLines.get(0));

        RealTimeBus bus = busWithPlate(buses, "浙J-10101");
        tap(detail, markerOf(detail, bus).getPosition());
        assertTrue(popup(detail), popup(detail).startsWith("车牌[浙J-10101]"));
    }

    /** A line the server does not know, of the city, from the departure to the terminal. */
    static Intent unknownLine(HomePageActivity home, String departure, String terminal) {
        // Builds a single line with its id, direction, ends and a station index of 3, wrapped in a
        // SelectableList with item 0 selected. This is the same extras shape the screen gets from
        // a row.
        ConnectingLine line = new ConnectingLine();
        line.setId(3319999);
        line.setName("101路");
        line.setDirection(0);
        line.setDeparture(departure);
        line.setTerminal(terminal);
        line.setStation_index(3);
        SelectableList<ConnectingLine> lines = new SelectableList<>();
        lines.add(line);
        return new Intent(home, LineDetailActivity.class).putExtra(LineDetailActivity.LINES_TAG, lines)
                .putExtra(LineDetailActivity.SELECTION_TAG, 0);
    }

    @Test
    public void whenTheServerErrsTheBaiduSearchGivesTheLine() {
        LineDetailActivity detail = open(unknownLine(HomeLauncher.launchHome(), "中心医院", "台州学院"));

        assertEquals("[中心医院, 市府大道西, 市政府, 图书馆, 万达广场, 台州学院]", stations(detail).toString());
        // 6 station dots, the route, start, end and current-station markers.
        assertEquals(10, detail.mBusLineOverlayManager.mOverlayList.size());
        // Stations before the current 市政府 are passed; after it they offer the arriving toggle.
        assertEquals(View.GONE, stationRow(detail, 1).findViewById(R.id.reminder_toggle).getVisibility());
        assertEquals(View.VISIBLE, stationRow(detail, 3).findViewById(R.id.reminder_toggle).getVisibility());
    }

    @Test
    public void theBaiduFallbackPicksTheResultGoingFromTheDepartureToTheTerminal() {
        // Swapping the departure and the terminal must reverse the station list. This shows that
        // the fallback chooses its result by the direction from departure to terminal.
        LineDetailActivity detail = open(unknownLine(HomeLauncher.launchHome(), "台州学院", "中心医院"));

        assertEquals("[台州学院, 万达广场, 图书馆, 市政府, 市府大道西, 中心医院]", stations(detail).toString());
    }

    static NotificationManager notifications() {
        // The app's NotificationManager; its shadow records every notification posted, which the
        // reminder tests count.
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The header page at the pager's current item. */
    static List<String> header(LineDetailActivity detail) {
        // ViewPager keeps its children in no page order. Each page is laid out at its index times
        // the pager's width, so the shown page is the child at that left edge. For example, with
        // item 1 and a width of 1080, the page is the child at left 1080.
        for (int i = 0; i < detail.viewPager.getChildCount(); i++) {
            View page = detail.viewPager.getChildAt(i);
            if (page.getLeft() == detail.viewPager.getCurrentItem() * detail.viewPager.getWidth()) {
                return texts(page);
            }
        }
        throw new AssertionError("no header page in view");
    }

    @Test
    public void theHeaderFollowsTheLinesReorderedAndNotified() {
        LineDetailActivity detail = openFromRow(HomeLauncher.launchHome(), "101路");
        assertTrue(header(detail).contains("客运中心"));
        // Swaps the first two lines in place and notifies the adapter; the page shown must then
        // render the line now at index 0.
        java.util.Collections.swap(detail.mLines, 0, 1);
        detail.mLineInfoAdapter.notifyDataSetChanged();
        AppHarness.run(300);
        assertEquals("开发大道", detail.mLines.get(0).getTerminal());
        assertTrue(header(detail).toString(), header(detail).contains("开发大道"));
    }

    @Test
    public void theRecreatedDetailScreenShowsItsLineAndLeavesOneStationReceiver() {
        HomePageActivity home = HomeLauncher.launchHome();
        row(home, "101路").findViewById(R.id.route_detail_button).performClick();
        ActivityController<LineDetailActivity> screen = Robolectric.buildActivity(LineDetailActivity.class, AppHarness.nextStarted(home)).setup();
        // Recreating destroys the first activity and builds a new one from the same intent. The
        // new one must show the line again and must not leave the old instance's receiver
        // registered.
        screen.recreate();
        LineDetailActivity detail = screen.get();
        AppHarness.runUntil("the line's stations", () -> detail.mListView.getAdapter().getCount() > 1);
        assertTrue(header(detail).toString(), header(detail).containsAll(java.util.Arrays.asList("101路", "客运中心")));
        Intent refresh = new Intent(LineStationAdapter.REFRESH_STATION_UI_ACTION);
        // Exactly one receiver for the refresh action means the old screen unregistered its own
        // before the new one registered.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).size());
    }

    /** A reminder set for another station replaces the first; one set before its screen closed still alerts, with no dialog on the closed screen. */
    @Test
    public void aNewArrivingReminderReplacesTheFirstAndAlertsAfterItsScreenClosed() {
        LineDetailActivity detail = openFromRow(HomeLauncher.launchHome(), "101路");
        BusArrivingReminderManager reminders = BusArrivingReminderManager.getInstance();
        ConnectingLine line = detail.mLines.get(0);
        BusLineInfo.Station shizhengfu = (BusLineInfo.Station) detail.mListView.getAdapter().getItem(2 + detail.mListView.getHeaderViewsCount());
        BusLineInfo.Station donghai = (BusLineInfo.Station) detail.mListView.getAdapter().getItem(3 + detail.mListView.getHeaderViewsCount());
        System.setProperty("icity.location", "28.645,121.40");
        // Adding a reminder for another station of the same line replaces the first, so only 东海大道
        // stays watched.
        reminders.addBusArrivingReminder(line, shizhengfu, detail);
        reminders.addBusArrivingReminder(line, donghai, detail);
        assertFalse(reminders.isUnderReminding(line, shizhengfu));
        assertTrue(reminders.isUnderReminding(line, donghai));

        // back() finishes the screen, but the reminder lives in the singleton and still fires. It
        // alerts by notification alone, because no screen is left to hold a dialog.
        detail.back();
        assertTrue(detail.isFinishing());
        System.setProperty("icity.location", "28.6575,121.4245");
        AppHarness.runUntil("the arriving notification", () -> !shadowOf(notifications()).getAllNotifications().isEmpty());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BusArrivingReminderDialog);
        assertFalse(reminders.isUnderReminding(line, donghai));
    }

    @Test
    public void aPageLeftBeforeItsLineArrivedDoesNotDrawThatLineOnThePageShown() throws Exception {
        Intent intent = unknownLine(HomeLauncher.launchHome(), "中心医院", "台州学院");
        // Adds a copy of the unknown line with a known id as a second page, so one page loads from
        // the server and the other through the fallback.
        SelectableList<ConnectingLine> lines = (SelectableList<ConnectingLine>) intent.getSerializableExtra(LineDetailActivity.LINES_TAG);
        ConnectingLine known = ConnectingLine.from(lines.get(0));
        known.setId(3310101);
        lines.add(known);
        LineDetailActivity detail = open(intent.putExtra(LineDetailActivity.LINES_TAG, lines));
        detail.viewPager.setCurrentItem(1, false);
        // The load runs off the main thread, so the test waits in wall-clock time, up to ten
        // seconds, until page 1's line info is set, while its drawing is still queued on the main
        // looper.
        for (long end = System.currentTimeMillis() + 10000; detail.mLines.get(1).getBusLineInfo() == null
                && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        // 101路 has come from the server; back on the line the server does not know before the main thread takes it
        detail.viewPager.setCurrentItem(0, false);
        // The main looper is stepped one task at a time, and each step is checked. No queued task
        // for page 1 may replace page 0's stations in between.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            assertEquals("中心医院", stations(detail).get(0));
        }
        AppHarness.run(1000);
        assertEquals("[中心医院, 市府大道西, 市政府, 图书馆, 万达广场, 台州学院]", stations(detail).toString());
    }

    @Test
    public void aScreenOpenedWithoutLinesClosesOnBack() {
        // Opened with no extras at all; back must still finish the screen and report RESULT_OK.
        AppHarness.startServer();
        LineDetailActivity detail = AppHarness.start(LineDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LineDetailActivity.class));
        detail.back();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }
}
