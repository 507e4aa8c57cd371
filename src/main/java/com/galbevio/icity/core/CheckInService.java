/*
 * Declares the GET request that fetches the check-in location list.
 */
package com.galbevio.icity.core;

import retrofit.http.GET;

public interface CheckInService {
    @GET("/1/classes/Locations")
    public CheckInWrapper getCheckIns();
}
