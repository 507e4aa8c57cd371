/*
 * Implements BootstrapComponent by building a graph of javax.inject providers once, in initialize,
 * and handing each inject call to a MembersInjector that reads from those providers. Builder
 * supplies the two modules, creating default ones when none are set, and passes itself to the
 * private constructor. Factories for Android services, the REST stack and the app services are
 * chained, so the RestAdapter provider pulls the error handler, request interceptor and Gson
 * providers whenever it is asked for a value. Only the Bus, application Context and LogoutService
 * providers are wrapped in ScopedProvider, so they are shared across all injections from one
 * component instance.
 */
package com.galbevio.icity;

import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.telephony.TelephonyManager;

import com.google.gson.Gson;
import com.squareup.otto.Bus;
import com.galbevio.icity.authenticator.ApiKeyProvider;
import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity;
import com.galbevio.icity.authenticator.BootstrapAuthenticatorActivity_MembersInjector;
import com.galbevio.icity.authenticator.LogoutService;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.RestAdapterRequestInterceptor;
import com.galbevio.icity.core.RestErrorHandler;
import com.galbevio.icity.core.TimerService;
import com.galbevio.icity.core.TimerService_MembersInjector;
import com.galbevio.icity.core.UserAgentProvider;
import com.galbevio.icity.model.BusArrivingReminderManager;
import com.galbevio.icity.model.BusArrivingReminderManager_MembersInjector;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.BusComingReminderManager_MembersInjector;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.CampaignEventManager_MembersInjector;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.BootstrapActivity_MembersInjector;
import com.galbevio.icity.ui.BootstrapFragmentActivity;
import com.galbevio.icity.ui.BootstrapFragmentActivity_MembersInjector;
import com.galbevio.icity.ui.BootstrapTimerActivity;
import com.galbevio.icity.ui.BootstrapTimerActivity_MembersInjector;
import com.galbevio.icity.ui.BusArrivingReminderDialog;
import com.galbevio.icity.ui.BusArrivingReminderDialog_MembersInjector;
import com.galbevio.icity.ui.CheckInsListFragment;
import com.galbevio.icity.ui.CheckInsListFragment_MembersInjector;
import com.galbevio.icity.ui.MainActivity;
import com.galbevio.icity.ui.MainActivity_MembersInjector;
import com.galbevio.icity.ui.NavigationDrawerFragment;
import com.galbevio.icity.ui.NavigationDrawerFragment_MembersInjector;
import com.galbevio.icity.ui.NewsActivity;
import com.galbevio.icity.ui.NewsListFragment;
import com.galbevio.icity.ui.NewsListFragment_MembersInjector;
import com.galbevio.icity.ui.UserActivity;
import com.galbevio.icity.ui.UserListFragment;
import com.galbevio.icity.ui.UserListFragment_MembersInjector;
import com.galbevio.icity.ui.view.BusComingReminderDialog;
import com.galbevio.icity.ui.view.BusComingReminderDialog_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import retrofit.RestAdapter;

/**
 * Each field is assigned once in initialize and not changed afterwards, so inject calls always
 * read the same references.
 */
public final class DaggerBootstrapComponent implements BootstrapComponent {
  /**
   * Wrapped in ScopedProvider: the first get creates the Bus and later gets return that same
   * instance, so posters and subscribers injected from this component share one bus.
   */
  private Provider<Bus> provideOttoBusProvider;
  private Provider<RestErrorHandler> provideRestErrorHandlerProvider;
  /**
   * Scoped like the bus; every Android service provider below derives from this one Context.
   */
  private Provider<Context> provideAppContextProvider;
  private Provider<ApplicationInfo> provideApplicationInfoProvider;
  private Provider<PackageInfo> providePackageInfoProvider;
  private Provider<TelephonyManager> provideTelephonyManagerProvider;
  private Provider<ClassLoader> provideClassLoaderProvider;
  private Provider<UserAgentProvider> providesUserAgentProvider;
  private Provider<RestAdapterRequestInterceptor> provideRestAdapterRequestInterceptorProvider;
  private Provider<Gson> provideGsonProvider;
  private Provider<RestAdapter> provideRestAdapterProvider;
  /**
   * Supplies BootstrapService directly. Do not confuse it with provideBootstrapServiceProvider1,
   * which supplies a BootstrapServiceProvider built from the RestAdapter plus the ApiKeyProvider.
   */
  private Provider<BootstrapService> provideBootstrapServiceProvider;
  private MembersInjector<BootstrapAuthenticatorActivity> bootstrapAuthenticatorActivityMembersInjector;
  private MembersInjector<BootstrapFragmentActivity> bootstrapFragmentActivityMembersInjector;
  private MembersInjector<BootstrapTimerActivity> bootstrapTimerActivityMembersInjector;
  private MembersInjector<BootstrapActivity> bootstrapActivityMembersInjector;
  private Provider<AccountManager> provideAccountManagerProvider;
  private Provider<ApiKeyProvider> provideApiKeyProvider;
  /**
   * The trailing 1 separates this name from the BootstrapService provider above; MainActivity and
   * the three list fragments use it.
   */
  private Provider<BootstrapServiceProvider> provideBootstrapServiceProvider1;
  private MembersInjector<MainActivity> mainActivityMembersInjector;
  /**
   * Scoped, so every fragment that receives a LogoutService works with the same one.
   */
  private Provider<LogoutService> provideLogoutServiceProvider;
  private MembersInjector<CheckInsListFragment> checkInsListFragmentMembersInjector;
  private Provider<SharedPreferences> provideDefaultSharedPreferencesProvider;
  private MembersInjector<NavigationDrawerFragment> navigationDrawerFragmentMembersInjector;
  private MembersInjector<NewsActivity> newsActivityMembersInjector;
  private MembersInjector<NewsListFragment> newsListFragmentMembersInjector;
  private MembersInjector<UserActivity> userActivityMembersInjector;
  private MembersInjector<UserListFragment> userListFragmentMembersInjector;
  private Provider<NotificationManager> provideNotificationManagerProvider;
  private MembersInjector<TimerService> timerServiceMembersInjector;
  private MembersInjector<BusComingReminderManager> busComingReminderManagerMembersInjector;
  private MembersInjector<BusComingReminderDialog> busComingReminderDialogMembersInjector;
  private MembersInjector<BusArrivingReminderDialog> busArrivingReminderDialogMembersInjector;
  private MembersInjector<BusArrivingReminderManager> busArrivingReminderManagerMembersInjector;
  private MembersInjector<CampaignEventManager> campaignEventManagerMembersInjector;

  /**
   * Reached only through Builder.build, which has already filled both modules; the assert runs
   * only when assertions are enabled.
   */
  private DaggerBootstrapComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Shortcut with default modules, for example a new AndroidModule from its no-argument
   * constructor.
   */
  public static BootstrapComponent create() {
    return builder().build();
  }

  /**
   * Assignment order matters: each factory stores the provider references it is given when
   * created, so a provider must be assigned before any later factory receives it. For example,
   * provideOttoBusProvider comes first because the error handler, activities and TimerService need
   * it. The unchecked raw casts let the noOp and delegating injectors fit the typed fields.
   */
  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {
    this.provideOttoBusProvider =
        ScopedProvider.create(
            BootstrapModule_ProvideOttoBusFactory.create(builder.bootstrapModule));
    // Unscoped: each get of the error handler calls the module again, while the bus inside it
    // stays the shared one.
    this.provideRestErrorHandlerProvider =
        BootstrapModule_ProvideRestErrorHandlerFactory.create(
            builder.bootstrapModule, provideOttoBusProvider);
    this.provideAppContextProvider =
        ScopedProvider.create(
            AndroidModule_ProvideAppContextFactory.create(builder.androidModule));
    this.provideApplicationInfoProvider =
        AndroidModule_ProvideApplicationInfoFactory.create(
            builder.androidModule, provideAppContextProvider);
    this.providePackageInfoProvider =
        AndroidModule_ProvidePackageInfoFactory.create(
            builder.androidModule, provideAppContextProvider);
    this.provideTelephonyManagerProvider =
        AndroidModule_ProvideTelephonyManagerFactory.create(
            builder.androidModule, provideAppContextProvider);
    this.provideClassLoaderProvider =
        AndroidModule_ProvideClassLoaderFactory.create(
            builder.androidModule, provideAppContextProvider);
    // The user agent is assembled from four Context-derived providers: application info, package
    // info, telephony manager and class loader.
    this.providesUserAgentProvider =
        BootstrapModule_ProvidesUserAgentProviderFactory.create(
            builder.bootstrapModule,
            provideApplicationInfoProvider,
            providePackageInfoProvider,
            provideTelephonyManagerProvider,
            provideClassLoaderProvider);
    this.provideRestAdapterRequestInterceptorProvider =
        BootstrapModule_ProvideRestAdapterRequestInterceptorFactory.create(
            builder.bootstrapModule, providesUserAgentProvider);
    this.provideGsonProvider =
        BootstrapModule_ProvideGsonFactory.create(builder.bootstrapModule);
    // Combines the error handler, interceptor and Gson providers; both BootstrapService and
    // BootstrapServiceProvider build on this.
    this.provideRestAdapterProvider =
        BootstrapModule_ProvideRestAdapterFactory.create(
            builder.bootstrapModule,
            provideRestErrorHandlerProvider,
            provideRestAdapterRequestInterceptorProvider,
            provideGsonProvider);
    this.provideBootstrapServiceProvider =
        BootstrapModule_ProvideBootstrapServiceFactory.create(
            builder.bootstrapModule, provideRestAdapterProvider);
    // The noOp argument is the supertype injector, so nothing above this class is injected; the
    // class's own fields then get the service and the bus.
    this.bootstrapAuthenticatorActivityMembersInjector =
        BootstrapAuthenticatorActivity_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(),
            provideBootstrapServiceProvider,
            provideOttoBusProvider);
    this.bootstrapFragmentActivityMembersInjector =
        BootstrapFragmentActivity_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(), provideOttoBusProvider);
    // Here the supertype injector is the fragment activity's, so fields declared in
    // BootstrapFragmentActivity are filled as well as this class's own bus field.
    this.bootstrapTimerActivityMembersInjector =
        BootstrapTimerActivity_MembersInjector.create(
            bootstrapFragmentActivityMembersInjector, provideOttoBusProvider);
    this.bootstrapActivityMembersInjector =
        BootstrapActivity_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(),
            provideOttoBusProvider,
            provideBootstrapServiceProvider);
    this.provideAccountManagerProvider =
        AndroidModule_ProvideAccountManagerFactory.create(
            builder.androidModule, provideAppContextProvider);
    this.provideApiKeyProvider =
        BootstrapModule_ProvideApiKeyProviderFactory.create(
            builder.bootstrapModule, provideAccountManagerProvider);
    this.provideBootstrapServiceProvider1 =
        BootstrapModule_ProvideBootstrapServiceProviderFactory.create(
            builder.bootstrapModule, provideRestAdapterProvider, provideApiKeyProvider);
    // Chains through bootstrapActivityMembersInjector, so a MainActivity also receives the bus and
    // BootstrapService fields of BootstrapActivity.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            bootstrapActivityMembersInjector, provideBootstrapServiceProvider1);
    this.provideLogoutServiceProvider =
        ScopedProvider.create(
            BootstrapModule_ProvideLogoutServiceFactory.create(
                builder.bootstrapModule, provideAppContextProvider, provideAccountManagerProvider));
    // CheckInsListFragment, NewsListFragment and UserListFragment get the same pair of providers:
    // the BootstrapServiceProvider and the shared LogoutService.
    this.checkInsListFragmentMembersInjector =
        CheckInsListFragment_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(),
            provideBootstrapServiceProvider1,
            provideLogoutServiceProvider);
    this.provideDefaultSharedPreferencesProvider =
        AndroidModule_ProvideDefaultSharedPreferencesFactory.create(
            builder.androidModule, provideAppContextProvider);
    this.navigationDrawerFragmentMembersInjector =
        NavigationDrawerFragment_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(),
            provideDefaultSharedPreferencesProvider,
            provideOttoBusProvider);
    // Delegates wholly to the BootstrapActivity injector, so only fields declared in
    // BootstrapActivity are filled for a NewsActivity.
    this.newsActivityMembersInjector =
        (MembersInjector) MembersInjectors.delegatingTo(bootstrapActivityMembersInjector);
    this.newsListFragmentMembersInjector =
        NewsListFragment_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(),
            provideBootstrapServiceProvider1,
            provideLogoutServiceProvider);
    // Same delegation for UserActivity.
    this.userActivityMembersInjector =
        (MembersInjector) MembersInjectors.delegatingTo(bootstrapActivityMembersInjector);
    this.userListFragmentMembersInjector =
        UserListFragment_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(),
            provideBootstrapServiceProvider1,
            provideLogoutServiceProvider);
    this.provideNotificationManagerProvider =
        AndroidModule_ProvideNotificationManagerFactory.create(
            builder.androidModule, provideAppContextProvider);
    // TimerService receives the shared bus and a NotificationManager obtained from the Context.
    this.timerServiceMembersInjector =
        TimerService_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(),
            provideOttoBusProvider,
            provideNotificationManagerProvider);
    // Managers take only the BootstrapService provider and get no supertype injector argument.
    this.busComingReminderManagerMembersInjector =
        BusComingReminderManager_MembersInjector.create(provideBootstrapServiceProvider);
    // Both reminder dialogs have a no-op supertype injector and receive only a
    // NotificationManager.
    this.busComingReminderDialogMembersInjector =
        BusComingReminderDialog_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(), provideNotificationManagerProvider);
    this.busArrivingReminderDialogMembersInjector =
        BusArrivingReminderDialog_MembersInjector.create(
            (MembersInjector) MembersInjectors.<Object>noOp(), provideNotificationManagerProvider);
    this.busArrivingReminderManagerMembersInjector =
        BusArrivingReminderManager_MembersInjector.create(provideBootstrapServiceProvider);
    this.campaignEventManagerMembersInjector =
        CampaignEventManager_MembersInjector.create(provideBootstrapServiceProvider);
  }

  @Override
  public void inject(BootstrapApplication application) {
    // Runs a no-op injector, so the application instance is left unchanged.
    MembersInjectors.<BootstrapApplication>noOp().injectMembers(application);
  }

  @Override
  public void inject(BootstrapAuthenticatorActivity activity) {
    // Forwards to the injector built in initialize, which the constructor always runs, so the
    // field is never null here.
    bootstrapAuthenticatorActivityMembersInjector.injectMembers(activity);
  }

  @Override
  public void inject(BootstrapTimerActivity timerActivity) {
    bootstrapTimerActivityMembersInjector.injectMembers(timerActivity);
  }

  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }

  @Override
  public void inject(CheckInsListFragment checkInsListFragment) {
    checkInsListFragmentMembersInjector.injectMembers(checkInsListFragment);
  }

  @Override
  public void inject(NavigationDrawerFragment navigationDrawerFragment) {
    navigationDrawerFragmentMembersInjector.injectMembers(navigationDrawerFragment);
  }

  @Override
  public void inject(NewsActivity newsActivity) {
    // Uses the delegating injector, so a NewsActivity gets exactly what a BootstrapActivity would.
    newsActivityMembersInjector.injectMembers(newsActivity);
  }

  @Override
  public void inject(NewsListFragment newsListFragment) {
    newsListFragmentMembersInjector.injectMembers(newsListFragment);
  }

  @Override
  public void inject(UserActivity userActivity) {
    userActivityMembersInjector.injectMembers(userActivity);
  }

  @Override
  public void inject(UserListFragment userListFragment) {
    userListFragmentMembersInjector.injectMembers(userListFragment);
  }

  @Override
  public void inject(TimerService timerService) {
    timerServiceMembersInjector.injectMembers(timerService);
  }

  @Override
  public void inject(BootstrapFragmentActivity fragmentActivity) {
    // This injector is also the supertype injector for BootstrapTimerActivity.
    bootstrapFragmentActivityMembersInjector.injectMembers(fragmentActivity);
  }

  @Override
  public void inject(BootstrapActivity bootstrapActivity) {
    // The same injector also runs during MainActivity, NewsActivity and UserActivity injection.
    bootstrapActivityMembersInjector.injectMembers(bootstrapActivity);
  }

  @Override
  public void inject(BusComingReminderManager busComingReminderManager) {
    busComingReminderManagerMembersInjector.injectMembers(busComingReminderManager);
  }

  @Override
  public void inject(BusComingReminderDialog busComingReminderDialog) {
    busComingReminderDialogMembersInjector.injectMembers(busComingReminderDialog);
  }

  @Override
  public void inject(BusArrivingReminderDialog busArrivingReminderDialog) {
    busArrivingReminderDialogMembersInjector.injectMembers(busArrivingReminderDialog);
  }

  @Override
  public void inject(BusArrivingReminderManager busArrivingReminderManager) {
    busArrivingReminderManagerMembersInjector.injectMembers(busArrivingReminderManager);
  }

  @Override
  public void inject(CampaignEventManager campaignEventManager) {
    // Like the two reminder managers, this gets BootstrapService from an unscoped provider, so the
    // module method runs again on each injection.
    campaignEventManagerMembersInjector.injectMembers(campaignEventManager);
  }

  /**
   * Collects optional module instances; both setters return the builder for chaining.
   */
  public static final class Builder {
    private AndroidModule androidModule;
    private BootstrapModule bootstrapModule;

    private Builder() {
    }

    /**
     * Missing modules are replaced with no-argument instances and stored in the builder. Calling
     * build again reuses those modules but makes a new component with its own scoped bus, Context
     * and LogoutService.
     */
    public BootstrapComponent build() {
      if (androidModule == null) {
        this.androidModule = new AndroidModule();
      }
      if (bootstrapModule == null) {
        this.bootstrapModule = new BootstrapModule();
      }
      return new DaggerBootstrapComponent(this);
    }

    /**
     * Rejects null with a NullPointerException naming the module rather than falling back to the
     * default; a later call replaces an earlier one.
     */
    public Builder androidModule(AndroidModule androidModule) {
      if (androidModule == null) {
        throw new NullPointerException("androidModule");
      }
      this.androidModule = androidModule;
      return this;
    }

    /**
     * Same rule as androidModule: null throws, otherwise the last module set wins.
     */
    public Builder bootstrapModule(BootstrapModule bootstrapModule) {
      if (bootstrapModule == null) {
        throw new NullPointerException("bootstrapModule");
      }
      this.bootstrapModule = bootstrapModule;
      return this;
    }
  }
}
