/*
 * An AppCompat activity that carries a BootstrapService and an Otto bus; both fields are
 * package-private so that its members injector in this package can assign them.
 */
package com.galbevio.icity.authenticator;

import android.support.v7.app.AppCompatActivity;

import com.galbevio.icity.core.BootstrapService;
import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Activity to authenticate the user against an API
 */
public class BootstrapAuthenticatorActivity extends AppCompatActivity {

    @Inject BootstrapService bootstrapService;
    @Inject Bus bus;
}
