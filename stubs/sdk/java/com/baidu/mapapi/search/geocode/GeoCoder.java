// Stand-in for the Baidu search SDK's GeoCoder (its servers can't be had): reverseGeoCode answers
// with the address of the stand-in data file's place nearest the point, or RESULT_NOT_FOUND
// (no address) when no place lies within 50 km.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.LocalSearchData;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private static final double MAX_DISTANCE_M = 50000;
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        LocalSearchData.Place nearest = null;
        double best = MAX_DISTANCE_M;
        for (LocalSearchData.Place place : LocalSearchData.get().places) {
            // A null location matches no place and ends in RESULT_NOT_FOUND, whereas the SDK's
            // reverseGeoCode throws IllegalArgumentException for a null option or location.
            double d = option.location == null ? Double.MAX_VALUE : LocalSearchData.distance(option.location, place.location());
            if (d <= best) {
                best = d;
                nearest = place;
            }
        }
        if (nearest == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent address = new ReverseGeoCodeResult.AddressComponent();
            address.city = nearest.city;
            address.district = nearest.district;
            address.street = nearest.street;
            address.streetNumber = nearest.streetNumber;
            result.addressDetail = address;
        }
        LocalSearchData.deliver(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
