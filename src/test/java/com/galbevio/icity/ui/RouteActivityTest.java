/*
 * Starts RouteActivity directly through AppHarness after starting the test server, since each test
 * builds a fresh activity with startRoute. The tests check the activity's list of one hundred
 * number strings and the intent the home button starts. They also check the bottom dialog the demo
 * button shows and how the station image's tint alternates.
 */
package com.galbevio.icity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.galbevio.icity.AppHarness;
import com.galbevio.icity.R;
import com.galbevio.icity.ui.view.BottomDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The route demo screen, started by its intent as nothing in the app links to it.
 */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest {

    private static RouteActivity startRoute() {
        AppHarness.startServer();
        RouteActivity route = AppHarness.start(RouteActivity.class, new Intent(RuntimeEnvironment.getApplication(), RouteActivity.class));
        // Lets the activity's posted work run so the list is laid out before tests read its
        // children.
        AppHarness.run(100);
        return route;
    }

    @Test
    public void theListShowsTheNumbersFromZeroToNinetyNine() {
        RouteActivity route = startRoute();

        assertEquals(100, route.listView.getAdapter().getCount());
        // Items are the strings "0" to "99", so index 99 is the last.
        assertEquals("99", route.listView.getAdapter().getItem(99));
        // Rows are plain TextViews, read here from the laid-out children.
        assertEquals("0", ((TextView) route.listView.getChildAt(0)).getText().toString());
        assertEquals("1", ((TextView) route.listView.getChildAt(1)).getText().toString());
    }

    @Test
    public void theHomeButtonOpensTheHomePage() {
        RouteActivity route = startRoute();

        route.findViewById(R.id.homepage_iv).performClick();
        AppHarness.run(100);

        assertEquals(HomePageActivity.class.getName(), AppHarness.nextStarted(route).getComponent().getClassName());
    }

    @Test
    public void theDemoButtonShowsTheBottomDialog() {
        RouteActivity route = startRoute();

        route.findViewById(R.id.demo_btn).performClick();
        // A longer wait than the other taps, so the dialog fragment's transaction and dialog have
        // run before they are checked.
        AppHarness.run(300);

        // A fragment missing under this tag gives null, which fails the instanceof check.
        DialogFragment shown = (DialogFragment) route.getSupportFragmentManager().findFragmentByTag("fragment_bottom_dialog");
        assertTrue(shown instanceof BottomDialogFragment);
        assertTrue(shown.getDialog().isShowing());
        assertTrue(shown.getDialog().findViewById(R.id.imageView_close).isShown());
    }

    @Test
    public void theStationButtonSwitchesItsTintOnEachTap() {
        RouteActivity route = startRoute();
        PorterDuffColorFilter green = new PorterDuffColorFilter(route.getResources().getColor(R.color.drawer_green), PorterDuff.Mode.SRC_ATOP);
        PorterDuffColorFilter grey = new PorterDuffColorFilter(route.getResources().getColor(R.color.hezai_grey), PorterDuff.Mode.SRC_ATOP);

        // Tints alternate from the first tap: green, then grey, then green again. The filters are
        // compared by equals on colour and SRC_ATOP mode.
        for (PorterDuffColorFilter expected : new PorterDuffColorFilter[]{green, grey, green}) {
            route.stationIv.performClick();
            AppHarness.run(100);
            assertEquals(expected, route.stationIv.getColorFilter());
        }
    }
}
