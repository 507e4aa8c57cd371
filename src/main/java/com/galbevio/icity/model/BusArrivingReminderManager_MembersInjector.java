/*
 * Dagger members injector that fills BusArrivingReminderManager's bootstrapService. create wraps a
 * provider, and each injectMembers call fetches a service from it and writes the field, so
 * instances share one service only if the provider returns the same one.
 */
package com.galbevio.icity.model;

import com.galbevio.icity.core.BootstrapService;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BusArrivingReminderManager_MembersInjector implements MembersInjector<BusArrivingReminderManager> {
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BusArrivingReminderManager_MembersInjector(Provider<BootstrapService> bootstrapServiceProvider) {
    // Checked only when assertions are enabled.
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BusArrivingReminderManager instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // A direct field write, which needs the field to be visible from this package.
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BusArrivingReminderManager> create(Provider<BootstrapService> bootstrapServiceProvider) {
    return new BusArrivingReminderManager_MembersInjector(bootstrapServiceProvider);
  }
}
