/*
 * Robolectric tests, with native graphics on a fixed screen size, of the campaign and event
 * screens. A drag of the map is what makes the event-cell row appear, so eventRow drags first,
 * then finds and scrolls to the row and returns its holder. Pages are told apart by cell title,
 * and the shown page by its left edge against the pager's scroll. Map taps convert a LatLng to
 * pixels from the current bounds. Outlet links are checked through the URL_FLAG extra of the next
 * started activity, which is always PAGE plus a page name.
 */
package com.galbevio.icity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.AppHarness;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Constants;
import com.galbevio.icity.core.ExtDatabase;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.EventCell;
import com.galbevio.icity.ui.view.CampaignDialog;
import com.galbevio.icity.util.FileUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Campaigns and events from the app's start: event cells in the list, annotation markers, the bell pop-up, the
 * launch image, the event centre with its detail dialog, and the web view they open.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventScreensTest {

    /**
     * Prefix of every outlet URL the tests expect; each test appends a page name such as tz_line.
     */
    private static final String PAGE = Constants.Http.URL_BASE + "/page/";

    /**
     * The app's start with Taizhou as the current city already: the campaign fetch at the first fix asks for the city
     * the app holds, which in a new process is the default city until the reverse geocode switches it.
     */
    static HomePageActivity launchHomeInTaizhou() {
        // The city row for 331000 comes from the app's own ExtDatabase and is made current before
        // the splash runs.
        GalbevioSettings.changeCurrentCity(new ExtDatabase(RuntimeEnvironment.getApplication()).getCity(331000));
        return HomeLauncher.launchHome();
    }

    /** Drags the map a little, as a finger does. */
    static void moveMap(HomePageActivity home) {
        View map = home.mMapView;
        long now = SystemClock.uptimeMillis();
        float x = map.getWidth() / 2f;
        float y = map.getHeight() / 2f;
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 40-pixel move on each axis between down and up makes this a drag rather than a tap.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x + 40, y + 40, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x + 40, y + 40, 0));
    }

    /** The event-cell row of the home list after a map move, scrolled into view. */
    static LineListAdapter.CellViewHolder eventRow(HomePageActivity home) {
        moveMap(home);
        ListView list = home.mLineListView;
        // A one-element array lets the lambda store the index; if several rows hold event cells,
        // the last one wins.
        int[] row = {-1};
        AppHarness.runUntil("the event-cell row", () -> {
            for (int i = 0; i < home.mAdapter.getCount(); i++) {
                // Each adapter item is a list whose first element decides the row's kind.
                if (((List<?>) home.mAdapter.getItem(i)).get(0) instanceof EventCell) {
                    row[0] = i;
                }
            }
            return row[0] >= 0;
        });
        // List positions count header views, so they are added to the adapter index.
        list.setSelection(row[0] + list.getHeaderViewsCount());
        AppHarness.run(500);
        // getChildAt takes an index among the visible children. For example, row 3 with one header
        // and first visible position 2 gives child 2.
        View view = list.getChildAt(row[0] + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        // The row view's tag is its CellViewHolder, which holds the pager, the drawer and the
        // buttons.
        return (LineListAdapter.CellViewHolder) view.getTag();
    }

    /** A finger's tap at the point of the view. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static void tap(View view) {
        tap(view, view.getWidth() / 2f, view.getHeight() / 2f);
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        AppHarness.texts(view, out);
        return out;
    }

    static int pageOf(LineListAdapter.CellViewHolder row, String title) {
        for (int i = 0; i < row.data.size(); i++) {
            // Pages are found by cell title; a missing title fails the test with the number of
            // cells.
            if (title.equals(row.data.get(i).getTitle())) {
                return i;
            }
        }
        throw new AssertionError("no page " + title + " in " + row.data.size());
    }

    /** The shown page of the row's pager. */
    static View shownPage(LineListAdapter.CellViewHolder row) {
        for (int i = 0; i < row.vp.getChildCount(); i++) {
            View page = row.vp.getChildAt(i);
            // The shown page is the child whose left edge equals the pager's scroll offset.
            if (page.getLeft() - row.vp.getScrollX() == 0) {
                return page;
            }
        }
        throw new AssertionError("no page shown");
    }

    static String day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        // Uses the default locale and time zone, e.g. day(-1) is yesterday; event dates are
        // compared as these strings.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    @Test
    public void eventCellsFormOneRowOfPagesThatOpenTheirOutletOrTheirDrawer() {
        HomePageActivity home = HomeLauncher.launchHome();
        LineListAdapter.CellViewHolder row = eventRow(home);

        // Both event cells form one pager with two pages.
        assertEquals(2, row.vp.getAdapter().getCount());
        // No smooth scroll, so shownPage finds the page after a short run.
        row.vp.setCurrentItem(pageOf(row, "台州公交新线"), false);
        // This page's background is an image that loads asynchronously.
        AppHarness.runUntil("the cell's background image", () -> shownPage(row).getBackground() instanceof BitmapDrawable);
        assertEquals("[台州公交新线, 103路开通]", texts(shownPage(row)).toString());
        // A tap on a page that has no drawer opens its outlet straight away.
        tap(row.vp);
        assertEquals(PAGE + "tz_line", AppHarness.nextStarted(home).getStringExtra(WebviewActivity.URL_FLAG));

        row.vp.setCurrentItem(pageOf(row, "台州公交卡"), false);
        AppHarness.run(300);
        // The recharge page has a plain colour background and, when tapped, opens a drawer instead
        // of an outlet.
        assertEquals(0xFF6A1B9A, ((ColorDrawable) shownPage(row).getBackground()).getColor());
        assertEquals("[台州公交卡, 充值与优惠]", texts(shownPage(row)).toString());
        tap(row.vp);
        // The drawer's first icon also loads asynchronously, so the checks wait for it.
        AppHarness.runUntil("the drawer's icon", () -> row.buttonImage1.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, row.funcDrawer.getVisibility());
        assertEquals("[网点, 优惠, 帮助]", texts(row.funcDrawer).toString());
        assertEquals(View.VISIBLE, row.buttonImage1.getVisibility());
        // Buttons 1 and 4 each open their own outlet page.
        row.buttonLayout1.performClick();
        assertEquals(PAGE + "tz_recharge", AppHarness.nextStarted(home).getStringExtra(WebviewActivity.URL_FLAG));
        row.buttonLayout4.performClick();
        assertEquals(PAGE + "tz_help", AppHarness.nextStarted(home).getStringExtra(WebviewActivity.URL_FLAG));
    }

    @Test
    public void swipingOntoAPageThatDoesNotExpandClosesTheOpenDrawer() {
        HomePageActivity home = HomeLauncher.launchHome();
        LineListAdapter.CellViewHolder row = eventRow(home);
        row.vp.setCurrentItem(pageOf(row, "台州公交卡"), false);
        tap(row.vp);
        AppHarness.run(1000);
        // The drawer of the recharge page is open before the swipe.
        assertEquals(View.VISIBLE, row.funcDrawer.getVisibility());

        row.vp.setCurrentItem(pageOf(row, "台州公交新线"), false);
        // Moving to the page without a drawer must close the open one.
        AppHarness.run(1000);

        assertFalse(row.funcDrawer.isShown());
        // and stays closed on the next refresh
        home.mAdapter.notifyDataSetChangedImmediate();
        AppHarness.run(1000);
        assertFalse(row.funcDrawer.isShown());
    }

    @Test
    public void liveAnnotationsShowAsMarkersWhosePopupListsTheirButtons() {
        HomePageActivity home = HomeLauncher.launchHome();
        moveMap(home);
        // Taps again until the popup shows, since the annotations arrive only after the map move.
        AppHarness.runUntil("the live marker's popup", () -> {
            tapMap(home, new LatLng(28.6565, 121.4215));
            return texts(home.mMapView).contains("市政府站改造");
        });
        // The live popup lists its button texts alongside its title.
        assertTrue(texts(home.mMapView).contains("临时站点"));

        // A tap where the ended annotation lies shows no popup for it.
        tapMap(home, new LatLng(28.6555, 121.4200));
        AppHarness.run(300);
        assertFalse(texts(home.mMapView).contains("已结束改造"));
        // Tapping the live marker again reopens its popup for the click below.
        tapMap(home, new LatLng(28.6565, 121.4215));
        AppHarness.run(300);

        popupOf(home.mMapView, "市政府站改造").performClick();
        // Clicking the popup opens a list dialog of the annotation's buttons, and item 0 opens its
        // outlet page.
        AlertDialog buttons = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("查看", buttons.getListView().getAdapter().getItem(0));
        shadowOf(buttons).clickOnItem(0);
        assertEquals(PAGE + "tz_stop", AppHarness.nextStarted(home).getStringExtra(WebviewActivity.URL_FLAG));
    }

    /** Taps the map at the point, where a marker's icon is centred. */
    static void tapMap(HomePageActivity home, LatLng point) {
        // The conversion below needs a laid-out map, or the bounds would map onto a zero-size
        // view.
        AppHarness.runUntil("the map laid out", () -> home.mMapView.getHeight() > 0);
        MapStatus status = home.mBaiduMap.getMapStatus();
        // Same linear conversion as a marker tap: longitude to x from the south-west edge,
        // latitude to y downward from the north-east edge.
        float x = (float) ((point.longitude - status.bound.southwest.longitude)
                / (status.bound.northeast.longitude - status.bound.southwest.longitude) * home.mMapView.getWidth());
        float y = (float) ((status.bound.northeast.latitude - point.latitude)
                / (status.bound.northeast.latitude - status.bound.southwest.latitude) * home.mMapView.getHeight());
        tap(home.mMapView, x, y);
    }

    static View popupOf(ViewGroup map, String title) {
        // Only the map view's direct children are searched, and the first one whose texts contain
        // the title is returned.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (texts(map.getChildAt(i)).contains(title)) {
                return map.getChildAt(i);
            }
        }
        throw new AssertionError("no popup " + title);
    }

    @Test
    public void theTopLiveBellEventPopsUpWithItsImageWhichOpensTheOutlet() {
        HomePageActivity home = launchHomeInTaizhou();
        // The pop-up shows only once the campaign data for the current city has arrived.
        AppHarness.runUntil("the campaign pop-up", () -> ShadowDialog.getLatestDialog() instanceof CampaignDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        ImageView image = dialog.findViewById(R.id.dialog_image);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        assertEquals(PAGE + "tz_bell", AppHarness.nextStarted(home).getStringExtra(WebviewActivity.URL_FLAG));

        // The close button dismisses the dialog.
        dialog.findViewById(R.id.imageView_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theTopLiveLaunchImageIsSavedAndShownByTheNextSplash() {
        launchHomeInTaizhou();
        // The launch image is saved in the background after the campaign fetch.
        AppHarness.runUntil("the saved launch image", () -> GalbevioSettings.getLaunchImage() != null);
        String top = GalbevioUtils.imageUrlBuild456(Constants.Http.URL_BASE + "/img/launch_tz.png");
        // The stored path must be the one FileUtils.saveImageFile gives for the URL built by
        // imageUrlBuild456.
        assertEquals(FileUtils.saveImageFile(top), GalbevioSettings.getLaunchImage());

        SplashActivity splash = AppHarness.start(SplashActivity.class, null);
        ImageView image = (ImageView) splash.findViewById(R.id.splash_image);
        // The splash first shows a placeholder; a change of drawable identity shows that the saved
        // image was swapped in.
        Drawable placeholder = image.getDrawable();
        AppHarness.runUntil("the launch image on the splash", () -> image.getDrawable() != placeholder);

        assertTrue(image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void theSidebarEventsRowListsTheLiveEventsWhoseDetailOpensTheWebView() {
        HomePageActivity home = HomeLauncher.launchHome();
        home.findViewById(R.id.sidebar_event_layout).performClick();
        // The sidebar row records an intent for the event centre, which is then started by hand.
        EventCenterActivity centre = AppHarness.start(EventCenterActivity.class, AppHarness.nextStarted(home));
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.my_recycler_view);
        AppHarness.runUntil("the event rows", () -> texts(list).contains("市域铁路体验日"));
        assertEquals("[市域铁路体验日, S1线免费乘坐]", texts(list).toString());

        list.getChildAt(0).performClick();
        AppHarness.run(300);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof EventDetailDialog);
        AppHarness.runUntil("the event image", () ->
                ((ImageView) detail.findViewById(R.id.event_detail_image_view)).getDrawable() instanceof BitmapDrawable);
        List<String> shown = texts(detail.findViewById(R.id.event_detail_content_dialog));
        // The dialog shows the title, the subtitle, start and end dates of yesterday and nine days
        // ahead, and the paragraphs; containsAll ignores order and extra texts.
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("市域铁路体验日", "S1线免费乘坐", day(-1), day(9), "S1线体验", "查看线路图")));
        ViewGroup paragraphs = detail.findViewById(R.id.event_detail_content_layout);
        TextView first = (TextView) paragraphs.getChildAt(0);
        // The style is masked with BOLD, so bold italic would pass too.
        assertEquals(Typeface.BOLD, first.getTypeface().getStyle() & Typeface.BOLD);
        assertEquals(Gravity.CENTER, first.getGravity());
        TextView link = (TextView) paragraphs.getChildAt(1);
        // Only the horizontal part of the link's gravity is compared.
        assertEquals(Gravity.RIGHT, link.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        link.performClick();
        assertEquals(PAGE + "tz_s1", AppHarness.nextStarted(centre).getStringExtra(WebviewActivity.URL_FLAG));
    }

    @Test
    public void theEventCentreShowsAnEmptyRowWhereThereAreNoEvents() {
        AppHarness.startServer();
        // A point where the server returns no events.
        Intent intent = new Intent().putExtra("LAST_CENTER_POINT_TAG", new LatLng(28.60, 121.30));
        EventCenterActivity centre = AppHarness.start(EventCenterActivity.class, intent);
        RecyclerView list = (RecyclerView) centre.findViewById(R.id.my_recycler_view);
        AppHarness.runUntil("the list shown", () -> list.isShown() && list.getChildCount() > 0);

        // An empty result still shows exactly one row, the placeholder.
        assertEquals(1, list.getChildCount());
        assertEquals("[暂无活动]", texts(list).toString());
    }

    @Test
    public void theWebViewLoadsFollowsLinksGoesBackClosesAndHasItsMenu() {
        AppHarness.startServer();
        WebviewActivity web = AppHarness.start(WebviewActivity.class,
                new Intent().putExtra(WebviewActivity.URL_FLAG, PAGE + "one"));
        WebView view = (WebView) web.findViewById(R.id.main_webview);
        ShadowWebView shadow = shadowOf(view);
        // The activity loads the URL_FLAG extra at creation.
        assertEquals(PAGE + "one", shadow.getLastLoadedUrl());

        // The shadow WebView keeps no history by itself, so entries are pushed by hand; back then
        // goes back inside the web view instead of closing the activity.
        shadow.pushEntryToHistory(PAGE + "one");
        // The activity's WebViewClient loads a followed link into the same view.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, PAGE + "two");
        assertEquals(PAGE + "two", shadow.getLastLoadedUrl());
        shadow.pushEntryToHistory(PAGE + "two");
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadow.getGoBackInvocations());

        Toolbar toolbar = (Toolbar) web.findViewById(R.id.my_awesome_toolbar);
        // Lets the toolbar's menu be set up before its items are used.
        AppHarness.run(300);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_reload, 0));
        assertEquals(1, shadow.getReloadInvocations());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_input_url, 0));
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        // The URL dialog's custom view is the EditText; the positive button loads what it holds.
        EditText field = (EditText) shadowOf(input).getView();
        field.setText(PAGE + "three");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.run(100);
        assertEquals(PAGE + "three", shadow.getLastLoadedUrl());

        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The toolbar's ImageButton is its navigation button, and clicking it finishes the
            // activity.
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(web.isFinishing());
    }
}
