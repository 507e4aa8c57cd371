/*
 * Serializable pop-up campaign record with an image, an outlet, a start and end time kept as text,
 * and an id. compareTo delegates the start-time ordering to EventLaunch.compareStartTimes and
 * breaks ties on the id.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

/**
 * A pop-up campaign shown once per id; outlet is the URL its image opens. Sorting puts the most
 * recently started event first, then the higher id.
 */
public class EventBell implements Comparable<EventBell>, Serializable {

    long id;
    String image;
    String start_time;
    String end_time;
    String outlet;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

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

    public String getOutlet() {
        return outlet;
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    @Override
    public int compareTo(EventBell another) {
        int result = EventLaunch.compareStartTimes(start_time, another.start_time);
        if (result == 0) {
            // Ties put the higher id first: with ids 5 and 9, comparing 5 against 9 gives 1, so 9
            // sorts ahead. Comparing with > and < avoids the overflow that subtracting two longs
            // and casting the result to int could cause.
            result = another.id > id ? 1 : (another.id < id ? -1 : 0);
        }
        return result;
    }
}
