/*
 * Gives the component this app's PackageInfo by passing the provided Context to
 * AndroidModule.providePackageInfo.
 */
package com.galbevio.icity;

import android.content.Context;
import android.content.pm.PackageInfo;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class AndroidModule_ProvidePackageInfoFactory implements Factory<PackageInfo> {
  private final AndroidModule module;
  private final Provider<Context> contextProvider;

  public AndroidModule_ProvidePackageInfoFactory(AndroidModule module, Provider<Context> contextProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public PackageInfo get() {
    // If the package lookup fails, the module throws a RuntimeException wrapping
    // NameNotFoundException, and it leaves this method unchanged.
    PackageInfo provided = module.providePackageInfo(contextProvider.get());
    // A lookup that still yields null is turned into a NullPointerException.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<PackageInfo> create(AndroidModule module, Provider<Context> contextProvider) {
    // Static creation point; it only forwards its arguments to the constructor.
    return new AndroidModule_ProvidePackageInfoFactory(module, contextProvider);
  }
}
