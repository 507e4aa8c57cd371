/*
 * Keeps the REST adapter and API key provider that BootstrapModule passes in, in final fields
 * fixed for the life of the object.
 */
package com.galbevio.icity;

import com.galbevio.icity.authenticator.ApiKeyProvider;

import retrofit.RestAdapter;

/**
 * Provider for a BootstrapService instance
 */
public class BootstrapServiceProvider {

    private final RestAdapter restAdapter;
    private final ApiKeyProvider keyProvider;

    public BootstrapServiceProvider(RestAdapter restAdapter, ApiKeyProvider keyProvider) {
        this.restAdapter = restAdapter;
        this.keyProvider = keyProvider;
    }
}
