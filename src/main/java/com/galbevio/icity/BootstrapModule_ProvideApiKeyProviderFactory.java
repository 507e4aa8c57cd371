/*
 * Builds an ApiKeyProvider for the component by handing the provided AccountManager to
 * BootstrapModule.provideApiKeyProvider.
 */
package com.galbevio.icity;

import android.accounts.AccountManager;
import com.galbevio.icity.authenticator.ApiKeyProvider;
import dagger.internal.Factory;
import javax.inject.Provider;

/**
 * Written by hand in the shape dagger-compiler 2.0.2 generates (annotation processing is off in this
 * build); DaggerBootstrapComponent uses it.
 */
public final class BootstrapModule_ProvideApiKeyProviderFactory implements Factory<ApiKeyProvider> {
  private final BootstrapModule module;
  /**
   * Supplies the AccountManager that the key provider is built around; it is queried on each
   * get().
   */
  private final Provider<AccountManager> accountManagerProvider;

  public BootstrapModule_ProvideApiKeyProviderFactory(BootstrapModule module, Provider<AccountManager> accountManagerProvider) {
    assert module != null;
    this.module = module;
    assert accountManagerProvider != null;
    this.accountManagerProvider = accountManagerProvider;
  }

  @Override
  public ApiKeyProvider get() {
    // A new ApiKeyProvider is made on every call, since neither this class nor the module method
    // keeps one.
    ApiKeyProvider provided = module.provideApiKeyProvider(accountManagerProvider.get());
    // Rejects null, as for every non-@Nullable provider method.
    if (provided == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return provided;
  }

  public static Factory<ApiKeyProvider> create(BootstrapModule module, Provider<AccountManager> accountManagerProvider) {
    return new BootstrapModule_ProvideApiKeyProviderFactory(module, accountManagerProvider);
  }
}
