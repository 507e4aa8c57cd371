/*
 * Keeps the Context and AccountManager it is constructed with in protected final fields, so
 * subclasses can read them but never replace them.
 */
package com.galbevio.icity.authenticator;

import android.accounts.AccountManager;
import android.content.Context;

/**
 * Class used for logging a user out.
 */
public class LogoutService {

    protected final Context context;
    protected final AccountManager accountManager;

    public LogoutService(final Context context, final AccountManager accountManager) {
        this.context = context;
        this.accountManager = accountManager;
    }
}
