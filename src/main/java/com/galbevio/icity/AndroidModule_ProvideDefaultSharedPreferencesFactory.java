/*
 * Produces the app's default SharedPreferences by passing the provided Context to
 * AndroidModule.provideDefaultSharedPreferences each time get() runs.
 */
package com.galbevio.icity;

import android.content.Context;
import android.content.SharedPreferences;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class AndroidModule_ProvideDefaultSharedPreferencesFactory implements Factory<SharedPreferences> {
  private final AndroidModule module;
  /**
   * Its get() is called inside this factory's get(), so a failing Context lookup surfaces here.
   */
  private final Provider<Context> contextProvider;

  public AndroidModule_ProvideDefaultSharedPreferencesFactory(AndroidModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    // The module reads preferences through PreferenceManager, so the file name and mode come from
    // that default, not from this class.
    SharedPreferences provided = module.provideDefaultSharedPreferences(contextProvider.get());
    // A null here stops injection with a NullPointerException rather than handing null to the
    // dependent.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<SharedPreferences> create(AndroidModule module, Provider<Context> contextProvider) {
    return new AndroidModule_ProvideDefaultSharedPreferencesFactory(module, contextProvider);
  }
}
