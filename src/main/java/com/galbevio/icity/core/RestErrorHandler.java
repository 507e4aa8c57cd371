/*
 * Logging uses only the URL and the message. Because the cause is returned unchanged, Retrofit
 * throws that same RetrofitError from the blocking service call, so callers catch RetrofitError.
 */
package com.galbevio.icity.core;

import com.squareup.otto.Bus;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import timber.log.Timber;

/**
 * Logs a failed request and hands the error back to the caller of the service method.
 */
public class RestErrorHandler implements ErrorHandler {

    private final Bus bus;

    public RestErrorHandler(Bus bus) {
        this.bus = bus;
    }

    @Override
    public Throwable handleError(RetrofitError cause) {
        Timber.e("request failed: " + cause.getUrl() + " " + cause.getMessage());
        return cause;
    }
}
