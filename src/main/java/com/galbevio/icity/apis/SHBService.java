/*
 * Declares one Retrofit call for live bus positions on a line. Retrofit writes each argument as a
 * query parameter, so the boolean direction is sent as the text true or false.
 */
package com.galbevio.icity.apis;

import com.galbevio.icity.entity.SHBResponse;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Real-time buses from the SHB host, answered in XML (one car element per bus).
 */
public interface SHBService {
    @GET("/bus/realtime")
    SHBResponse shb(@Query("direction") boolean direction,
                    @Query("lineid") String lineid,
                    @Query("my") String my,
                    @Query("stationIndex") int stationIndex,
                    @Query("t") String timeStamp);
}
