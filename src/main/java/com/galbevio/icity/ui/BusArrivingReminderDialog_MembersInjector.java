/*
 * Injects BusArrivingReminderDialog. The injector for its Dialog supertype runs first, then
 * notificationManager is set from the provider on every injectMembers call.
 */
package com.galbevio.icity.ui;

import android.app.Dialog;
import android.app.NotificationManager;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BusArrivingReminderDialog_MembersInjector implements MembersInjector<BusArrivingReminderDialog> {
  private final MembersInjector<Dialog> supertypeInjector;
  private final Provider<NotificationManager> notificationManagerProvider;

  public BusArrivingReminderDialog_MembersInjector(MembersInjector<Dialog> supertypeInjector, Provider<NotificationManager> notificationManagerProvider) {
    // Null arguments are rejected only when assertions are enabled; otherwise a null provider
    // fails on first injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(BusArrivingReminderDialog instance) {
    // Checked first so the supertype injector never receives a null target.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Dialog fields are handled before the reminder's own field.
    supertypeInjector.injectMembers(instance);
    instance.notificationManager = notificationManagerProvider.get();
  }

  /**
   * Static factory taking the same arguments as the constructor.
   */
  public static MembersInjector<BusArrivingReminderDialog> create(MembersInjector<Dialog> supertypeInjector, Provider<NotificationManager> notificationManagerProvider) {
    return new BusArrivingReminderDialog_MembersInjector(supertypeInjector, notificationManagerProvider);
  }
}
