/*
 * Starts the app process: it publishes itself in a static field, sets up logging and the map SDK,
 * builds the dependency component from both modules, injects itself and loads configuration. The
 * static instance is the root of AndroidModule's Context, so it must be set before the component
 * is built; component() returns null until onCreate has stored it.
 */
package com.galbevio.icity;

import android.app.Application;
import android.content.Intent;

import com.baidu.mapapi.SDKInitializer;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.ui.HomePageActivity;

import timber.log.Timber;

/**
 * iCity application: holds the static instance and the Dagger component, and loads the app
 * configuration at start.
 */
public class BootstrapApplication extends Application {

    private static BootstrapApplication instance;
    private static BootstrapComponent component;

    @Override
    public void onCreate() {
        // Set before anything else, since several classes read getInstance() in static initialisers.
        instance = this;
        super.onCreate();

        // Clearing all trees first means exactly one DebugTree is planted, whatever was planted
        // before.
        Timber.uprootAll();
        Timber.plant(new Timber.DebugTree());

        // The map SDK must be initialised before any MapView is created.
        SDKInitializer.initialize(this);

        component = DaggerBootstrapComponent.builder()
                .androidModule(new AndroidModule())
                .bootstrapModule(new BootstrapModule())
                .build();
        // The component is stored in the static field before this call, so code reached from here
        // can already use component().
        component.inject(this);

        GalbevioSettings.loadICityConfig();
    }

    public static BootstrapApplication getInstance() {
        return instance;
    }

    public static BootstrapComponent component() {
        return component;
    }

    /**
     * Asks the launcher to create a home screen shortcut that opens the home page.
     */
    public void addShortcut() {
        Intent shortcutIntent = new Intent(getApplicationContext(), HomePageActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.icon_app));
        // False tells launchers that honour this extra not to add a second icon for the same
        // target.
        addIntent.putExtra("duplicate", false);
        sendBroadcast(addIntent);
    }
}
