/*
 * Serializable data holder for a named place at a latitude and longitude. It has getters but no
 * setters or constructor arguments, so its values arrive only through reflection-based filling
 * such as deserialization.
 */
package com.galbevio.icity.core;

import java.io.Serializable;

/**
 * A check-in of the template screens: a named place.
 */
public class CheckIn implements Serializable {
    private String objectId;
    private String name;
    private double latitude;
    private double longitude;

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
