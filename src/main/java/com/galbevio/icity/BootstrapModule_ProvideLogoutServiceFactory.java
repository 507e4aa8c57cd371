/*
 * Builds a LogoutService for the component by passing a provided Context and AccountManager to
 * BootstrapModule.provideLogoutService.
 */
package com.galbevio.icity;

import android.accounts.AccountManager;
import android.content.Context;
import com.galbevio.icity.authenticator.LogoutService;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvideLogoutServiceFactory implements Factory<LogoutService> {
  private final BootstrapModule module;
  private final Provider<Context> contextProvider;
  /**
   * AndroidModule derives the AccountManager from a Context too, so both inputs trace back to the
   * same application instance.
   */
  private final Provider<AccountManager> accountManagerProvider;

  public BootstrapModule_ProvideLogoutServiceFactory(BootstrapModule module, Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider) {
    assert module != null;
    this.module = module;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public LogoutService get() {
    // Context is resolved before AccountManager; this factory builds a new service each time, and
    // the module's singleton marking takes effect only where the component caches it.
    LogoutService provided = module.provideLogoutService(contextProvider.get(), accountManagerProvider.get());
    // A null service is rejected rather than injected.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<LogoutService> create(BootstrapModule module, Provider<Context> contextProvider, Provider<AccountManager> accountManagerProvider) {
    return new BootstrapModule_ProvideLogoutServiceFactory(module, contextProvider, accountManagerProvider);
  }
}
