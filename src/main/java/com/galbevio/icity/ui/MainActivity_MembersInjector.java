/*
 * Injects MainActivity. The BootstrapActivity injector runs for the inherited fields, then
 * serviceProvider is set, with the provider asked again on each call.
 */
package com.galbevio.icity.ui;

import com.galbevio.icity.BootstrapServiceProvider;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final MembersInjector<BootstrapActivity> supertypeInjector;
  private final Provider<BootstrapServiceProvider> serviceProviderProvider;

  public MainActivity_MembersInjector(MembersInjector<BootstrapActivity> supertypeInjector, Provider<BootstrapServiceProvider> serviceProviderProvider) {
    // Null arguments are guarded against only when assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert serviceProviderProvider != null;
    this.serviceProviderProvider = serviceProviderProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // A null target throws before any injector runs.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The BootstrapActivity injector passed in runs before serviceProvider is set.
    supertypeInjector.injectMembers(instance);
    instance.serviceProvider = serviceProviderProvider.get();
  }

  /**
   * Static factory matching the constructor.
   */
  public static MembersInjector<MainActivity> create(MembersInjector<BootstrapActivity> supertypeInjector, Provider<BootstrapServiceProvider> serviceProviderProvider) {
    return new MainActivity_MembersInjector(supertypeInjector, serviceProviderProvider);
  }
}
