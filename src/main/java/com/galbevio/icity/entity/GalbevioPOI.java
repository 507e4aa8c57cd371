/*
 * Parcelable point of a route plan: a position, a point name and a city name. writeToParcel and
 * the Parcel constructor must handle the same fields in the same order, and CREATOR lets Android
 * rebuild the object from a parcel.
 */
package com.galbevio.icity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.galbevio.icity.core.Location;

/**
 * A named point for route planning: its position, name and city.
 */
public class GalbevioPOI implements Parcelable {

    Location location;
    String pointName;
    String cityName;

    public GalbevioPOI() {
    }

    public GalbevioPOI(Location location, String pointName, String cityName) {
        this.location = location;
        this.pointName = pointName;
        this.cityName = cityName;
    }

    /**
     * Reads in write order: a presence byte, then latitude and longitude only if present, then the
     * point and city names.
     */
    protected GalbevioPOI(Parcel in) {
        if (in.readByte() != 0) {
            // Java evaluates arguments left to right, so the first double read, the latitude
            // written first, becomes the first argument.
            location = new Location(in.readDouble(), in.readDouble());
        }
        pointName = in.readString();
        cityName = in.readString();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A presence byte stands in for a null location, which two doubles cannot express.
        dest.writeByte((byte) (location == null ? 0 : 1));
        if (location != null) {
            dest.writeDouble(location.getLatitude());
            dest.writeDouble(location.getLongitude());
        }
        dest.writeString(pointName);
        dest.writeString(cityName);
    }

    public static final Creator<GalbevioPOI> CREATOR = new Creator<GalbevioPOI>() {
        @Override
        public GalbevioPOI createFromParcel(Parcel in) {
            return new GalbevioPOI(in);
        }

        @Override
        public GalbevioPOI[] newArray(int size) {
            return new GalbevioPOI[size];
        }
    };
}
