/*
 * Retrofit interface with one blocking GET that returns the parsed response body.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.BaiduGeoResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Web reverse geocoder: location is "lat,lng".
 */
public interface BaiduLBSService {
    /**
     * The path is relative to the endpoint of whatever RestAdapter implements this interface.
     */
    @GET("/geocoder")
    BaiduGeoResponse geocoder(@Query("ak") String ak,
                              @Query("location") String location,
                              @Query("output") String output);
}
