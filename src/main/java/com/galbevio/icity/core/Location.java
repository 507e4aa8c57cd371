/*
 * An immutable latitude and longitude pair that converts to and from the map library's LatLng. It
 * supports Java serialization for storage inside entities and Parcelable for intents; the parcel
 * form is just the two doubles.
 */
package com.galbevio.icity.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A point given by latitude and longitude, which can be kept in entities and sent in intents.
 */
public class Location implements Serializable, Parcelable {

    private double latitude;
    private double longitude;

    public Location(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /**
     * A null latLng throws a NullPointerException.
     */
    public static Location from(LatLng latLng) {
        return new Location(latLng.latitude, latLng.longitude);
    }

    /**
     * A null list yields an empty list rather than null, so callers can iterate the result without
     * a null check.
     */
    public static List<LatLng> toLatLng(List<Location> locations) {
        List<LatLng> latLngs = new ArrayList<>();
        if (locations != null) {
            for (Location location : locations) {
                latLngs.add(location.toLatLng());
            }
        }
        return latLngs;
    }

    public LatLng toLatLng() {
        return new LatLng(latitude, longitude);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Creator<Location> CREATOR = new Creator<Location>() {
        @Override
        public Location createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so the first readDouble is the latitude,
            // matching the write order in writeToParcel; changing either side alone would swap the
            // coordinates.
            return new Location(source.readDouble(), source.readDouble());
        }

        @Override
        public Location[] newArray(int size) {
            return new Location[size];
        }
    };
}
