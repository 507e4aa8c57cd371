/*
 * Produces a BootstrapService for the component, built by BootstrapModule.provideBootstrapService
 * from a provided RestAdapter.
 */
package com.galbevio.icity;

import com.galbevio.icity.core.BootstrapService;
import dagger.internal.Factory;
import javax.inject.Provider;
import retrofit.RestAdapter;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvideBootstrapServiceFactory implements Factory<BootstrapService> {
  private final BootstrapModule module;
  /**
   * Each get() pulls a RestAdapter from this provider; since the adapter's provider method has no
   * scope, that can mean a fresh adapter and its whole dependency chain per call.
   */
  private final Provider<RestAdapter> restAdapterProvider;

  public BootstrapModule_ProvideBootstrapServiceFactory(BootstrapModule module, Provider<RestAdapter> restAdapterProvider) {
    assert module != null;
    this.module = module;
    assert restAdapterProvider != null;
    this.restAdapterProvider = restAdapterProvider;
  }

  @Override
  public BootstrapService get() {
    BootstrapService provided = module.provideBootstrapService(restAdapterProvider.get());
    // Turns a null service into an exception instead of injecting it.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<BootstrapService> create(BootstrapModule module, Provider<RestAdapter> restAdapterProvider) {
    // Forwards both arguments unchanged.
    return new BootstrapModule_ProvideBootstrapServiceFactory(module, restAdapterProvider);
  }
}
