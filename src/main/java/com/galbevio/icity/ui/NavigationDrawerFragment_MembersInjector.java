/*
 * Fills a NavigationDrawerFragment's injected fields. The Fragment injector runs on the instance
 * first, then prefs and bus each receive the result of one get() call on their provider.
 */
package com.galbevio.icity.ui;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import com.squareup.otto.Bus;
import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class NavigationDrawerFragment_MembersInjector implements MembersInjector<NavigationDrawerFragment> {
  private final MembersInjector<Fragment> supertypeInjector;
  private final Provider<SharedPreferences> prefsProvider;
  private final Provider<Bus> busProvider;

  public NavigationDrawerFragment_MembersInjector(MembersInjector<Fragment> supertypeInjector, Provider<SharedPreferences> prefsProvider, Provider<Bus> busProvider) {
    // Asserts check only when assertions are enabled. Otherwise a null argument is stored here and
    // fails later with a NullPointerException inside injectMembers.
    assert supertypeInjector != null;
    this.supertypeInjector = supertypeInjector;
    assert prefsProvider != null;
    this.prefsProvider = prefsProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    // A null instance is rejected before any provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own, the same order as construction.
    supertypeInjector.injectMembers(instance);
    instance.prefs = prefsProvider.get();
    instance.bus = busProvider.get();
  }

  public static MembersInjector<NavigationDrawerFragment> create(MembersInjector<Fragment> supertypeInjector, Provider<SharedPreferences> prefsProvider, Provider<Bus> busProvider) {
    return new NavigationDrawerFragment_MembersInjector(supertypeInjector, prefsProvider, busProvider);
  }
}
