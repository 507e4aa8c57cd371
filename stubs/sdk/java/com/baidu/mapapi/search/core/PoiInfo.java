// Stand-in for the Baidu search SDK's PoiInfo (the SDK is served by no registry): one search hit,
// a place or a line.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    public String name;
    public String uid;
    public String address;
    public String city;
    public LatLng location;
    public POITYPE type;

    /**
     * Unlike the SDK's POITYPE, this one has no SUBWAY_STATION.
     */
    public enum POITYPE {
        POINT, BUS_STATION, BUS_LINE, SUBWAY_LINE
    }
}
