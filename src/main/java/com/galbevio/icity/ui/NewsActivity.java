package com.galbevio.icity.ui;

/**
 * News item details
 */
public class NewsActivity extends BootstrapActivity {
}
