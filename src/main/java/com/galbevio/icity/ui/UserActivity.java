package com.galbevio.icity.ui;

/**
 * User details
 */
public class UserActivity extends BootstrapActivity {
}
