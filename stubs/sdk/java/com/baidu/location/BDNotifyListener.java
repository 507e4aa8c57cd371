// Stand-in for the Baidu location SDK's BDNotifyListener (the SDK is served by no registry): a
// LocationClient calls onNotify for each fix within radius metres of the point set here.
package com.baidu.location;

public class BDNotifyListener {
    double latitude;
    double longitude;
    float radius = -1;

    /**
     * coorType is ignored here, unlike in the real SDK.
     */
    public void SetNotifyLocation(double latitude, double longitude, float radius, String coorType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public void onNotify(BDLocation location, float distance) {
    }
}
