/*
 * Keeps the AccountManager it is constructed with as its only, final state.
 */
package com.galbevio.icity.authenticator;

import android.accounts.AccountManager;

/**
 * Bridge class that obtains a API key for the currently configured account
 */
public class ApiKeyProvider {

    private final AccountManager accountManager;

    public ApiKeyProvider(AccountManager accountManager) {
        this.accountManager = accountManager;
    }
}
