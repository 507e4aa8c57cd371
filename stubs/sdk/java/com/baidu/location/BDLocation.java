// Stand-in for the Baidu location SDK's BDLocation (the SDK is served by no registry): one fix.
// A failed fix has Double.MIN_VALUE as latitude and longitude.
package com.baidu.location;

import android.os.Parcel;
import android.os.Parcelable;

public class BDLocation implements Parcelable {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String locTypeDescription;

    /**
     * Package-private here, so only this package can build a fix, whereas the SDK's BDLocation has
     * a public no-argument constructor and setters such as setLatitude.
     */
    BDLocation(double latitude, double longitude, String city, String locTypeDescription) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.locTypeDescription = locTypeDescription;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getLocTypeDescription() {
        return locTypeDescription;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(city);
        dest.writeString(locTypeDescription);
    }

    public static final Creator<BDLocation> CREATOR = new Creator<BDLocation>() {
        @Override
        public BDLocation createFromParcel(Parcel in) {
            return new BDLocation(in.readDouble(), in.readDouble(), in.readString(), in.readString());
        }

        @Override
        public BDLocation[] newArray(int size) {
            return new BDLocation[size];
        }
    };
}
