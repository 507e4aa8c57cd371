/*
 * Builds a UserAgentProvider for the component from four platform inputs, each resolved through
 * its own provider: app info, package info, the telephony manager and the class loader. All four
 * come from AndroidModule methods that read the same Context. get() asks for them again on every
 * call, so nothing is reused between calls unless the component caches the inputs.
 */
package com.galbevio.icity;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;
import com.galbevio.icity.core.UserAgentProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvidesUserAgentProviderFactory implements Factory<UserAgentProvider> {
  private final BootstrapModule module;
  private final Provider<ApplicationInfo> appInfoProvider;
  private final Provider<PackageInfo> packageInfoProvider;
  private final Provider<TelephonyManager> telephonyManagerProvider;
  private final Provider<ClassLoader> classLoaderProvider;

  /**
   * Parameter order must match BootstrapModule.providesUserAgentProvider, since get() passes the
   * values by position.
   */
  public BootstrapModule_ProvidesUserAgentProviderFactory(BootstrapModule module, Provider<ApplicationInfo> appInfoProvider, Provider<PackageInfo> packageInfoProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<ClassLoader> classLoaderProvider) {
    assert module != null;
    this.module = module;
    assert appInfoProvider != null;
    this.appInfoProvider = appInfoProvider;
    assert packageInfoProvider != null;
    this.packageInfoProvider = packageInfoProvider;
    assert telephonyManagerProvider != null;
    this.telephonyManagerProvider = telephonyManagerProvider;
    assert classLoaderProvider != null;
    this.classLoaderProvider = classLoaderProvider;
  }

  @Override
  public UserAgentProvider get() {
    // Inputs are resolved left to right; if the package lookup fails, its RuntimeException stops
    // the call before the telephony manager and class loader are fetched.
    UserAgentProvider provided = module.providesUserAgentProvider(appInfoProvider.get(), packageInfoProvider.get(), telephonyManagerProvider.get(), classLoaderProvider.get());
    // A null provider result is refused with an exception.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<UserAgentProvider> create(BootstrapModule module, Provider<ApplicationInfo> appInfoProvider, Provider<PackageInfo> packageInfoProvider, Provider<TelephonyManager> telephonyManagerProvider, Provider<ClassLoader> classLoaderProvider) {
    return new BootstrapModule_ProvidesUserAgentProviderFactory(module, appInfoProvider, packageInfoProvider, telephonyManagerProvider, classLoaderProvider);
  }
}
