/*
 * Builds the network and service layer on top of the platform objects AndroidModule supplies. Data
 * flows one way: app and package info, the telephony manager and the class loader form a
 * UserAgentProvider, which feeds a request interceptor. That interceptor, an error handler holding
 * the event bus, and a Gson instance go into one RestAdapter, which the backend service and the
 * service provider then wrap. Only the bus and the logout service are singletons; every other
 * method has no scope, so each injection builds new objects, including a new RestAdapter.
 */
package com.galbevio.icity;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.galbevio.icity.authenticator.ApiKeyProvider;
import com.galbevio.icity.authenticator.LogoutService;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.Constants;
import com.galbevio.icity.core.RestAdapterRequestInterceptor;
import com.galbevio.icity.core.RestErrorHandler;
import com.galbevio.icity.core.UserAgentProvider;
import com.google.gson.Gson;
import com.squareup.otto.Bus;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Dagger module for setting up provides statements.
 * Register all of your entry points below.
 */
@Module
public class BootstrapModule {

    /**
     * One bus for the whole graph, so anything posting to it and the error handler see the same
     * instance.
     */
    @Singleton
    @Provides
    Bus provideOttoBus() {
        return new Bus();
    }

    @Provides
    @Singleton
    LogoutService provideLogoutService(final Context context, final AccountManager accountManager) {
        return new LogoutService(context, accountManager);
    }

    @Provides
    BootstrapService provideBootstrapService(RestAdapter restAdapter) {
        return new BootstrapService(restAdapter);
    }

    @Provides
    BootstrapServiceProvider provideBootstrapServiceProvider(RestAdapter restAdapter, ApiKeyProvider apiKeyProvider) {
        return new BootstrapServiceProvider(restAdapter, apiKeyProvider);
    }

    @Provides
    ApiKeyProvider provideApiKeyProvider(AccountManager accountManager) {
        return new ApiKeyProvider(accountManager);
    }

    @Provides
    Gson provideGson() {
        return new Gson();
    }

    @Provides
    RestErrorHandler provideRestErrorHandler(Bus bus) {
        return new RestErrorHandler(bus);
    }

    @Provides
    UserAgentProvider providesUserAgentProvider(ApplicationInfo appInfo, PackageInfo packageInfo,
                                                TelephonyManager telephonyManager, ClassLoader classLoader) {
        return new UserAgentProvider(appInfo, packageInfo, telephonyManager, classLoader);
    }

    @Provides
    RestAdapterRequestInterceptor provideRestAdapterRequestInterceptor(UserAgentProvider userAgentProvider) {
        return new RestAdapterRequestInterceptor(userAgentProvider);
    }

    /**
     * The own backend; its address comes from Constants.Http.URL_BASE.
     */
    @Provides
    RestAdapter provideRestAdapter(RestErrorHandler restErrorHandler, RestAdapterRequestInterceptor restRequestInterceptor, Gson gson) {
        // Every request passes through the interceptor before it is sent, and every failure goes
        // to the error handler; FULL logging writes the headers and bodies of requests and
        // responses to the log.
        return new RestAdapter.Builder()
                .setEndpoint(Constants.Http.URL_BASE)
                .setErrorHandler(restErrorHandler)
                .setRequestInterceptor(restRequestInterceptor)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setConverter(new GsonConverter(gson))
                .build();
    }
}
