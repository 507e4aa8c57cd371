/*
 * Subclass of GalbevioPOI that reuses its fields and parcel format and replaces only the
 * point-name lookup; its own CREATOR keeps the subclass across parcelling.
 */
package com.galbevio.icity.entity;

import android.os.Parcel;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;

/**
 * The user's own position; its name is always the "my location" text.
 */
public class GalbevioPOIMyLocation extends GalbevioPOI {

    public GalbevioPOIMyLocation() {
    }

    public GalbevioPOIMyLocation(Location location, String cityName) {
        // The stored name stays null, and writeToParcel writes that null because it reads the
        // field, not the getter.
        super(location, null, cityName);
    }

    protected GalbevioPOIMyLocation(Parcel in) {
        super(in);
    }

    @Override
    public String getPointName() {
        return BootstrapApplication.getInstance().getString(R.string.my_location);
    }

    /**
     * Without this field, unparcelling would use the inherited CREATOR and yield a plain
     * GalbevioPOI with a null name.
     */
    public static final Creator<GalbevioPOIMyLocation> CREATOR = new Creator<GalbevioPOIMyLocation>() {
        @Override
        public GalbevioPOIMyLocation createFromParcel(Parcel in) {
            return new GalbevioPOIMyLocation(in);
        }

        @Override
        public GalbevioPOIMyLocation[] newArray(int size) {
            return new GalbevioPOIMyLocation[size];
        }
    };
}
