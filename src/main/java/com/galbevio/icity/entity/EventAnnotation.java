/*
 * Serializable campaign marker with an id, a map position, a time window, a title and subtitle,
 * and its list of EventButton entries, each reachable by getter and setter. The start and end
 * times stay as received text; nothing here parses them or checks that location has two entries.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A campaign marker on the map; location is [latitude, longitude].
 */
public class EventAnnotation implements Serializable {

    long id;
    List<Double> location;
    String start_time;
    String end_time;
    String title;
    String subtitle;
    List<EventButton> buttons;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public List<Double> getLocation() {
        return location;
    }

    public void setLocation(List<Double> location) {
        this.location = location;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public List<EventButton> getButtons() {
        return buttons;
    }

    public void setButtons(List<EventButton> buttons) {
        this.buttons = buttons;
    }
}
