/*
 * Exposes BootstrapModule.provideGson as a Factory that needs nothing but the module.
 */
package com.galbevio.icity;

import com.google.gson.Gson;
import dagger.internal.Factory;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvideGsonFactory implements Factory<Gson> {
  private final BootstrapModule module;

  public BootstrapModule_ProvideGsonFactory(BootstrapModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Gson get() {
    // The module returns new Gson() each time, so callers never share an instance through this
    // factory alone.
    Gson provided = module.provideGson();
    // Kept for the same null rule as every provider here.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Gson> create(BootstrapModule module) {
    return new BootstrapModule_ProvideGsonFactory(module);
  }
}
