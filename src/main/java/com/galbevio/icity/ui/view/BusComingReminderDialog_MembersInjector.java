/*
 * Fills the injected members of a BusComingReminderDialog in two steps. The Dialog supertype
 * injector runs first, then notificationManager is taken from its provider. The provider is asked
 * again on every injectMembers call, so whether dialogs share one NotificationManager depends on
 * that provider.
 */
package com.galbevio.icity.ui.view;

import android.app.Dialog;
import android.app.NotificationManager;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BusComingReminderDialog_MembersInjector implements MembersInjector<BusComingReminderDialog> {
  private final MembersInjector<Dialog> supertypeInjector;
  private final Provider<NotificationManager> notificationManagerProvider;

  public BusComingReminderDialog_MembersInjector(MembersInjector<Dialog> supertypeInjector, Provider<NotificationManager> notificationManagerProvider) {
    // These asserts only run when assertions are enabled; otherwise a null is stored and fails
    // later, on the first injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert notificationManagerProvider != null;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(BusComingReminderDialog instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The supertype goes first so that members declared higher up are set before this class's own.
    supertypeInjector.injectMembers(instance);
    // Assigns the field directly, so notificationManager must stay non-private and visible within
    // this package.
    instance.notificationManager = notificationManagerProvider.get();
  }

  public static MembersInjector<BusComingReminderDialog> create(MembersInjector<Dialog> supertypeInjector, Provider<NotificationManager> notificationManagerProvider) {
    return new BusComingReminderDialog_MembersInjector(supertypeInjector, notificationManagerProvider);
  }
}
