/*
 * Fills BootstrapFragmentActivity's one injected field. The AppCompatActivity injector runs first,
 * then eventBus gets a value from its provider on every injectMembers call.
 */
package com.galbevio.icity.ui;

import android.support.v7.app.AppCompatActivity;
import com.squareup.otto.Bus;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapFragmentActivity_MembersInjector implements MembersInjector<BootstrapFragmentActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<Bus> eventBusProvider;

  public BootstrapFragmentActivity_MembersInjector(MembersInjector<AppCompatActivity> supertypeInjector, Provider<Bus> eventBusProvider) {
    // These checks apply only with assertions on; with them off, a null is stored and fails at the
    // first injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public void injectMembers(BootstrapFragmentActivity instance) {
    // Rejects a null target before either injector touches it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Parent types are injected before this type's field, so the order follows the class hierarchy
    // from the top.
    supertypeInjector.injectMembers(instance);
    instance.eventBus = eventBusProvider.get();
  }

  public static MembersInjector<BootstrapFragmentActivity> create(MembersInjector<AppCompatActivity> supertypeInjector, Provider<Bus> eventBusProvider) {
    return new BootstrapFragmentActivity_MembersInjector(supertypeInjector, eventBusProvider);
  }
}
