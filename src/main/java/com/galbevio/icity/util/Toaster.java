/*
 * Shows short toasts from any thread by posting to the main looper when called elsewhere; a null
 * context or message shows nothing.
 */
package com.galbevio.icity.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread; a null context shows nothing.
 */
public final class Toaster {

    private Toaster() {
    }

    public static void showShort(final Context context, final int resId) {
        if (context == null) {
            return;
        }
        // The string is resolved on the calling thread before any posting happens.
        showShort(context, context.getString(resId));
    }

    public static void showShort(final Context context, final String message) {
        if (context == null || message == null) {
            return;
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        };
        // Toast needs a thread with a looper, so calls from other threads post the work to the
        // main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }
}
