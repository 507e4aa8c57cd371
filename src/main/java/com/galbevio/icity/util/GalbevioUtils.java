/*
 * Collects small shared helpers: null-tolerant emptiness checks, an install-wide device id kept in
 * the app's shared preferences, and the picking of image url variants from the screen's shape or
 * density. Both url builders read the application's display metrics and share insertSuffix, which
 * places the suffix before the extension.
 */
package com.galbevio.icity.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.core.Constants;

import java.util.Collection;
import java.util.UUID;

public final class GalbevioUtils {

    private static final String DEVICE_TOKEN_TAG = "DEVICE_TOKEN_TAG";

    private GalbevioUtils() {
    }

    public static boolean isEmpty(CharSequence text) {
        // True for null as well as for zero length, so callers do not need a separate null check.
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * A random id made on first use and kept in the app's settings, so it stays the same for this
     * installation.
     */
    public static synchronized String getDeviceToken() {
        SharedPreferences prefs = BootstrapApplication.getInstance()
                .getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(DEVICE_TOKEN_TAG, null);
        if (isEmpty(token)) {
            // Removing the dashes leaves 32 hex characters.
            token = UUID.randomUUID().toString().replaceAll("-", "");
            // commit writes synchronously, so the token is on disk before it is returned.
            prefs.edit().putString(DEVICE_TOKEN_TAG, token).commit();
        }
        return token;
    }

    /**
     * The image variant for this screen's shape: "@4" before the extension on 3:2 screens, "@5" on
     * longer screens under 1080 px wide and "@6" on the wider ones, e.g. "http://h/a.png" gives
     * "http://h/a@5.png". Null when the url is null or has no extension.
     */
    public static String imageUrlBuild456(String url) {
        DisplayMetrics metrics = BootstrapApplication.getInstance().getResources().getDisplayMetrics();
        // The short and long sides are compared instead of width and height, so rotation does not
        // change the result.
        int width = Math.min(metrics.widthPixels, metrics.heightPixels);
        int height = Math.max(metrics.widthPixels, metrics.heightPixels);
        String suffix;
        // The ratio decides first. A 640x960 screen (1.5) gets "@4", 720x1280 (1.78) gets "@5",
        // and 1080x1920 gets "@6". A zero width gives "@4" instead of an infinite ratio.
        if (width == 0 || (float) height / width < 1.7f) {
            suffix = "@4";
        } else if (width < 1080) {
            suffix = "@5";
        } else {
            suffix = "@6";
        }
        return insertSuffix(url, suffix);
    }

    /**
     * The image variant for this screen's density: "@3x" before the extension from 3x density up,
     * "@2x" below, e.g. "http://h/a.png" gives "http://h/a@2x.png". Null when the url is null or has
     * no extension.
     */
    public static String imageUrlBuild2x3x(String url) {
        float density = BootstrapApplication.getInstance().getResources().getDisplayMetrics().density;
        // A density of 2.75 still gets "@2x"; only 3 and above get "@3x".
        return insertSuffix(url, density >= 3 ? "@3x" : "@2x");
    }

    private static String insertSuffix(String url, String suffix) {
        if (url == null) {
            return null;
        }
        int dot = url.lastIndexOf('.');
        if (dot <= url.lastIndexOf('/')) {
            return null;
        }
        return url.substring(0, dot) + suffix + url.substring(dot);
    }
}
