/*
 * Holds only an injected event bus. Nothing in this class triggers injection, so its injector must
 * be run from outside.
 */
package com.galbevio.icity.ui;

import android.support.v7.app.AppCompatActivity;

import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Base class for all Bootstrap Activities that need fragments.
 */
public class BootstrapFragmentActivity extends AppCompatActivity {

    @Inject
    protected Bus eventBus;
}
