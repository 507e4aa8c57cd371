/*
 * Robolectric tests of the app's start: the splash leading to the home page, the splash's injected
 * BootstrapService reaching the server AppHarness starts, loading a config with no features
 * section, and a cancelled permission request. The first test relies on HomeLauncher.launchHome.
 * The others start the server and build or start SplashActivity themselves. The config test
 * changes the shared ICityConfigManager singleton, then reloads the file's config in a finally
 * block so later tests see the usual modules.
 */
package com.galbevio.icity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galbevio.icity.AppHarness;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.model.ICityConfigManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void splashHandsOnToTheHomePageWhichListsTheNearbyLines() {
        // The line list is read at once with no wait, so launchHome must return only after the
        // nearby lines have been loaded into mLineListDataWrapper.
        HomePageActivity home = HomeLauncher.launchHome();

        List<String> names = new ArrayList<>();
        // Each value of mLines is a list of ConnectingLine, and only its first entry's name is
        // kept; an empty list would make get(0) throw and fail the test.
        for (List<ConnectingLine> lines : home.mLineListDataWrapper.mLines.values()) {
            names.add(lines.get(0).getName());
        }
        // containsAll rather than equals, so other lines near the point do not fail the test; the
        // collected names become the failure message.
        assertTrue(names.toString(), names.containsAll(java.util.Arrays.asList("101路", "102路", "S1线")));
        assertEquals("台州市", home.lastCityName);
    }

    @Test
    public void theInjectedServiceReachesTheLocalServer() {
        AppHarness.startServer();
        // Only create() is run, so the service comes from the created activity without the splash
        // going on to start or hand over to the home page.
        BootstrapService service = Robolectric.buildActivity(SplashActivity.class).create().get().bootstrapService;

        // 331000 is the city code this document also uses for Taizhou, and the point is near its
        // centre; the check below expects one station in the result and another left out, so the
        // reply must depend on the given point and range.
        List<GalbevioBusStation> stations = service.getBusStations(331000, 28.6565, 121.4210, 300, "id").getStations();

        List<String> names = new ArrayList<>();
        for (GalbevioBusStation station : stations) {
            names.add(station.getName());
        }
        assertTrue(names.toString(), names.contains("市政府") && !names.contains("客运中心"));
    }

    /** A config without a features section loads, and leaves every module on. */
    @Test
    public void aConfigWithoutFeaturesLoadsWithEveryModuleOn() {
        LinkedHashMap<String, LinkedHashMap<String, String>> config = GalbevioSettings.readConfigFile("icity.cfg");
        // Only the features section is dropped; every other section read from icity.cfg is passed
        // in unchanged.
        config.remove("features");
        try {
            ICityConfigManager.getInstance().loadICityConfig(config);
            assertTrue(ICityConfigManager.getInstance().isModelAvailable("parking_lot_enable"));
            assertTrue(ICityConfigManager.getInstance().isModelAvailable("didi_enable"));
        } finally {
            // Reloads the real config into the shared singleton whether or not the assertions
            // passed, so the missing section cannot carry over into other tests.
            GalbevioSettings.loadICityConfig();
        }
    }

    @Test
    public void aCancelledLocationRequestStillOpensTheHomePage() {
        AppHarness.startServer();
        SplashActivity splash = AppHarness.start(SplashActivity.class, null);
        // By the end of this step the splash has asked for a permission; its request code is read
        // back from the shadow below.
        splash.skip_button.performClick();
        ShadowActivity shadow = shadowOf(splash);
        // Discards whatever has been started so far, so the assertion below can only pass on a
        // start caused by the permission result.
        shadow.getNextStartedActivity();
        // a cancelled request gives empty arrays
        splash.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertEquals(HomePageActivity.class.getName(), AppHarness.nextStarted(splash).getComponent().getClassName());
    }
}
