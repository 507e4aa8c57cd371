/*
 * Records which connecting lines the user has collected as boolean flags in a shared preferences
 * file, keyed by each line's unique key. It uses the application instance as the context, so it
 * needs no Activity.
 */
package com.galbevio.icity.model;

import android.content.Context;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.entity.ConnectingLine;

public class FavouriteManager {
    private static FavouriteManager instance;
    /**
     * shared preferences file holding the collected lines.
     */
    public static String SHARED_PREFERENCES_NAME = "galbevio_favourite";

    public synchronized static FavouriteManager getInstance() {
        if (instance == null) {
            instance = new FavouriteManager();
        }
        return instance;
    }


    public void collectLine(ConnectingLine line) {
        String uniqueKey = line.getUniqueKey();

        Context context = getContext();
        // commit blocks the calling thread until the write is on disk.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(uniqueKey, true).commit();
    }

    public void uncollectLine(ConnectingLine line) {
        String uniqueKey = line.getUniqueKey();

        Context context = getContext();
        // Uncollecting writes false rather than removing the key, so an entry stays for every line
        // ever collected; reads treat false and a missing key the same way.
        context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(uniqueKey, false).commit();
    }

    public boolean isTheLineCollected(ConnectingLine line) {
        boolean collected = false;
        // A null line, or a line without a station, reads as not collected before getUniqueKey is
        // ever called.
        if (line == null || line.getStation() == null) {
            return collected;
        }
        String uniqueKey = line.getUniqueKey();

        Context context = getContext();
        collected = context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getBoolean(uniqueKey, false);
        return collected;
    }

    private Context getContext() {
        return BootstrapApplication.getInstance();
    }
}
