/*
 * Formats SystemClock.elapsedRealtime() readings as wall-clock time strings in the default time
 * zone.
 */
package com.galbevio.icity.util;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;

public final class TimeUtil {

    private TimeUtil() {
    }

    /**
     * The wall clock time at which SystemClock.elapsedRealtime() reads the given value, as
     * "yyyy-MM-dd HH:mm:ss".
     */
    public static String displayElapsedRealtime(long elapsedRealtime) {
        // Shifts by the current gap between the two clocks. For example, if elapsedRealtime reads
        // 50000 now, the value 20000 shows the time 30 s ago.
        long wallTime = System.currentTimeMillis() - SystemClock.elapsedRealtime() + elapsedRealtime;
        // A new formatter is made on each call because SimpleDateFormat must not be shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(wallTime));
    }
}
