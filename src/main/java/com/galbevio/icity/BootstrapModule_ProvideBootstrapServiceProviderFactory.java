/*
 * Creates a BootstrapServiceProvider for the component from two provided inputs, a RestAdapter and
 * an ApiKeyProvider, passed to BootstrapModule.provideBootstrapServiceProvider.
 */
package com.galbevio.icity;

import com.galbevio.icity.authenticator.ApiKeyProvider;
import dagger.internal.Factory;
import javax.inject.Provider;
import retrofit.RestAdapter;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvideBootstrapServiceProviderFactory implements Factory<BootstrapServiceProvider> {
  private final BootstrapModule module;
  private final Provider<RestAdapter> restAdapterProvider;
  private final Provider<ApiKeyProvider> apiKeyProviderProvider;

  /**
   * Argument order matches the module method's parameters: adapter first, then key provider.
   */
  public BootstrapModule_ProvideBootstrapServiceProviderFactory(BootstrapModule module, Provider<RestAdapter> restAdapterProvider, Provider<ApiKeyProvider> apiKeyProviderProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
    assert apiKeyProviderProvider != null;
    this.apiKeyProviderProvider = apiKeyProviderProvider;
  }

  @Override
  public BootstrapServiceProvider get() {
    // Arguments are evaluated left to right, so the RestAdapter is built before the
    // ApiKeyProvider; an exception from the first means the second is never requested.
    BootstrapServiceProvider provided = module.provideBootstrapServiceProvider(restAdapterProvider.get(), apiKeyProviderProvider.get());
    // A null from the module becomes a NullPointerException here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BootstrapServiceProvider> create(BootstrapModule module, Provider<RestAdapter> restAdapterProvider, Provider<ApiKeyProvider> apiKeyProviderProvider) {
    // Only forwards to the constructor; nothing is validated beyond its asserts.
    return new BootstrapModule_ProvideBootstrapServiceProviderFactory(module, restAdapterProvider, apiKeyProviderProvider);
  }
}
