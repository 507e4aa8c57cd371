/*
 * Injects BootstrapTimerActivity. The BootstrapFragmentActivity injector fills the inherited
 * fields first, then the subclass's own eventBus is set.
 */
package com.galbevio.icity.ui;

import com.squareup.otto.Bus;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapTimerActivity_MembersInjector implements MembersInjector<BootstrapTimerActivity> {
  private final MembersInjector<BootstrapFragmentActivity> supertypeInjector;
  private final Provider<Bus> eventBusProvider;

  public BootstrapTimerActivity_MembersInjector(MembersInjector<BootstrapFragmentActivity> supertypeInjector, Provider<Bus> eventBusProvider) {
    // The null checks apply only when assertions are enabled.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
  }

  @Override
  public void injectMembers(BootstrapTimerActivity instance) {
    // Null targets are rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // The subclass field hides the parent's, so two fields exist. The supertype injector fills the
    // parent's and this line fills the subclass's, each from a separate provider call.
    instance.eventBus = eventBusProvider.get();
  }

  public static MembersInjector<BootstrapTimerActivity> create(MembersInjector<BootstrapFragmentActivity> supertypeInjector, Provider<Bus> eventBusProvider) {
    return new BootstrapTimerActivity_MembersInjector(supertypeInjector, eventBusProvider);
  }
}
