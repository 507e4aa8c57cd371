/*
 * Produces a RestErrorHandler for the component by passing a provided Bus to
 * BootstrapModule.provideRestErrorHandler.
 */
package com.galbevio.icity;

import com.galbevio.icity.core.RestErrorHandler;
import com.squareup.otto.Bus;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvideRestErrorHandlerFactory implements Factory<RestErrorHandler> {
  private final BootstrapModule module;
  /**
   * The module marks its Bus as singleton, so where the component caches it this yields the same
   * bus every other consumer gets.
   */
  private final Provider<Bus> busProvider;

  public BootstrapModule_ProvideRestErrorHandlerFactory(BootstrapModule module, Provider<Bus> busProvider) {
    assert module != null;
    this.module = module;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public RestErrorHandler get() {
    // Builds a new handler per call, around whatever bus the provider returns.
    RestErrorHandler provided = module.provideRestErrorHandler(busProvider.get());
    // Null is rejected here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestErrorHandler> create(BootstrapModule module, Provider<Bus> busProvider) {
    return new BootstrapModule_ProvideRestErrorHandlerFactory(module, busProvider);
  }
}
