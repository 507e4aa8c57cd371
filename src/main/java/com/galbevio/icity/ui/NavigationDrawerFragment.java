/*
 * A support fragment holding a SharedPreferences and an Otto Bus. Both are set by field injection
 * through NavigationDrawerFragment_MembersInjector, never in this class's own code.
 */
package com.galbevio.icity.ui;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import com.squareup.otto.Bus;

import javax.inject.Inject;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends Fragment {

    @Inject SharedPreferences prefs;
    @Inject Bus bus;
}
