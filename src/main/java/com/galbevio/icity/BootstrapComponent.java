/*
 * Declares the app's singleton-scoped Dagger graph, built from AndroidModule and BootstrapModule.
 * Scoped bindings are shared by every object injected through one component instance. Each inject
 * overload fills the injectable fields of one concrete type; callers pass an activity, fragment,
 * service, dialog or manager they already hold.
 */
package com.galbevio.icity;

import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.core.TimerService;
import com.galbevio.icity.model.BusArrivingReminderManager;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.BootstrapFragmentActivity;
import com.galbevio.icity.ui.BootstrapTimerActivity;
import com.galbevio.icity.ui.BusArrivingReminderDialog;
import com.galbevio.icity.ui.CheckInsListFragment;
import com.galbevio.icity.ui.MainActivity;
import com.galbevio.icity.ui.NavigationDrawerFragment;
import com.galbevio.icity.ui.NewsActivity;
import com.galbevio.icity.ui.NewsListFragment;
import com.galbevio.icity.ui.UserActivity;
import com.galbevio.icity.ui.UserListFragment;
import com.galbevio.icity.ui.view.BusComingReminderDialog;

import dagger.Component;

import javax.inject.Singleton;

@Component(modules = {
        AndroidModule.class,
        BootstrapModule.class
})
@Singleton public interface BootstrapComponent {

	// DaggerBootstrapComponent performs no injection for this type.
	void inject(BootstrapApplication application);

	void inject(BootstrapAuthenticatorActivity activity);

	// Overloads are picked by the argument's static type, so a subclass passed as its parent type
	// gets only the parent's fields.
	void inject(BootstrapTimerActivity timerActivity);

	void inject(MainActivity mainActivity);

	void inject(CheckInsListFragment checkInsListFragment);

	void inject(NavigationDrawerFragment navigationDrawerFragment);

	void inject(NewsActivity newsActivity);

	void inject(NewsListFragment newsListFragment);

	void inject(UserActivity userActivity);

	void inject(UserListFragment userListFragment);

	void inject(TimerService timerService);

	void inject(BootstrapFragmentActivity fragmentActivity);

	void inject(BootstrapActivity bootstrapActivity);

	// Managers and dialogs are filled here after the caller creates them, the same way as the
	// activities above.
	void inject(BusComingReminderManager busComingReminderManager);

	void inject(BusComingReminderDialog busComingReminderDialog);

    void inject(BusArrivingReminderDialog busArrivingReminderDialog);

    void inject(BusArrivingReminderManager busArrivingReminderManager);

    void inject(CampaignEventManager campaignEventManager);
}
