/*
 * Fills the two injected fields of TimerService as a Dagger MembersInjector. The factory create()
 * and the constructor take a provider for the bus and one for the notification manager, plus the
 * injector of the Service superclass. injectMembers runs the superclass injector first, then
 * assigns each field from a get() on its provider. The direct assignments rely on the service's
 * fields being protected or package-private and visible from this package.
 */
package com.galbevio.icity.core;

import android.app.NotificationManager;
import android.app.Service;
import com.squareup.otto.Bus;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class TimerService_MembersInjector implements MembersInjector<TimerService> {
  private final MembersInjector<Service> supertypeInjector;
  private final Provider<Bus> eventBusProvider;
  private final Provider<NotificationManager> notificationManagerProvider;

  public TimerService_MembersInjector(MembersInjector<Service> supertypeInjector, Provider<Bus> eventBusProvider, Provider<NotificationManager> notificationManagerProvider) {
    // Checked only when assertions are enabled; without them a null provider is stored silently
    // and surfaces as a NullPointerException when injectMembers calls get().
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert eventBusProvider != null;
    this.eventBusProvider = eventBusProvider;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(TimerService instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.eventBus = eventBusProvider.get();
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static MembersInjector<TimerService> create(MembersInjector<Service> supertypeInjector, Provider<Bus> eventBusProvider, Provider<NotificationManager> notificationManagerProvider) {
    return new TimerService_MembersInjector(supertypeInjector, eventBusProvider, notificationManagerProvider);
  }
}
