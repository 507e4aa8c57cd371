/*
 * Retrofit calls intercept for each request it builds. The header value comes from
 * UserAgentProvider, which builds its string once and returns the same text afterwards.
 */
package com.galbevio.icity.core;

import retrofit.RequestInterceptor;

/**
 * Adds the app's User-Agent header to every request of the own backend.
 */
public class RestAdapterRequestInterceptor implements RequestInterceptor {

    private final UserAgentProvider userAgentProvider;

    public RestAdapterRequestInterceptor(UserAgentProvider userAgentProvider) {
        this.userAgentProvider = userAgentProvider;
    }

    @Override
    public void intercept(RequestFacade request) {
        request.addHeader("User-Agent", userAgentProvider.get());
    }
}
