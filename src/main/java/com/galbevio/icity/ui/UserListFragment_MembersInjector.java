/*
 * Injects a UserListFragment. After the Fragment injector has run on the instance, serviceProvider
 * and logoutService are taken from their providers with one get() each; create only wraps the
 * constructor.
 */
package com.galbevio.icity.ui;

import android.support.v4.app.Fragment;
import com.galbevio.icity.BootstrapServiceProvider;
import com.galbevio.icity.authenticator.LogoutService;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class UserListFragment_MembersInjector implements MembersInjector<UserListFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<BootstrapServiceProvider> serviceProviderProvider;
  private final Provider<LogoutService> logoutServiceProvider;

  public UserListFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<BootstrapServiceProvider> serviceProviderProvider, Provider<LogoutService> logoutServiceProvider) {
    // A null argument is caught here only when the VM runs with assertions on. Otherwise it is
    // stored and shows up as a NullPointerException on first injection.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert serviceProviderProvider != null;
    this.serviceProviderProvider = serviceProviderProvider;
    assert logoutServiceProvider != null;
    this.logoutServiceProvider = logoutServiceProvider;
  }

  @Override
  public void injectMembers(UserListFragment instance) {
    // Checked before the supertype injector, so a null never reaches it.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    // Fields are assigned in declaration order, and each call to injectMembers fetches new values
    // from the providers.
    instance.serviceProvider = serviceProviderProvider.get();
    instance.logoutService = logoutServiceProvider.get();
  }

  public static MembersInjector<UserListFragment> create(MembersInjector<Fragment> supertypeInjector, Provider<BootstrapServiceProvider> serviceProviderProvider, Provider<LogoutService> logoutServiceProvider) {
    return new UserListFragment_MembersInjector(supertypeInjector, serviceProviderProvider, logoutServiceProvider);
  }
}
