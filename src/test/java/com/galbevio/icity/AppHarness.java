/*
 * Drives Robolectric tests against the app. It starts the local server, steps the main looper in
 * 100 ms slices of app time while pausing briefly in real time so background threads can post
 * their results, and finds or clicks views by their text. Tests call start() and then runUntil()
 * or run() to let the activity's asynchronous work finish.
 */
package com.galbevio.icity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import localserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts the local server and runs the app as its host would, letting the main looper, the
 * clock and the app's background threads go on together.
 */
public final class AppHarness {
    private AppHarness() {
    }

    public static void startServer() {
        try {
            LocalServer.start();
        } catch (IOException e) {
            // Turns a failed start into a test failure rather than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper in steps of 100 ms of app time until done holds; fails after 60 s of real time. */
    public static void runUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 60000;
        // The condition is checked before each step, so a condition that already holds returns
        // without running the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            // Advances the looper's clock and runs the tasks due within the slice, including
            // results posted by worker threads.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // A real-time pause that gives background threads a chance to finish and post
                // their results before the next slice.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given app time. */
    public static void run(long millis) {
        // Advances in whole 100 ms steps, rounded up: 250 runs three steps, or 300 ms of app time.
        for (long t = 0; t < millis; t += 100) {
            runUntil("", () -> true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The intent the activity started last, once it started one. */
    public static Intent nextStarted(Activity activity) {
        // peek waits without consuming, and the get that follows removes the intent, so the next
        // call waits for a new one.
        runUntil("an activity started by " + activity.getLocalClassName(),
                () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Starts the activity of the intent, through its whole start-up. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Clicks are reset first so that state left by an earlier test cannot block this one.
        enableClicks();
        // setup() runs the activity from creation through resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * ButterKnife turns every click listener off after a click until a task on the main looper turns them on again;
     * a test that ends before that task ran would leave the next test's clicks dead.
     */
    public static void enableClicks() {
        try {
            // A static field, shared by every listener and every test in the process.
            Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener").getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The texts (or, where empty, the hints) of the shown TextViews under the view, in order. */
    public static void texts(View view, List<String> out) {
        // A hidden view stops the walk, so nothing inside an INVISIBLE or GONE group is collected.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Buttons and EditTexts are TextViews, so their labels and hints are collected as
            // well.
            CharSequence text = textView.length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                out.add(text.toString());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }

    /** Clicks the first shown text view with the text. */
    public static boolean clickText(View view, String text) {
        // Compares the full text exactly; the walk is depth-first, so the first match in child
        // order gets the click.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            // Returns true once a matching view is found, whether or not a click listener handled
            // the click.
            return view.performClick() || true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
