/*
 * A support fragment with a BootstrapServiceProvider and a LogoutService. Both are set through
 * UserListFragment_MembersInjector rather than by any constructor.
 */
package com.galbevio.icity.ui;

import android.support.v4.app.Fragment;

import com.galbevio.icity.BootstrapServiceProvider;
import com.galbevio.icity.authenticator.LogoutService;

import javax.inject.Inject;

public class UserListFragment extends Fragment {

    @Inject protected BootstrapServiceProvider serviceProvider;
    @Inject protected LogoutService logoutService;
}
