/*
 * Assembles the RestAdapter for the component from three provided inputs: the error handler, the
 * request interceptor and Gson. It holds one provider per parameter of
 * BootstrapModule.provideRestAdapter and resolves all three on every get(). The whole chain behind
 * them, down to the user agent data, is therefore pulled again each time.
 */
package com.galbevio.icity;

import com.galbevio.icity.core.RestAdapterRequestInterceptor;
import com.galbevio.icity.core.RestErrorHandler;
import com.google.gson.Gson;
import dagger.internal.Factory;
import javax.inject.Provider;
import retrofit.RestAdapter;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvideRestAdapterFactory implements Factory<RestAdapter> {
  private final BootstrapModule module;
  private final Provider<RestErrorHandler> restErrorHandlerProvider;
  private final Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider;
  /**
   * Gives a new Gson per call unless the component caches it, since the Gson provider method has
   * no scope.
   */
  private final Provider<Gson> gsonProvider;

  public BootstrapModule_ProvideRestAdapterFactory(BootstrapModule module, Provider<RestErrorHandler> restErrorHandlerProvider, Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider, Provider<Gson> gsonProvider) {
    assert module != null;
    this.module = module;
    assert restErrorHandlerProvider != null;
    this.restErrorHandlerProvider = restErrorHandlerProvider;
    assert restRequestInterceptorProvider != null;
    this.restRequestInterceptorProvider = restRequestInterceptorProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RestAdapter get() {
    // Arguments are evaluated left to right, so the error handler is built first and Gson last; a
    // failure in one skips the rest.
    RestAdapter provided = module.provideRestAdapter(restErrorHandlerProvider.get(), restRequestInterceptorProvider.get(), gsonProvider.get());
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapter> create(BootstrapModule module, Provider<RestErrorHandler> restErrorHandlerProvider, Provider<RestAdapterRequestInterceptor> restRequestInterceptorProvider, Provider<Gson> gsonProvider) {
    return new BootstrapModule_ProvideRestAdapterFactory(module, restErrorHandlerProvider, restRequestInterceptorProvider, gsonProvider);
  }
}
