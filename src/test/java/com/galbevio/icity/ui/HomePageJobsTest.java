/*
 * Drives the home page on the Robolectric host from the splash onward, against the local server.
 * Most tests start through launch, which waits for the rows around the location fix. They then act
 * through views, clicks, permission callbacks and shadow APIs, polling with AppHarness.runUntil.
 * Rows are read through the adapter, where each item is a list of pages and its first page names
 * the row. Tests that change ICityConfigManager reload the stored config in a finally block, so
 * later tests start from the config as loaded.
 */
package com.galbevio.icity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.AppHarness;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.BuildConfig;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.ICityConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The home page's jobs from the app's start (splash, registration, location, map moves, nearby lines,
 * real-time arrivals, sidebar, city switch, back key, first run), then the row rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomePageJobsTest {

    /** The fix the location stand-in gives by default. */
    private static final LatLng FIX = new LatLng(28.6559, 121.4206);

    @Test
    public void splashShowsTheLaunchImageThenOpensTheHomePageAfterTheLocationRequestIsRefused() throws Exception {
        AppHarness.startServer();
        // A 4×4 PNG in the cache directory serves as the launch image.
        File image = new File(BootstrapApplication.getInstance().getCacheDir(), "launch.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The display window spans the present, so the splash is allowed to show the image.
        GalbevioSettings.setLaunchImage(image.getPath(), "2000-01-01 00:00:00", "2099-12-31 23:59:59");
        SplashActivity splash = AppHarness.start(SplashActivity.class, null);
        ShadowActivity shadow = shadowOf(splash);
        // A BitmapDrawable in the view means the file was decoded and set.
        AppHarness.runUntil("the launch image", () -> splash.splashImage.getDrawable() instanceof BitmapDrawable);
        AppHarness.runUntil("the location request", () -> shadow.getLastRequestedPermission() != null);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // so far only the system's permission dialog is started
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadow.getNextStartedActivity().getAction());

        // Calls the callback the system dialog would reach, with the recorded request code and a
        // refusal. The splash must still hand on to the home page and finish.
        splash.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        Intent next = AppHarness.nextStarted(splash);
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void homePageRegistersTheDevice() {
        HomePageActivity home = launch();
        // Registration happens in the background, so the server's record for the device id is
        // polled until it exists.
        AppHarness.runUntil("the registration", () -> LocalServer.device(home.getIdentification()) != null);
        Map<String, String> device = LocalServer.device(home.getIdentification());
        assertEquals(Build.MODEL, device.get("device_name"));
        assertEquals(BuildConfig.VERSION_NAME, device.get("version"));
    }

    @Test
    public void firstFixCentresTheMapAndRelocateReturnsToIt() {
        HomePageActivity home = launch();
        // The first fix centres the map within 1e-5 degrees on each axis.
        assertNear(FIX, home.getCenterPointOfMap());

        // Moves the map away so the relocate button has something to undo.
        home.centerLocation(new LatLng(28.648, 121.4035));
        AppHarness.run(500);
        home.relocateImage.performClick();
        AppHarness.runUntil("the map back on the fix", () -> near(FIX, home.getCenterPointOfMap()));
    }

    @Test
    public void movingTheMapFillsTheAddressAndTakesTheCityFound() {
        HomePageActivity home = launch();
        // The hint holds the address resolved for the fix.
        assertEquals("椒江区市府大道1号", home.myLocationText.getHint().toString());
        assertEquals("台州市", home.sidebarCurrentCityText.getText().toString());

        // Recentring far away must both fill the address and switch the current city, which is
        // also saved in settings.
        home.centerLocation(new LatLng(31.246, 121.497));
        AppHarness.runUntil("the address of the Bund", () -> "黄浦区中山东一路".equals(String.valueOf(home.myLocationText.getHint())));
        assertEquals("上海市", home.sidebarCurrentCityText.getText().toString());
        assertEquals(310000, GalbevioSettings.getCurrentCityId());
    }

    @Test
    public void nearbyLinesBecomeOneRowPerLineWithItsAlternatives() {
        HomePageActivity home = launch();
        // Event rows appear as "" here.
        List<String> names = rowNames(home);
        List<String> lines = new ArrayList<>(names);
        // List.remove(Object) drops only the first "", so the expected list assumes at most one
        // event row.
        lines.remove("");
        assertEquals(Arrays.asList("出租车", "101路", "102路", "103路", "S1线"), lines);

        List<String> row = texts(row(home, "101路"));
        // More than one page in the item means the 101路 row carries alternatives.
        assertTrue(((List<?>) home.mAdapter.getItem(names.indexOf("101路"))).size() > 1);
        assertTrue(row.toString(), row.containsAll(Arrays.asList("101路", "开往", "客运中心", "开发大道", "当前", "市政府")));
    }

    @Test
    public void visibleRowsShowArrivalsInTheConfiguredLabelStylesAndRefresh() {
        HomePageActivity home = launch();
        AppHarness.runUntil("101路's arrivals", () -> texts(row(home, "101路")).contains("2分钟"));
        // first car at the stop, second about 675 m away: "time,stop,distance" then "time,stop"
        assertTrue(texts(row(home, "101路")).contains("即将进站"));
        // 102路's second page (not in scope) asks for its line itself when it binds
        AppHarness.runUntil("102路's arrivals", () -> texts(row(home, "102路")).containsAll(Arrays.asList("即将进站", "2分钟")));

        // Lets the first round of arrivals finish before the list object is captured.
        AppHarness.run(2000);
        ConnectingLine line = firstPage(home, "101路");
        List<RealTimeBus> fetched = line.getRealTimeBuses();
        // Changes the second-label style before the next round, so its rows are drawn with it.
        ICityConfigManager.getInstance().setHomepageRealtime2ndLabelStyle("stop");
        try {
            // schedule_interval_in_homepage (40 s) later the visible lines are fetched again
            AppHarness.runUntil("the next round", () -> line.getRealTimeBuses() != fetched);
            AppHarness.runUntil("the second style", () -> texts(row(home, "101路")).contains("2站"));
        } finally {
            // Reloads the stored config so later tests do not inherit the changed style.
            GalbevioSettings.loadICityConfig();
        }
    }

    @Test
    public void sidebarSwitchesPersistDimAndRefilterTheRows() {
        HomePageActivity home = launch();
        // The metro text starts in the enabled colour.
        assertEquals(0xFF212121, home.sidebarMetroText.getCurrentTextColor());
        assertEquals(View.VISIBLE, home.sidebarDidiLayout.getVisibility());

        // Turning metro off must uncheck it, save it, dim its entry to 0.2 alpha and drop S1线
        // while keeping bus rows.
        home.sidebarMetroLayout.performClick();
        AppHarness.runUntil("the rows without the metro", () -> !rowNames(home).contains("S1线"));
        assertFalse(home.sidebarMetroCheck.isChecked());
        assertFalse(GalbevioSettings.isMetroEnable());
        assertEquals(0.2f, home.sidebarMetroLayout.getAlpha(), 0.001);
        assertTrue(rowNames(home).contains("101路"));

        home.sidebarMetroLayout.performClick();
        AppHarness.runUntil("the metro row back", () -> rowNames(home).contains("S1线"));
        assertEquals(1.0f, home.sidebarMetroLayout.getAlpha(), 0.001);

        // Marks the didi module unavailable in config, then rebuilds the sidebar from settings,
        // which must hide that entry.
        ICityConfigManager.getInstance().setModelAvailable("didi_enable", false);
        try {
            home.initSideBarFromSetting();
            assertEquals(View.GONE, home.sidebarDidiLayout.getVisibility());
        } finally {
            GalbevioSettings.loadICityConfig();
        }
    }

    @Test
    public void citySwitchRecentresOnShanghaiAndLoadsItsRows() {
        HomePageActivity home = launch();
        // The city entry opens the city list for a result.
        home.sidebarCurrentCityLayout.performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CityListActivity.class.getName(), request.intent.getComponent().getClassName());

        // The city list is started with the intent the home page asked for.
        CityListActivity cities = AppHarness.start(CityListActivity.class, request.intent);
        ListView list = cities.mListView;
        List<String> shown = texts(list);
        assertEquals("★", shown.get(0));
        assertTrue(shown.toString(), shown.contains("上海市"));
        assertTrue(AppHarness.clickText(list, "上海市"));
        // Choosing a city asks for confirmation first, and the list finishes only after the
        // positive button.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHarness.run(100);
        assertTrue(cities.isFinishing());

        // Hands the city list's result back to the home page as the system would on return.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        AppHarness.runUntil("Shanghai's rows", () -> rowNames(home).contains("983路"));
        // The map is expected at this point after the switch to Shanghai, and the old city's rows
        // must be gone.
        assertNear(new LatLng(31.238676, 121.481618), home.getCenterPointOfMap());
        assertEquals("上海市", home.sidebarCurrentCityText.getText().toString());
        assertFalse(rowNames(home).contains("101路"));
        // Shanghai's header gives 983路 (公交浦东) the XXG source
        AppHarness.runUntil("983路's arrivals", () -> hasArrival(texts(row(home, "983路"))));
    }

    @Test
    public void backClosesTheDrawerLeavesSearchAndExitsOnASecondPress() {
        HomePageActivity home = launch();
        // Opens the drawer without animation so it is open at once.
        home.mDrawerLayout.openDrawer(home.mLeftDrawer, false);
        assertTrue(home.mDrawerLayout.isDrawerOpen(home.mLeftDrawer));
        home.onBackPressed();
        // The drawer's close animation advances only as the window is drawn, so frames are drawn
        // before checking.
        drawFrames(home);
        assertFalse(home.mDrawerLayout.isDrawerOpen(home.mLeftDrawer));

        // Tapping the address enters POI search, and back leaves it without finishing.
        home.myLocationText.performClick();
        assertEquals(HomePageActivity.UIMode.POI_SEARCH, home.uiMode);
        home.onBackPressed();
        assertEquals(HomePageActivity.UIMode.HOMEPAGE, home.uiMode);
        assertFalse(home.isFinishing());

        // At the home view, the first back only shows a toast.
        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // After 3100 ms the earlier press has lapsed, so the next press counts as a first press
        // again. Only a second press soon after it finishes the activity.
        AppHarness.run(3100);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void firstRunAddsTheShortcutOnce() {
        // The first launch must broadcast one install-shortcut request and clear the first-run
        // flag. A second start of the home page must add none.
        launch();
        assertEquals(1, shortcutRequests());
        assertFalse(GalbevioSettings.isFirstRun());

        AppHarness.start(HomePageActivity.class, null);
        assertEquals(1, shortcutRequests());
    }

    // ---------------------------------------------------------------- rules of the rows

    @Test
    public void rowShowsASpinnerWhileLoadingAndNotRunningOutOfHours() {
        HomePageActivity home = launch();
        AppHarness.run(2000);
        // a line that has not been fetched yet, being fetched
        ConnectingLine line = firstPage(home, "101路");
        // No buses, an empty cache and the LOADING status together make the line look unfetched
        // while a fetch is running. Only that line's views are then refreshed.
        line.setRealTimeBuses(null);
        CarManager.getInstance().clearCache();
        CarManager.getInstance().setRealTimeLoadStatus(line, CarManager.LoadingStatus.LOADING);
        home.mAdapter.notifyDataSetChanged(line);
        // The row can hold several pages, so the holder bound to this very line is looked up.
        PageAdapterInListView.ViewHolder page = page(row(home, "101路"), line);
        assertEquals(View.VISIBLE, page.firstCarTimeLoading.getVisibility());
        assertEquals(View.GONE, page.firstCarTimeText.getVisibility());

        // S1线 has no real-time source in Taizhou; hours an hour ahead of now leave it not running
        ConnectingLine metro = firstPage(home, "S1线");
        Calendar now = Calendar.getInstance();
        // Minute of the day, e.g. 23:30 gives 1410.
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // Hours are wrapped with % 24. From 23:30, start is (1470 / 60) % 24 = 0, giving "00:30",
        // and end is (1530 / 60) % 24 = 1, giving "01:30".
        metro.setStart_time(String.format("%02d:%02d", (minute + 60) / 60 % 24, minute % 60));
        metro.setEnd_time(String.format("%02d:%02d", (minute + 120) / 60 % 24, minute % 60));
        home.mAdapter.notifyDataSetChanged(metro);
        assertEquals(ConnectingLine.NOT_RUNNING, page(row(home, "S1线"), metro).firstCarTimeText.getText().toString());
    }

    @Test
    public void splashExplainsWhyBeforeAskingAgainAfterARefusal() {
        AppHarness.startServer();
        SplashActivity splash = AppHarness.start(SplashActivity.class, null);
        // With the rationale flag set, skipping must show the explanation toast and then request
        // the permission again.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        splash.skip_button.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().endsWith("需要获取您的位置信息，请在设置中允许定位权限"));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void labelStyleTakesTheFirstAlternativeItCanFill() {
        // The car has a stop count and a distance but no time. A comma separates alternatives and
        // the first that can be filled wins, while & needs all of its parts. So
        // "time,stop,distance" gives 3站, "time,distance" gives 800米, and "time&stop" falls back to
        // "-".
        RealTimeBus car = new RealTimeBus();
        car.setStopdis("3");
        car.setDistance("800");
        assertEquals("3站", car.getDisplay("time,stop,distance"));
        assertEquals("800米", car.getDisplay("time,distance"));
        assertEquals("-", car.getDisplay("time&stop"));
        // Once time is set, both parts of time&stop are filled.
        car.setTime("150");
        assertEquals("3分钟3站", car.calculateDisplay("time&stop,distance"));
        // With time 59, calculateDisplay gives 即将进站 even for a distance-only style.
        car.setTime("59");
        assertEquals("即将进站", car.calculateDisplay("distance"));
    }

    // ---------------------------------------------------------------- helpers

    /** The app from its start, once the home page shows the rows around the fix (the map starts on Shanghai). */
    private static HomePageActivity launch() {
        HomePageActivity home = HomeLauncher.launchHome();
        // launchHome may return with another city's rows, so this waits for a row near the fix.
        AppHarness.runUntil("the rows around the fix", () -> rowNames(home).contains("101路"));
        return home;
    }

    private static boolean near(LatLng expected, LatLng actual) {
        // A null centre never counts as near.
        return actual != null && Math.abs(expected.latitude - actual.latitude) < 1e-5
                && Math.abs(expected.longitude - actual.longitude) < 1e-5;
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        assertTrue(expected + " but was " + actual, near(expected, actual));
    }

    /** Lets the drawer slide: the host draws the window at each frame. */
    private static void drawFrames(Activity activity) {
        // A 1×1 bitmap is enough, since only the draw pass matters.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 10; i++) {
            AppHarness.run(100);
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    private static boolean hasArrival(List<String> texts) {
        for (String text : texts) {
            // Counts minutes or the arriving-now text as an arrival.
            if (text.endsWith("分钟") || text.equals("即将进站")) {
                return true;
            }
        }
        return false;
    }

    private static int shortcutRequests() {
        int count = 0;
        // Counts every install-shortcut broadcast the app has sent during this test.
        for (Intent intent : shadowOf(BootstrapApplication.getInstance()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    /** The first line name of each row; "" for an event row. */
    private static List<String> rowNames(HomePageActivity home) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < home.mAdapter.getCount(); i++) {
            Object first = ((List<?>) home.mAdapter.getItem(i)).get(0);
            names.add(first instanceof ConnectingLine ? ((ConnectingLine) first).getName() : "");
        }
        return names;
    }

    private static ConnectingLine firstPage(HomePageActivity home, String name) {
        // The name must be present, otherwise indexOf gives -1 and getItem fails.
        return (ConnectingLine) ((List<?>) home.mAdapter.getItem(rowNames(home).indexOf(name))).get(0);
    }

    /** The row of the line name, scrolled into view. */
    private static View row(HomePageActivity home, String name) {
        ListView list = home.mLineListView;
        // Adapter index plus header count gives the list position, and the child index subtracts
        // the first visible position.
        int position = rowNames(home).indexOf(name) + list.getHeaderViewsCount();
        list.setSelection(position);
        AppHarness.run(300);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The page of the line inside the row. */
    private static PageAdapterInListView.ViewHolder page(View view, ConnectingLine line) {
        // Searches depth first for the holder whose line is this same object, and returns null if
        // none matches.
        if (view.getTag() instanceof PageAdapterInListView.ViewHolder
                && ((PageAdapterInListView.ViewHolder) view.getTag()).line == line) {
            return (PageAdapterInListView.ViewHolder) view.getTag();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                PageAdapterInListView.ViewHolder found = page(((ViewGroup) view).getChildAt(i), line);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Fails fast when row found no laid-out child.
        assertNotNull(view);
        AppHarness.texts(view, out);
        return out;
    }

    @Test
    public void theNearbyLinesChangeOnlyWhenTheMainThreadTakesTheFetchsAnswer() throws Exception {
        HomePageActivity home = launch();
        // Snapshots the line keys before the fetch starts.
        List<String> shown = new ArrayList<>(home.mLineListDataWrapper.mLines.keySet());
        home.centerLocation(new LatLng(31.238676, 121.481618));
        // the task that takes the new centre's city starts the fetch of its lines
        for (int i = 0; i < 1000 && !"上海市".equals(home.sidebarCurrentCityText.getText().toString()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // For two seconds of real time the background fetch may finish, but with the main looper
        // held the shown lines must not change.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            assertEquals(shown, new ArrayList<>(home.mLineListDataWrapper.mLines.keySet()));
        }
        // Letting the looper run again delivers the answer.
        AppHarness.runUntil("Shanghai's rows", () -> rowNames(home).contains("983路"));
    }
}
