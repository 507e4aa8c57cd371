/*
 * Two blocking Retrofit GETs; authenticate sends the email and password as query parameters and
 * returns the parsed User.
 */
package com.galbevio.icity.core;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Lists the users and logs one in by email and password.
 */
public interface UserService {
    @GET("/1/users")
    UsersWrapper getUsers();

    @GET("/1/login")
    User authenticate(@Query("email") String email, @Query("password") String password);
}
