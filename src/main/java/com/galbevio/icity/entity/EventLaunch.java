/*
 * Serializable splash campaign holding an image and start and end times as text. compareTo hands
 * both start times to compareStartTimes, so Collections.sort on a list of launches orders them
 * without parsing any date.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

/**
 * A splash image campaign. Times are "yyyy-MM-dd HH:mm:ss"; sorting puts the most recently
 * started event first.
 */
public class EventLaunch implements Comparable<EventLaunch>, Serializable {

    String image;
    String start_time;
    String end_time;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * The fixed-width time text sorts like the time itself; later start first, a missing start last.
     */
    static int compareStartTimes(String start, String otherStart) {
        if (start == null) {
            // Two missing starts compare equal; a missing start sorts after any present one.
            return otherStart == null ? 0 : 1;
        }
        if (otherStart == null) {
            return -1;
        }
        // The arguments are reversed for descending order: a start of 10:00:00 against 09:00:00 on
        // the same day gives a negative result, so the later one sorts first.
        return otherStart.compareTo(start);
    }

    @Override
    public int compareTo(EventLaunch another) {
        return compareStartTimes(start_time, another.start_time);
    }
}
