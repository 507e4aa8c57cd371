/*
 * Fills the two injected fields of BootstrapAuthenticatorActivity as a Dagger MembersInjector.
 * create() and the constructor take one provider per field plus the injector of the superclass
 * AppCompatActivity. injectMembers runs that superclass injector first, then assigns each field
 * from a get() call on its provider, once per injected instance. The direct assignments compile
 * only because the activity's fields are package-private and this class shares their package.
 */
package com.galbevio.icity.authenticator;

import android.support.v7.app.AppCompatActivity;
import com.galbevio.icity.core.BootstrapService;
import com.squareup.otto.Bus;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapAuthenticatorActivity_MembersInjector implements MembersInjector<BootstrapAuthenticatorActivity> {
  private final MembersInjector<AppCompatActivity> supertypeInjector;
  private final Provider<BootstrapService> bootstrapServiceProvider;
  private final Provider<Bus> busProvider;

  public BootstrapAuthenticatorActivity_MembersInjector(MembersInjector<AppCompatActivity> supertypeInjector, Provider<BootstrapService> bootstrapServiceProvider, Provider<Bus> busProvider) {
    // These asserts run only when the JVM has assertions enabled; otherwise a null argument is
    // stored and fails later with a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert bootstrapServiceProvider != null;
    this.bootstrapServiceProvider = bootstrapServiceProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(BootstrapAuthenticatorActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    supertypeInjector.injectMembers(instance);
    instance.bootstrapService = bootstrapServiceProvider.get();
    instance.bus = busProvider.get();
  }

  public static MembersInjector<BootstrapAuthenticatorActivity> create(MembersInjector<AppCompatActivity> supertypeInjector, Provider<BootstrapService> bootstrapServiceProvider, Provider<Bus> busProvider) {
    return new BootstrapAuthenticatorActivity_MembersInjector(supertypeInjector, bootstrapServiceProvider, busProvider);
  }
}
