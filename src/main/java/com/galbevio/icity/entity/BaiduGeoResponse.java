/*
 * Package-private fields with no getters, so they are read from this package; Result holds the
 * address and the city.
 */
package com.galbevio.icity.entity;

/**
 * Web reverse geocoder answer; status 0 means found.
 */
public class BaiduGeoResponse {
    int status;
    Result result;

    public static class Result {
        String formatted_address;
        String city;
    }
}
