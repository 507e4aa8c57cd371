/*
 * Fills BootstrapActivity's two injected fields. The AppCompatActivity injector runs first, then
 * eventBus and bootstrapService each take a value from their own provider. The providers are asked
 * again on every injectMembers call, so whether instances are shared depends on how the providers
 * return them.
 */
package com.galbevio.icity.ui;

import android.support.v7.app.AppCompatActivity;
import com.galbevio.icity.core.BootstrapService;
import com.squareup.otto.Bus;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapActivity_MembersInjector implements MembersInjector<BootstrapActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<Bus> eventBusProvider;
  private final Provider<BootstrapService> bootstrapServiceProvider;

  public BootstrapActivity_MembersInjector(MembersInjector<AppCompatActivity> supertypeInjector, Provider<Bus> eventBusProvider, Provider<BootstrapService> bootstrapServiceProvider) {
    // These asserts run only when assertions are enabled; otherwise a null provider is stored and
    // throws on first use.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
  }

  @Override
  public void injectMembers(BootstrapActivity instance) {
    // A null target fails at once with a clear message instead of partway through.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass injection comes first, so inherited fields are set before this class's own.
    supertypeInjector.injectMembers(instance);
    instance.eventBus = eventBusProvider.get();
    instance.bootstrapService = bootstrapServiceProvider.get();
  }

  public static MembersInjector<BootstrapActivity> create(MembersInjector<AppCompatActivity> supertypeInjector, Provider<Bus> eventBusProvider, Provider<BootstrapService> bootstrapServiceProvider) {
    return new BootstrapActivity_MembersInjector(supertypeInjector, eventBusProvider, bootstrapServiceProvider);
  }
}
