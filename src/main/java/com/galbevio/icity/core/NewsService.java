/*
 * Single Retrofit GET returning the whole news list inside NewsWrapper.
 */
package com.galbevio.icity.core;

import retrofit.http.GET;

/**
 * Fetches every news item in one GET.
 */
public interface NewsService {
    @GET("/1/classes/News")
    NewsWrapper getNews();
}
