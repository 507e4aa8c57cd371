/*
 * Declares one blocking Retrofit call for arriving buses. Unlike the SHB call, direction is an int
 * here and a stop id takes the place of the station index.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.XXGResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Real-time buses from the XXG host, answered in JSON.
 */
public interface XXGService {
    @GET("/bus/arrive")
    XXGResponse xxg(@Query("direction") int direction,
                    @Query("lineid") String lineid,
                    @Query("lineName") String lineName,
                    @Query("stopid") String stopid);
}
