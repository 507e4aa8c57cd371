/*
 * Serializable holder for a button's name, icon and outlet, set and read through plain accessors;
 * being Serializable lets it travel inside a serialized EventCell.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

/**
 * A button of an event cell or annotation; outlet is the URL it opens.
 */
public class EventButton implements Serializable {

    String name;
    String outlet;
    String icon;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOutlet() {
        return outlet;
    }

    public void setOutlet(String outlet) {
        this.outlet = outlet;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
