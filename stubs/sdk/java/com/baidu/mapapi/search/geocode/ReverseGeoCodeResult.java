// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (the SDK is served by no registry).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    AddressComponent addressDetail;

    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    /**
     * Has no province field, unlike the SDK's AddressComponent.
     */
    public static class AddressComponent {
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }
}
