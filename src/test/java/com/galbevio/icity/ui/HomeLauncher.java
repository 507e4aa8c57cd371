/*
 * Starts the app on the Robolectric host through AppHarness: the local server, granted location,
 * then the splash activity and the home page it launches. launchHome polls the home page's adapter
 * until a server line row is present, and HomePageJobsTest reuses it for its own starts. The start
 * method prints the toolbar texts and each row's texts, scrolling every row into view first. It
 * then renders the window into a PNG.
 */
package com.galbevio.icity.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.galbevio.icity.AppHarness;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.ConnectingLineTaizhouTaxi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on its host: the local server, then SplashActivity, which hands on to the home page.
 * Prints what the home page shows once its line rows arrived and writes a PNG of it. Not a test: README runs it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class HomeLauncher {

    /** The list shows a row of a line from the server. */
    static boolean hasLineRows(HomePageActivity home) {
        // Each adapter item is a List of pages, and get(0) throws if an item's list is empty.
        for (int i = 0; i < home.mAdapter.getCount(); i++) {
            Object first = ((List<?>) home.mAdapter.getItem(i)).get(0);
            // Event rows and the taxi row are skipped, so the wait lasts until a line fetched from
            // the server is present.
            if (first instanceof ConnectingLine && !(first instanceof ConnectingLineTaizhouTaxi)) {
                return true;
            }
        }
        return false;
    }

    /** Starts the app from its splash with location granted; returns the home page once its line rows show. */
    public static HomePageActivity launchHome() {
        AppHarness.startServer();
        AppHarness.grantLocation();
        SplashActivity splash = AppHarness.start(SplashActivity.class, null);
        // The home page is started from the intent the splash fired.
        final HomePageActivity home = AppHarness.start(HomePageActivity.class, AppHarness.nextStarted(splash));
        AppHarness.runUntil("the home page's line rows", () -> hasLineRows(home));
        return home;
    }

    @Test
    public void start() throws Exception {
        HomePageActivity home = launchHome();
        // Lets pending work settle before the screen is read.
        AppHarness.run(3000);

        View screen = home.getWindow().getDecorView();
        List<String> toolbar = new ArrayList<>();
        AppHarness.texts(home.findViewById(R.id.my_awesome_toolbar), toolbar);
        System.out.println("Toolbar: " + toolbar);
        ListView list = home.mLineListView;
        for (int i = 0; i < home.mAdapter.getCount(); i++) {
            // ListView positions count header views before adapter items, so the selection is
            // offset by them.
            list.setSelection(i + list.getHeaderViewsCount());
            AppHarness.run(300);
            List<String> row = new ArrayList<>();
            // getChildAt takes an index among the laid-out children. For example, with one header,
            // item 3 at position 4 and first visible position 2, the row is child 2.
            AppHarness.texts(list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition()), row);
            System.out.println("Line row " + i + ": " + row);
        }
        // Scrolls back to the top so the picture shows the start of the list.
        list.setSelection(0);
        AppHarness.run(300);

        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Under the class's native graphics mode this draw produces real pixels.
        screen.draw(new Canvas(bitmap));
        // The path is resolved against the working directory, and opening the stream fails if the
        // target directory does not exist.
        File png = new File("target/home.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png);
    }
}
