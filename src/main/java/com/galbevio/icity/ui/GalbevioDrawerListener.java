/*
 * Keeps the drawer layout and the home activity so that toggleDrawer can open or close a given
 * drawer view and the open callback can reach the activity. The slide, close and state callbacks
 * do nothing.
 */
package com.galbevio.icity.ui;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Listens to the home page's side drawer and opens or closes it from the navigation icon. The
 * soft keyboard is hidden when the drawer opens, so it does not cover the sidebar.
 */
public class GalbevioDrawerListener implements DrawerLayout.DrawerListener {

    private final DrawerLayout mDrawerLayout;
    private final HomePageActivity mActivity;

    public GalbevioDrawerListener(DrawerLayout drawerLayout, HomePageActivity activity) {
        mDrawerLayout = drawerLayout;
        mActivity = activity;
    }

    public void toggleDrawer(View drawer) {
        // State is read from the drawer view passed in, so the toggle acts on that drawer only.
        if (mDrawerLayout.isDrawerOpen(drawer)) {
            mDrawerLayout.closeDrawer(drawer);
        } else {
            mDrawerLayout.openDrawer(drawer);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        // Fires once the drawer is fully open, not while it slides.
        mActivity.hideSoftKeyboard();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
