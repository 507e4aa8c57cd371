/*
 * Activity subclass that declares its own eventBus, hiding the parent's.
 */
package com.galbevio.icity.ui;

import com.squareup.otto.Bus;

import javax.inject.Inject;

public class BootstrapTimerActivity extends BootstrapFragmentActivity {

    @Inject Bus eventBus;
}
