/*
 * Adds an injected service provider to the fields BootstrapActivity already receives.
 */
package com.galbevio.icity.ui;

import com.galbevio.icity.BootstrapServiceProvider;

import javax.inject.Inject;

/**
 * Initial activity of the bootstrap template
 */
public class MainActivity extends BootstrapActivity {

    @Inject protected BootstrapServiceProvider serviceProvider;
}
