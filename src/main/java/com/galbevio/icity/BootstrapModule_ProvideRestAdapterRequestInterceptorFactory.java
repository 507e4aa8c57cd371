/*
 * Builds a RestAdapterRequestInterceptor for the component from a provided UserAgentProvider, via
 * BootstrapModule.provideRestAdapterRequestInterceptor.
 */
package com.galbevio.icity;

import com.galbevio.icity.core.RestAdapterRequestInterceptor;
import com.galbevio.icity.core.UserAgentProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvideRestAdapterRequestInterceptorFactory implements Factory<RestAdapterRequestInterceptor> {
  private final BootstrapModule module;
  /**
   * Resolving this provider builds the UserAgentProvider from app info, package info, the
   * telephony manager and the class loader, so any failure there surfaces from this get().
   */
  private final Provider<UserAgentProvider> userAgentProviderProvider;

  public BootstrapModule_ProvideRestAdapterRequestInterceptorFactory(BootstrapModule module, Provider<UserAgentProvider> userAgentProviderProvider) {
    assert module != null;
    this.module = module;
    assert userAgentProviderProvider != null;
    this.userAgentProviderProvider = userAgentProviderProvider;
  }

  @Override
  public RestAdapterRequestInterceptor get() {
    // A new interceptor and a new user agent provider are made per call; nothing is kept between
    // calls.
    RestAdapterRequestInterceptor provided = module.provideRestAdapterRequestInterceptor(userAgentProviderProvider.get());
    // A null interceptor is refused with an exception.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<RestAdapterRequestInterceptor> create(BootstrapModule module, Provider<UserAgentProvider> userAgentProviderProvider) {
    // Forwards both arguments to the constructor.
    return new BootstrapModule_ProvideRestAdapterRequestInterceptorFactory(module, userAgentProviderProvider);
  }
}
