/*
 * Wraps BootstrapModule.provideOttoBus as a Factory with no inputs.
 */
package com.galbevio.icity;

import com.squareup.otto.Bus;
import dagger.internal.Factory;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvideOttoBusFactory implements Factory<Bus> {
  private final BootstrapModule module;

  public BootstrapModule_ProvideOttoBusFactory(BootstrapModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public Bus get() {
    // Each call here makes a new Bus; one shared bus exists only if the component wraps this
    // factory in a caching provider, as the module's singleton marking requires.
    Bus provided = module.provideOttoBus();
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<Bus> create(BootstrapModule module) {
    return new BootstrapModule_ProvideOttoBusFactory(module);
  }
}
