/*
 * Runs the home screen: a map with a fixed centre pin, a list of bus lines near that centre, a
 * side drawer of transport switches, a nearby-place search box and buttons that open route
 * planning. When the user pans the map, afterScrollMap stores the new centre and starts a reverse
 * geocode. Its result may switch the current city, fills in the address text and then starts
 * getLineStationsNearby, which fills the shared LineListDataWrapper behind the list adapter. Every
 * fetch of lines is followed by fetchRealTime, which the scheduler broadcast also repeats while
 * the activity is resumed. The main shared state is lastLocation, lastCityId and lastCityName,
 * uiMode and mMapHeightMode, and the order of steps in onCreate matters because later setup steps
 * use views and managers that earlier steps create.
 */
package com.galbevio.icity.ui;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.BuildConfig;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.Constants;
import com.galbevio.icity.core.ExtDatabase;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.EventCell;
import com.galbevio.icity.entity.EventCellResponse;
import com.galbevio.icity.entity.HeaderResponse;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.entity.GalbevioBikeStationResponse;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioBusStationResponse;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.entity.GalbevioPOIMyLocation;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.entity.GalbevioParkingStationResponse;
import com.galbevio.icity.maputil.BikeStationOverlayManager;
import com.galbevio.icity.maputil.CampaignOverlayManager;
import com.galbevio.icity.maputil.ParkingStationOverlayManager;
import com.galbevio.icity.model.CampaignEventManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.model.POISearchManager;
import com.galbevio.icity.model.RoutePlanManager;
import com.galbevio.icity.ui.PinnedHeaderListView.GalbevioCity;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioColorUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * Relies on fields it does not declare, such as mMapView, mBaiduMap, pinWrapper, relocateImage,
 * favouriteImage, mLocClient, mReceiver and bootstrapService. They are inherited, and this class
 * assigns or uses them. The map-status, marker and location callbacks all come into the class
 * through the overrides below.
 */
public class HomePageActivity extends MapActivity {
    /**
     * Request codes for startActivityForResult, and onActivityResult chooses its branch by them.
     * They must stay distinct from each other. Any other code falls through to the superclass.
     */
    public static final int REQUEST_FOR_PICK_CITY = 1000;
    public static final int REQUEST_FOR_PICK_START_LOCATION = 1001;
    public static final int REQUEST_FOR_PICK_DEST_LOCATION = 1002;
    public static final int REQUEST_FOR_LINE_DETAIL = 1003;

    /**
     * Broadcast action that asks the receiver to refresh one line's real-time buses. The sender
     * must put a serializable ConnectingLine under FETCH_ONE_LINE_TAG, and the receiver passes it
     * to fetchLineRealTimeDate.
     */
    public static final String FETCH_ONE_LINE_ACTION = "com.galbevio.icity.taizhou.fetch_one_line_action";
    public static final String FETCH_ONE_LINE_TAG = "FETCH_ONE_LINE_TAG";

    /**
     * Alpha values that onCheckChange applies to a sidebar row: full opacity when its switch is
     * on, dimmed to 0.2 when it is off.
     */
    private static final float ENABLE_ALPHA = 1.0f;
    private static final float DISABLE_ALPHA = 0.2f;

    /**
     * Last map centre accepted by afterScrollMap, which ignores centres near (0,0). It is static,
     * so it is shared by every instance and outlives this one. The route, here and there buttons
     * use it as the pin's position, and it stays null until the first accepted centre.
     */
    public static LatLng lastLocation;

    // Galbevio Tools
    private RoutePlanManager routePlanManager;
    /**
     * Last valid device fix set by onReceiveLocation. It is null until the first fix arrives.
     * While it is null, the relocate button restarts locating and the route button refuses to
     * start.
     */
    private BDLocation mMyLastLocation;
    GeoCoder mGeoCoder;
    /**
     * Cleared on the first valid fix, so the map centres on the device and fetches campaign events
     * only once per activity instance.
     */
    private boolean firstReceiveLocation = true;
    private BikeStationOverlayManager mBikeStationOverlayManager;
    private ParkingStationOverlayManager mParkingStationOverlayManager;
    private CampaignOverlayManager mCampaignOverlayManager;
    private GalbevioDrawerListener mDrawerToggle;
    POISearchManager poiSearchManager;
    /**
     * Bottom of the map's parent view, read lazily the first time a header height is computed and
     * then kept. Every later header height is measured from this one baseline, even if the
     * parent's bottom changes afterwards.
     */
    Integer mapViewFullScreenHeight;

    // UIs
    @Bind(R.id.drawer_layout) public DrawerLayout mDrawerLayout;
    @Bind(R.id.left_drawer) public View mLeftDrawer;

    @Bind(R.id.baidumap_bundle) View mapContainer;
    @Bind(R.id.version_text) public TextView versionText;

    // Map Mode
    public PopUpWindowType popUpWindowType = PopUpWindowType.HERE_AND_THERE;
    public UIMode uiMode = UIMode.HOMEPAGE;

    // Busline ListView
    @Bind(R.id.parallax_list_view) HeaderUntouchableListView mLineListView;
    LineListAdapter mAdapter;
    private View listHeader;
    /**
     * Height in pixels of one line row. fixListHeaderYToAlignWithMapView first measures it from an
     * unattached inflated row. scrollListViewIfTooNarrow then updates it from the first real row
     * whenever one is shown.
     */
    int lineItemHeight;
    /**
     * Current map height mode. scrollListViewIfTooNarrow redoes its layout work only when the
     * computed mode differs from this value.
     */
    MapHeightMode mMapHeightMode;
    /**
     * How many list rows show below the map: none, one row, or one and a half rows.
     */
    public static enum MapHeightMode {
        FULL_SCREEN, ONE_LINE, ONE_AND_HALF_LINE,
    }
    /**
     * Picks which centre popup setupPopupWindow shows: the single route button, or the separate
     * here and there buttons.
     */
    public static enum PopUpWindowType {
        ROUTE, HERE_AND_THERE
    }
    /**
     * Screen state that back presses, map drags and the navigation icon check before acting.
     * ROUTE_PLAN is also passed to RoutePlanActivity in the intent.
     */
    public static enum UIMode {
        HOMEPAGE, POI_SEARCH, ROUTE_PLAN
    }

    // RoutePlan Panel
    @Bind(R.id.route_image) public View routeImage;
    @Bind(R.id.here_wrapper) public View hereWrapper;
    @Bind(R.id.there_wrapper) public View thereWrapper;
    @Bind(R.id.here_and_there_divider) public View hereAndThereDivider;
    @Bind(R.id.here_and_there_wrapper) public View hereAndThereWrapper;
    @Bind(R.id.center_popup_layout) public View centerPopup;
    @Bind(R.id.request_route_image) View requestRouteImage;
    Toolbar toolbar;
    @Bind(R.id.navigation_icon) View navigationIcon;

    // Poi Search
    @Bind(R.id.my_location_text) TextView myLocationText;
    /**
     * This is the same view as myLocationText, cast in onCreate, so hint and tag changes made
     * through either name affect the same widget.
     */
    EditText poiSearchText; // my_location_text
    @Bind(R.id.poi_text_clear) ImageView poiTextClear;
    @Bind(R.id.poi_search_result_layout) ViewGroup mPoiSearchResultLayout;
    @Bind(R.id.poi_search_result_list) ListView mPoiSearchResultList;

    // Side Bar
    @Bind(R.id.sidebar_user_layout) ViewGroup sidebarUserInfoLayout;
    @Bind(R.id.sidebar_app_name_text) TextView sidebarAppNameText;
    @Bind(R.id.sidebar_current_city_layout) ViewGroup sidebarCurrentCityLayout;
    @Bind(R.id.sidebar_current_city_icon) ImageView sidebarCurrentCityIcon;
    @Bind(R.id.sidebar_current_city_text) TextView sidebarCurrentCityText;
    @Bind(R.id.sidebar_bus_layout) ViewGroup busLayout;
    @Bind(R.id.sidebar_bus_icon) ImageView sidebarBusIcon;
    @Bind(R.id.sidebar_bus_text) TextView sidebarBusText;
    @Bind(R.id.sidebar_bus_chk) CheckBox busCheck;
    @Bind(R.id.sidebar_metro_layout) ViewGroup sidebarMetroLayout;
    @Bind(R.id.sidebar_metro_icon) ImageView sidebarMetroIcon;
    @Bind(R.id.sidebar_metro_text) TextView sidebarMetroText;
    @Bind(R.id.sidebar_metro_chk) CheckBox sidebarMetroCheck;
    @Bind(R.id.sidebar_bike_layout) ViewGroup sidebarBikeLayout;
    @Bind(R.id.sidebar_bike_icon) ImageView sidebarBikeIcon;
    @Bind(R.id.sidebar_bike_text) TextView sidebarBikeText;
    @Bind(R.id.sidebar_bike_chk) CheckBox sidebarBikeCheck;
    @Bind(R.id.sidebar_park_icon) ImageView sidebarParkIcon;
    @Bind(R.id.sidebar_park_text) TextView sidebarParkText;
    @Bind(R.id.sidebar_realtime_layout) ViewGroup sidebarRealTimeLayout;
    @Bind(R.id.sidebar_realtime_icon) ImageView sidebarRealtimeIcon;
    @Bind(R.id.sidebar_realtime_text) TextView sidebarRealtimeText;
    @Bind(R.id.sidebar_realtime_chk) CheckBox sidebarRealTimeCheck;
    @Bind(R.id.sidebar_didi_layout) ViewGroup sidebarDidiLayout;
    @Bind(R.id.sidebar_didi_icon) ImageView sidebarDidiIcon;
    @Bind(R.id.sidebar_didi_text) TextView sidebarDidiText;
    @Bind(R.id.sidebar_didi_chk) CheckBox sidebarDidiCheck;
    @Bind(R.id.sidebar_parking_layout) ViewGroup sidebarParkingLayout;
    @Bind(R.id.sidebar_parking_chk) CheckBox sidebarParkingCheck;
    @Bind(R.id.sidebar_collect_icon) ImageView sidebarCollectIcon;
    @Bind(R.id.sidebar_collect_text) TextView sidebarCollectText;
    @Bind(R.id.sidebar_event_layout) ViewGroup sidebarEventLayout;
    @Bind(R.id.sidebar_event_icon) ImageView sidebarEventIcon;
    @Bind(R.id.sidebar_event_text) TextView sidebarEventText;
    @Bind(R.id.sidebar_bus_radius_icon) ImageView sidebarBusRadiusIcon;
    @Bind(R.id.sidebar_bus_radius_text) TextView sidebarBusRadiusText;
    /**
     * Drawable resource id kept in a public field. Nothing in this class reads it.
     */
    @DrawableRes
    public Integer ActivityImage = R.drawable.splash_image;

    @Override
    public BootstrapService getBootstrapService() {
        return bootstrapService;
    }

    // DropDown List Related
    LineListDataWrapper mLineListDataWrapper = new LineListDataWrapper();

    /**
     * Data behind LineListAdapter. The adapter receives this same instance in onCreate, so changes
     * made here followed by a notify call are what the list shows. statoinsFromResponse keeps the
     * raw stations, so the bus-enable broadcast can rebuild the lines without a new request.
     */
    public static class LineListDataWrapper {
        GalbevioCity currentCity;
        public List<GalbevioBusStation> statoinsFromResponse = new ArrayList<>();
        /**
         * A LinkedHashMap keeps insertion order, so the list order follows the order in which
         * CarManager.processLine and addSpecialLines put the groups in.
         */
        public Map<String, SelectableList<ConnectingLine>> mLines = new LinkedHashMap<>();
        public SelectableList<EventCell> eventCells = new SelectableList<>();
    }

    /**
     * -1 means no city has been chosen yet. Because of this, the first city picked in
     * onActivityResult always counts as a change.
     */
    private int lastCityId = -1;
    public String lastCityName = "";

    /**
     * Step order matters here. poiSearchText can only be cast after the layout is set. mBaiduMap
     * must exist before setupBaiduMap and setupPOISearch, and the overlay managers need mMapView
     * from setupMapView. setupListeners uses poiSearchManager and the views found in setupMapView,
     * so it must run last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleRegisterDevice(GalbevioEncrypt.PhoneStatus.Running, null);
        BootstrapApplication.component().inject(this);


        setContentView(R.layout.main_activity_galbevio);

        // The bound view must be an EditText in the layout, or this cast throws
        // ClassCastException.
        poiSearchText = (EditText) myLocationText;
        setupPopupWindow();
        mGeoCoder = setupGeoCoder();

        toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        int navColor = getResources().getColor(R.color.nav_background);
        toolbar.setBackgroundColor(navColor);
        mDrawerLayout.setStatusBarBackgroundColor(navColor);
        setupListView();

        mAdapter = new LineListAdapter(this, mLineListDataWrapper);

        // Special lines go into the map before the adapter is attached, so they are present from
        // the first time the list is drawn.
        CarManager.addSpecialLines(mLineListDataWrapper.mLines);
        mLineListView.setAdapter(mAdapter);
        setupMapView();


        mBaiduMap = mMapView.getMap();
        setupBaiduMap();
        setupNavDrawer();
        initLocationClient(5000);
        initSideBarFromSetting();

        mBikeStationOverlayManager = new BikeStationOverlayManager(mMapView, this);
        mParkingStationOverlayManager = new ParkingStationOverlayManager(mMapView, this);
        mCampaignOverlayManager = new CampaignOverlayManager(mMapView, this);
        setupPOISearch();
        setupRoutePlan();
        setupListeners();
        // The flag is cleared before onFirstRun runs, so the shortcut is added only once even if
        // onCreate runs again later.
        if (GalbevioSettings.isFirstRun()) {
            GalbevioSettings.setFirstRun(false);
            onFirstRun();
        }
    }

    /**
     * Shows either the route image or the here-and-there pair according to the city config. Each
     * branch hides the other view, so only one kind of popup control is visible at a time.
     */
    private void setupPopupWindow() {
        popUpWindowType = ICityConfigManager.getInstance().getPopUpWindowType();
        if (popUpWindowType == PopUpWindowType.ROUTE) {
            ViewUtils.setGone(routeImage, false);
            ViewUtils.setGone(hereAndThereWrapper, true);
        }
        else if (popUpWindowType == PopUpWindowType.HERE_AND_THERE) {
            ViewUtils.setGone(routeImage, true);
            ViewUtils.setGone(hereAndThereWrapper,false);
        }
    }

    /**
     * Called on every accepted map move. It refreshes both the event rows in the list and the
     * campaign markers for the new centre.
     */
    private void fetchCampaignEventsAfterMoveMap() {
        fetchEventCell();
        fetchEventAnnotation();
    }

    /**
     * Does nothing while the map has no centre point. It also records the current city in
     * lastCityId, and then asks CampaignEventManager for the bell and launch events around the
     * centre.
     */
    private void fetchCampaignEventsAtStart() {
        LatLng centerPoint = getCenterPointOfMap();
        if (centerPoint != null) {
            lastCityId = GalbevioSettings.getCurrentCityId();
            int cityId = lastCityId;
            // Search radius in metres from shared preferences. It falls back to the default
            // constant when the user has never set one, and the same lookup is repeated by every
            // nearby fetch below.
            int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, MODE_PRIVATE).getInt(Constants.Setting.SEARCH_REGION_IN_METRE, Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
            String identification = getIdentification();
            CampaignEventManager.getInstance().fetchEventBell(cityId, centerPoint.latitude, centerPoint.longitude, searchingRegionInMetre, identification, this);
            CampaignEventManager.getInstance().fetchEventLaunch(cityId, centerPoint.latitude, centerPoint.longitude, searchingRegionInMetre, identification);
        }
    }

    private void fetchEventCell() {
        // The request runs in call(), which reads the map centre twice. onSuccess then replaces
        // the event cells in the shared wrapper and redraws the list.
        SafeAsyncTask<EventCellResponse> task = new SafeAsyncTask<EventCellResponse>() {
            @Override
            public EventCellResponse call() throws Exception {
                lastCityId = GalbevioSettings.getCurrentCityId();
                int cityId = lastCityId;
                int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, MODE_PRIVATE).getInt(Constants.Setting.SEARCH_REGION_IN_METRE, Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
                String identification = getIdentification();
                return bootstrapService.requestEventCell(cityId, getCenterPointOfMap().latitude, getCenterPointOfMap().longitude, searchingRegionInMetre, identification);
            }

            @Override
            protected void onSuccess(EventCellResponse response) throws Exception {
                super.onSuccess(response);
                // A null response leaves the current cells untouched. A non-null response whose
                // result is empty clears them, so the event rows disappear.
                if (response != null) {
                    mLineListDataWrapper.eventCells.clear();
                    if (!GalbevioUtils.isEmpty(response.getResult()) ) {
                        mLineListDataWrapper.eventCells.addAll(response.getResult());
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        task.execute();
    }

    /**
     * Same parameters as fetchCampaignEventsAtStart, but the markers are drawn through
     * mCampaignOverlayManager. Nothing happens while the map has no centre point.
     */
    private void fetchEventAnnotation() {
        LatLng centerPoint = getCenterPointOfMap();
        if (centerPoint != null) {
            lastCityId = GalbevioSettings.getCurrentCityId();
            int cityId = lastCityId;
            int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, MODE_PRIVATE).getInt(Constants.Setting.SEARCH_REGION_IN_METRE, Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
            String identification = getIdentification();
            CampaignEventManager.getInstance().fetchEventAnnotation(cityId, centerPoint.latitude, centerPoint.longitude, searchingRegionInMetre, identification, this, mCampaignOverlayManager);
        }
    }

    /**
     * POISearchManager receives the list, the text field, the pin and button views, the result
     * layout and the map. It must be built after setupMapView has assigned pinWrapper,
     * relocateImage and favouriteImage, or it would get null views.
     */
    private void setupPOISearch() {
        poiSearchManager = new POISearchManager(this, mLineListView, poiSearchText, pinWrapper, relocateImage, favouriteImage, mPoiSearchResultLayout, mBaiduMap, mPoiSearchResultList);
    }

    private void setupRoutePlan() {
        routePlanManager = null;
    }

    /**
     * Wires the map buttons, the search box and the popup buttons. It runs at the end of onCreate
     * because it uses poiSearchManager and views assigned by the earlier setup steps.
     */
    private void setupListeners() {
        relocateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMoveToCurrentLocation(v);
            }
        });
        // The favourite button shows only in debug builds, where it re-runs the start-up campaign
        // fetch for the current centre. In other builds it is hidden and gets no click listener.
        if (GalbevioSettings.isDebug()) {
            ViewUtils.setGone(favouriteImage, false);
            favouriteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fetchCampaignEventsAtStart();
                }
            });
        }
        else {
            ViewUtils.setGone(favouriteImage, true);
        }

        requestRouteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEnterRoutePlan(null, null);
            }
        });
        navigationIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A POI search is closed before the drawer toggles, so the drawer never opens over
                // an expanded result panel.
                if (uiMode.equals(UIMode.POI_SEARCH)) {
                    onQuitPoiSearch(true);
                }
                mDrawerToggle.toggleDrawer(mLeftDrawer);
            }
        });
        findViewById(R.id.back_up_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuitPoiSearch(true);
            }
        });
        myLocationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                poiSearchManager.makeSearchTextEditing(true);
                // Enters search mode only when the result panel is not already showing with a real
                // height. This keeps a second tap from replaying the expand animation.
                if ( !(mPoiSearchResultLayout.getVisibility() == View.VISIBLE && mPoiSearchResultLayout.getHeight() != 0)) {
                    onEnterPoiSearch();
                }
                poiSearchManager.resetPoiResultLayout();
            }
        });

        // Debounces the search: every text change cancels the pending timer, and afterTextChanged
        // schedules a new one only when the text has at least 2 characters. For example, typing
        // "ab" and then "c" within 300 ms cancels the "ab" search, so only "abc" is searched.
        poiSearchText.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 300; // milliseconds
            private final long MIN_KEY_COUNT = 2;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // The clear button shows only while there is text. Deleting down to one character
                // hides nothing, but it also schedules no new search, and the earlier timer was
                // already cancelled in onTextChanged.
                if (s.length() == 0) {
                    ViewUtils.setGone(poiTextClear, true);
                } else {
                    ViewUtils.setGone(poiTextClear, false);
                }

                if (s.length() >= MIN_KEY_COUNT) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onClickSearchPOI(s.toString().trim());
                        }
                    }, DELAY);
                }
            }
        });
        // The keyboard action searches right away with no minimum length, and it returns true so
        // the action is consumed. Blank text is still dropped by onClickSearchPOI.
        poiSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                onClickSearchPOI(myLocationText.getText().toString().trim());
                return true;
            }
        });

        // Keeps clicks on the drawer from reaching the map below it.
        mLeftDrawer.setClickable(true);

        routeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses to start until there is a device fix and a map centre, the reverse
                // geocode has finished, and there is both an address hint and a city name. Once
                // ready, the start is the device position and the destination is the pin with its
                // address.
                if (mMyLastLocation == null || lastLocation == null || isReversingGeoCode || GalbevioUtils.isEmpty(myLocationText.getHint()) || GalbevioUtils.isEmpty(lastCityName)) {
                    Toaster.showShort(HomePageActivity.this, R.string.please_wait_the_locating_finish);
                }
                else {
                    Location location = new Location(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude());
                    GalbevioPOIMyLocation startLocation = new GalbevioPOIMyLocation(location, lastCityName);
                    GalbevioPOI endLocation = new GalbevioPOI(Location.from(lastLocation), myLocationText.getHint().toString(), lastCityName);
                    onEnterRoutePlan(startLocation, endLocation);
                }
            }
        });
        // Opens route planning with the pin as the start and no destination. The guard is the same
        // as for the route button, except that no device fix is needed.
        hereWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastLocation == null || isReversingGeoCode || GalbevioUtils.isEmpty(myLocationText.getHint()) || GalbevioUtils.isEmpty(lastCityName)) {
                    Toaster.showShort(HomePageActivity.this, R.string.please_wait_the_locating_finish);
                }
                else {
                    GalbevioPOI startLocation = new GalbevioPOI(Location.from(lastLocation), myLocationText.getHint().toString(), lastCityName);
                    onEnterRoutePlan(startLocation, null);
                }
            }
        });
        // Mirror of the here button: the pin becomes the destination and the start is left for
        // RoutePlanActivity to fill.
        thereWrapper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastLocation == null || isReversingGeoCode || GalbevioUtils.isEmpty(myLocationText.getHint()) || GalbevioUtils.isEmpty(lastCityName)) {
                    Toaster.showShort(HomePageActivity.this, R.string.please_wait_the_locating_finish);
                }
                else {
                    GalbevioPOI endLocation = new GalbevioPOI(Location.from(lastLocation), myLocationText.getHint().toString(), lastCityName);
                    onEnterRoutePlan(null, endLocation);
                }
            }
        });
    }


    /**
     * Ignores blank keywords. It refreshes lastCityId from settings so the search always uses the
     * current city.
     */
    @UiThread private void onClickSearchPOI(String keyword) {
        if (!GalbevioUtils.isEmpty(keyword.trim())) {
            lastCityId = GalbevioSettings.getCurrentCityId();
            poiSearchManager.onClickSearchPOI(keyword, lastCityId);
        }
    }


    /**
     * Forces the full-screen map mode by passing an explicit mode. It also resets the parallax
     * offsets that the list scroll may have put on the map and buttons, so the search panel lines
     * up with an unshifted map.
     */
    private void onEnterPoiSearch() {
        uiMode = UIMode.POI_SEARCH;
        showSoftKeyboard(poiSearchText);
        scrollListViewIfTooNarrow(MapHeightMode.FULL_SCREEN);
        poiSearchManager.expandPOISearchView();
        expandSearchText();
        mMapView.setTranslationY(0);
        relocateImage.setTranslationY(0);
        favouriteImage.setTranslationY(0);
    }

    /**
     * Shrinks the route image and the navigation icon from their current widths to 0 over 300 ms,
     * which widens the text field between them. For example, a 96 px icon is 48 px wide at
     * interpolated time 0.5.
     */
    private void expandSearchText() {
        int initialWidthOfRouteImage = requestRouteImage.getWidth();
        int deltaWidthOfRouteImage = initialWidthOfRouteImage ;
        int initialWidthOfNavIcon = navigationIcon.getWidth();
        int deltaWidthOfNavIcon = initialWidthOfNavIcon ;

        // The tag is used to store the real address while the hint shows the search prompt.
        // Clearing it first makes the first animation frame do the swap.
        myLocationText.setTag(null);
        final String address= myLocationText.getHint() == null ? "" : myLocationText.getHint().toString();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int width = initialWidthOfRouteImage - (int) (deltaWidthOfRouteImage * interpolatedTime);
                if (requestRouteImage.getLayoutParams().width != width) {
                    requestRouteImage.getLayoutParams().width = width;
                }
                width = initialWidthOfNavIcon - (int) ( deltaWidthOfNavIcon * interpolatedTime);
                if (navigationIcon.getLayoutParams().width != width) {
                    navigationIcon.getLayoutParams().width = width;
                }
                myLocationText.getParent().requestLayout();
                // Swaps on the first frame, because the tag is still null then, or on the last
                // frame. The stored address is kept in the tag, and the reverse geocode result
                // writes new addresses there while search is open.
                if (interpolatedTime == 1 || myLocationText.getTag() == null) {
                    myLocationText.setTag(address);
                    myLocationText.setHint(R.string.search_nearby);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        poiSearchText.startAnimation(animation);
    }

    /**
     * Measures both views with UNSPECIFIED specs to get their natural widths, then grows them from
     * 0 back to those widths over 300 ms.
     */
    private void collapseSearchText() {
        requestRouteImage.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        navigationIcon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int deltaWidthOfRouteImage = requestRouteImage.getMeasuredWidth();
        final int deltaWidthOfNavIcon = navigationIcon.getMeasuredWidth();
        // The address stored by expandSearchText. If no address is stored, the tag is null, so the
        // hint is set to an empty string on the final frame.
        final String address= myLocationText.getTag() == null ? "" : myLocationText.getTag().toString();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int width = (int) (deltaWidthOfRouteImage * interpolatedTime);
                if (requestRouteImage.getLayoutParams().width != width) {
                    requestRouteImage.getLayoutParams().width = width;
                }
                width = (int) (deltaWidthOfNavIcon * interpolatedTime);
                if (navigationIcon.getLayoutParams().width != width) {
                    navigationIcon.getLayoutParams().width = width;
                }
                myLocationText.getParent().requestLayout();
                // Puts the stored address back on the first frame while the tag is still set, then
                // clears the tag, so later geocode results go straight to the hint again.
                if (interpolatedTime == 1 || myLocationText.getTag() != null) {
                    myLocationText.setHint(address);
                    myLocationText.setTag(null);
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(300);
        poiSearchText.startAnimation(animation);
    }

    /**
     * Passing false collapses the panel but keeps the data and the search mode. The collapse
     * animation is posted so it runs after the panel collapse has been applied, and the height
     * check is posted again so it sees the layout that results.
     */
    public void onQuitPoiSearch(boolean isChangeUiMode) {
        if (isChangeUiMode) {
            uiMode = UIMode.HOMEPAGE;
            poiSearchManager.clearData();
        }
        poiSearchManager.collapsePOISearchView(isChangeUiMode);
        mPoiSearchResultLayout.post(new Runnable() {
            @Override
            public void run() {
                collapseSearchText();
                mPoiSearchResultLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollListViewIfTooNarrow();
                    }
                });
            }
        });
    }

    /**
     * The current city, the last device fix and uiMode always go into the intent. A null start or
     * destination is simply left out, and RoutePlanActivity has to cope with either one being
     * missing.
     */
    private void onEnterRoutePlan(@Nullable GalbevioPOI startLocation, @Nullable GalbevioPOI endLocation) {
        Intent intent = new Intent(this, RoutePlanActivity.class);
        intent.putExtra("LAST_CITY_NAME_TAG", lastCityName);
        intent.putExtra("LAST_LOCATION_TAG", getMyLastLocation());
        intent.putExtra("UI_MODE_TAG", uiMode);
        if (startLocation != null) {
            intent.putExtra("START_LOCATION_TAG", startLocation);
        }
        if (endLocation != null) {
            intent.putExtra("END_LOCATION_TAG", endLocation);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    private void onFirstRun() {
        BootstrapApplication.getInstance().addShortcut();
    }

    /**
     * Only reverse geocoding is used, so the forward-geocode callback is empty. The listener is on
     * the GeoCoder returned here, which onCreate stores in mGeoCoder and onDestroy releases.
     */
    public GeoCoder setupGeoCoder() {
        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult result) {
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                Timber.i("[ninja track]:onGetReverseGeoCodeResult");
                // The flag is cleared before the error checks, so a failed lookup does not keep
                // the route buttons waiting forever.
                isReversingGeoCode = false;
                if (result == null || result.getAddressDetail() == null){
                    if (result != null && result.error!= null) {
                        Timber.e("baidu reverse geo code error: error name is " + result.error.name());
                    }
                    return;
                }
                else {
                    // The centre popup is shown again only after a usable address arrives.
                    // onMapStatusChangeStart hid it when the map began to move.
                    ViewUtils.setGone(centerPopup, false);
                    ReverseGeoCodeResult.AddressComponent addressComponent = result.getAddressDetail();
                    // Switches the current city when the geocoded city differs and the local
                    // database knows it. If the database does not know it, lastCityName stays
                    // unchanged and the same comparison is made again on the next result.
                    if (!lastCityName.equals(addressComponent.city)) {
                        if (GalbevioSettings.isDebug()) {
                            Timber.e("change poiResult from " + lastCityName + " to " + addressComponent.city );
                        }
                        ExtDatabase db = new ExtDatabase(HomePageActivity.this);
                        GalbevioCity city = db.getCity(addressComponent.city);
                        if (city != null) {
                            GalbevioSettings.loadCityConfig(String.valueOf(city.getId()));
                            lastCityName = city.getName();
                            lastCityId = city.getId();
                            sidebarCurrentCityText.setText(city.getName());
                            GalbevioSettings.changeCurrentCity(city);
                        }
                    }

                    // The address is district, street and street number joined with no separators.
                    // While search mode has the real address stored in the tag, the new address
                    // goes into the tag instead of the visible hint.
                    String address = addressComponent.district + addressComponent.street + addressComponent.streetNumber;
                    if (myLocationText.getTag() != null) {
                        myLocationText.setTag(address);
                    } else {
                        myLocationText.setHint(address);
                    }
                    // In the CLEAN display type, nearby lines are not fetched, so the list keeps
                    // its previous rows.
                    if (getDisplayTypeNow() != DISPLAY_TYPE.CLEAN)
                        getLineStationsNearby();
                }


            }
        });
        return geoCoder;
    }

    /**
     * Assigns the inherited map and overlay-button fields from the layout. The zoom controls are
     * hidden because the screen uses its own buttons over the map.
     */
    private void setupMapView() {
        mMapView = (MapView) findViewById(R.id.bmapView);
        mMarkPin = (ImageView) findViewById(R.id.marker_pin);
        pinWrapper = (ViewGroup)findViewById(R.id.pin_wrapper);
        relocateImage = findViewById(R.id.relocate_iv);
        favouriteImage = findViewById(R.id.favourite_iv);
        mMapView.showZoomControls(false);
        ViewUtils.setGone(pinWrapper, false);
    }

    private void setupListView() {
        /**
         *  A blank header and a divider header sit on top of the line list.
         */
        listHeader = getLayoutInflater().inflate(R.layout.galbevio_blank_header_homepage, mLineListView, false);
        // The blank header is a transparent spacer the height of the visible map. That lets the
        // list scroll up over the map.
        mLineListView.addHeaderView(listHeader, null, true);
        View divider = getLayoutInflater().inflate(R.layout.galbevio_blank_header_divider_homepage, mLineListView, false);
        mLineListView.addHeaderViewDivider(divider, null, true);
        // Touches on the blank header are passed on to the map.
        listHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mMapView.onTouchEvent(event);
                return true;
            }
        });

        // Posted so the header and map sizes are read after the first layout. The scroll listener
        // is attached only after the header has been sized.
        mLineListView.post(new Runnable() {
            @Override
            public void run() {
                fixListHeaderYToAlignWithMapView();
                mLineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onScroll(AbsListView view, int firstVisibleItem,
                                         int visibleItemCount, int totalItemCount) {
                        // Applies parallax only while the blank header is the first visible item.
                        // Its top becomes negative as the list scrolls up, and that offset moves
                        // the map views.
                        if (firstVisibleItem == 0) {
                            View firstChild = mLineListView.getChildAt(0);
                            if (firstChild != null) {
                                float topDelta = firstChild.getTop();
                                setTranslationYToMapViews(topDelta);
                            }
                        }
                    }
                });
                scrollListViewIfTooNarrow();
            }
        });
    }


    /**
     * The map and pin move half as far as the list, and the buttons move the full distance. For
     * example, a header top of -200 moves the map up 100 px and the relocate and favourite buttons
     * up 200 px.
     */
    private void setTranslationYToMapViews(float topDelta) {
        float translationY = topDelta / 2;
        mMapView.setTranslationY(translationY);
        pinWrapper.setTranslationY(translationY);
        relocateImage.setTranslationY(topDelta);
        favouriteImage.setTranslationY(topDelta);
    }

    /**
     * Sizes the list header so that one line item stays visible below the full-screen map.
     */
    private void fixListHeaderYToAlignWithMapView() {
        // Sizes the header to the cached full map height minus one row. For example, with a 1600
        // px map bottom and a 200 px row, the header becomes 1400 px, so exactly one row shows
        // below the map. The mode is set to FULL_SCREEN here without shifting anything.
        Rect mapR = new Rect();
        Rect headerR = new Rect();
        Rect listViewR = new Rect();
        mMapView.getGlobalVisibleRect(mapR);
        listHeader.getGlobalVisibleRect(headerR);
        mLineListView.getDrawingRect(listViewR);
        int offset = mapR.bottom - headerR.bottom;
        View lineView = LayoutInflater.from(this).inflate(R.layout.line_info_in_list_viewpage_item, null, false);
        lineView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        lineItemHeight = lineView.getMeasuredHeight();
        mMapHeightMode = MapHeightMode.FULL_SCREEN;
        if (mapViewFullScreenHeight == null) {
            mapViewFullScreenHeight = ((View)mMapView.getParent()).getBottom();
        }
        listHeader.getLayoutParams().height =  mapViewFullScreenHeight - lineItemHeight ;
        listHeader.requestLayout();
    }

    private void scrollListViewIfTooNarrow() {
        scrollListViewIfTooNarrow(null);
    }

    /**
     * Passing any mode forces FULL_SCREEN, and so does any mode other than HOMEPAGE. On the home
     * page, the adapter's row count chooses the mode: 0 rows gives FULL_SCREEN, 1 row gives
     * ONE_LINE, and 2 or more give ONE_AND_HALF_LINE.
     */
    private void scrollListViewIfTooNarrow(MapHeightMode mapHeightMode) {
        MapHeightMode mode;
        if (uiMode != UIMode.HOMEPAGE || mapHeightMode != null) {
            mode = MapHeightMode.FULL_SCREEN;
        }
        else {
            if (mAdapter.getCount() == 0) {
                mode = MapHeightMode.FULL_SCREEN;
            } else if (mAdapter.getCount() == 1) {
                mode = MapHeightMode.ONE_LINE;
            } else {
                mode = MapHeightMode.ONE_AND_HALF_LINE;
            }
        }
        if (mode != mMapHeightMode) {
            mMapHeightMode = mode;
            // Takes the real row height from the first child after the headers, which is more
            // accurate than the measured template. If no row is attached, the last known height is
            // kept.
            View firstView = mLineListView.getChildAt(mLineListView.getHeaderViewsCount());
            if (firstView != null)
                lineItemHeight = firstView.getHeight();
            int deltaHeight = 0;
            // The list height taken from the map. For example, with 200 px rows, ONE_LINE gives
            // 200 and ONE_AND_HALF_LINE gives 300.
            switch (mode) {
                case FULL_SCREEN: deltaHeight = 0; break;
                case ONE_LINE: deltaHeight = lineItemHeight; break;
                case ONE_AND_HALF_LINE: deltaHeight = (int) (lineItemHeight * 1.5); break;
                default: break;
            }

            // The map container moves up by half the list height, so the pin stays centred in the
            // part that remains visible. With integer division, a height of 301 moves it up 150.
            mapContainer.setTranslationY( - deltaHeight / 2);

                    // The buttons' bottom margins grow by the same half height, so they stay just
                    // above the list. For example, 300 px of list adds 150 px to the default
                    // margin.
                    int defaultMargin = getResources().getDimensionPixelSize(R.dimen.relocate_image_margin_bottom);
                    ((RelativeLayout.LayoutParams)relocateImage.getLayoutParams()).setMargins(defaultMargin, 0, 0, deltaHeight / 2 + defaultMargin);
                    relocateImage.requestLayout();

            ((RelativeLayout.LayoutParams)favouriteImage.getLayoutParams()).setMargins(0, 0, defaultMargin, deltaHeight / 2 + defaultMargin );
            favouriteImage.requestLayout();
            Rect mapR = new Rect();
            mMapView.getDrawingRect(mapR);
            if (mapViewFullScreenHeight == null) {
                mapViewFullScreenHeight = ((View)mMapView.getParent()).getBottom();
            }
            // The header shrinks by the full list height, so that many pixels of rows show below
            // the map.
            listHeader.getLayoutParams().height = mapViewFullScreenHeight - deltaHeight ;
            listHeader.invalidate();
            // Scrolls back to list position 1, just past the first header, so the new layout is
            // seen from the top.
            mLineListView.smoothScrollToPosition(1, 0);
            // The adapter is notified only when rows are visible below the map.
            if (mMapHeightMode != MapHeightMode.FULL_SCREEN) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onSchedulerFired() {
        fetchRealTime();
    }

    /**
     * True from the reverse-geocode request until its result arrives. The route, here and there
     * buttons refuse to act while it is true, because the hint may still hold the previous
     * address.
     */
    private boolean isReversingGeoCode = false;
    /**
     * Geo code and prepared to get neighbour Stations.
     * @param center
     */
    private void afterScrollMap(LatLng center) {
        // A centre within one degree of (0,0) on both axes is taken as no real position and
        // dropped. For example, (0.5, 0.3) is dropped, while (0.5, 120.0) is accepted.
        if (Math.abs(center.latitude) < 1 && Math.abs(center.longitude) < 1) {
            return;
        }
        lastLocation = center;
        // With no geocoder, lastLocation is still updated, but no address, lines or events are
        // fetched.
        if(mGeoCoder != null) {
            if (mAdapter != null) {
                // Collapses any expanded row and gives the adapter the new centre before the
                // geocode result rebuilds the list.
                mAdapter.collapseLastOpen();
                mAdapter.lastLocation = lastLocation;
            }
            isReversingGeoCode = true;
            Timber.i("try to reverseGeoCode: " + center);
            mGeoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(center));
            // Campaign events are fetched right away, without waiting for the geocode, so they may
            // be requested under the city that was current before any city switch.
            fetchCampaignEventsAfterMoveMap();
        }
    }

    private void clearBikeStationsNearby() {
        mBikeStationOverlayManager.clear();
    }

    private void clearParkingStationsNearby() {
        mParkingStationOverlayManager.clear();
    }


    /**
     * Counts the nearby-line fetches: only the latest may replace the rows, so a slower answer for
     * an older centre or city does not overwrite a newer one.
     */
    private volatile int lineStationsFetchCount = 0;

    /**
     * Each call takes a new generation number. If calls 1 and 2 overlap and call 1 finishes late,
     * its call() sees 1 != 2 and returns null, so its rows are discarded. The CarManager cache is
     * cleared before every request.
     */
    private void getLineStationsNearby() {
        final int fetch = ++lineStationsFetchCount;
        SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>> task = new SafeAsyncTask<Map<String, SelectableList<ConnectingLine>>>() {
            // Carries the raw stations from call() to onSuccess. It is set only when processLine
            // is reached, which is also the only case in which onSuccess uses it.
            List<GalbevioBusStation> stations;
            @Override
            public Map<String, SelectableList<ConnectingLine>> call() throws Exception {
                CarManager.getInstance().clearCache();
                lastCityId = GalbevioSettings.getCurrentCityId();
                int cityId = lastCityId;
                int searchingRegionInMetre = getSharedPreferences(Constants.Setting.SHARED_PREFERENCES_NAME, MODE_PRIVATE).getInt(Constants.Setting.SEARCH_REGION_IN_METRE, Constants.Setting.DEFAULT_SEARCH_REGION_IN_METRE);
                String identification = getIdentification();
                GalbevioBusStationResponse response = bootstrapService.getBusStations(cityId, getCenterPointOfMap().latitude, getCenterPointOfMap().longitude, searchingRegionInMetre, identification);
                if (response == null || fetch != lineStationsFetchCount) {
                    return null;
                } else {
                    stations = response.getStations();
                    return CarManager.getInstance().processLine(stations);
                }
            }

            @Override
            public void onSuccess(Map<String, SelectableList<ConnectingLine>> linesMap) {
                // The list reads these on the main thread, so they change here; a newer fetch's answer wins.
                if (linesMap != null && fetch == lineStationsFetchCount) {
                    mLineListDataWrapper.statoinsFromResponse.clear();
                    mLineListDataWrapper.statoinsFromResponse.addAll(stations);
                    mLineListDataWrapper.mLines.clear();
                    mLineListDataWrapper.mLines.putAll(linesMap);
                }
                // Runs even when the result was discarded or failed, so the list height and the
                // real-time refresh follow every fetch.
                updateUIWithValidation();
                fetchRealTime();
            }
        };
        task.execute();
    }

    /**
     * Runs only when the city config offers bikes and the user has turned them on. The request
     * covers the visible map bounds, not the search radius.
     */
    private void getBikeStationsNearby() {
        if (ICityConfigManager.getInstance().isBikeAvailable() && GalbevioSettings.isBikeEnable()) {
            SafeAsyncTask<Collection<GalbevioBikeStation>> task = new SafeAsyncTask<Collection<GalbevioBikeStation>>() {
                int mCityId;
                List<String> mIDsToGetDetail ;
                @Override
                public Collection<GalbevioBikeStation> call() throws Exception {
                    lastCityId = GalbevioSettings.getCurrentCityId();
                    mCityId = lastCityId;
                    LatLng centerPoint = getCenterPointOfMap();
                    String identification = GalbevioEncrypt.getInstance()
                            .encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone,
                                    GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                    // The span is the visible area's height and width in degrees, sent as strings.
                    // For example, bounds from 30.20 to 30.30 in latitude give a span of about
                    // 0.10.
                    LatLngBounds bound = mBaiduMap .getMapStatus().bound;
                    double latD = Math.abs(bound.northeast.latitude - bound.southwest.latitude);
                    double lngD = Math.abs(bound.northeast.longitude - bound.southwest.longitude);
                    GalbevioBikeStationResponse response = bootstrapService.getBikeStations(mCityId, centerPoint.latitude, centerPoint.longitude, String.valueOf(latD), String.valueOf(lngD), identification);
                    if (response == null) {
                        return null;
                    } else {
                        List<GalbevioBikeStation> stations =  response.getStations();
                        // An empty station list returns an empty collection and leaves
                        // mIDsToGetDetail unset. Otherwise only stations whose overlay has no
                        // real-time info yet are queued for details.
                        if (stations.isEmpty()) {
                            return new ArrayList<>();
                        } else {
                            mIDsToGetDetail = new ArrayList<String>(stations.size());
                            for ( int index = 0; index < stations.size(); index++) {
                                GalbevioBikeStation station= stations.get(index);
                                if(!mBikeStationOverlayManager.hasRealTimeInfo(station)) {
                                    mIDsToGetDetail.add(station.getId());
                                }
                            }
                        }
                        return stations;
                    }
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    super.onException(e);
                }

                @Override
                public void onSuccess(Collection<GalbevioBikeStation> stations) {
                    // Null means the request failed, so the overlays are left as they were. The
                    // setting is checked again because the user may have turned bikes off while
                    // the request was running.
                    if (stations != null) {
                        if (GalbevioSettings.isBikeEnable()) {
                            mBikeStationOverlayManager.drawOverlays(stations);
                            // Details are requested only at the DETAIL display type, so wider zoom
                            // levels draw just the station markers.
                            if (getDisplayTypeNow() == DISPLAY_TYPE.DETAIL) {
                                getBikeStationsDetails(mIDsToGetDetail, mCityId);
                            }
                        }
                        else {
                            mBikeStationOverlayManager.clear();
                        }

                    }
                }
            };
            task.execute();
        }
    }


    /**
     * Exceptions from the detail request are caught inside call() and turned into null, so a
     * failure leaves the drawn markers unchanged rather than reaching onException.
     */
    private void getBikeStationsDetails(final List<String> ids, final int cityId) {
        if (!GalbevioUtils.isEmpty(ids)) {
            SafeAsyncTask<HashMap<String,GalbevioBikeStation>> task = new SafeAsyncTask<HashMap<String,GalbevioBikeStation>>() {
                @Override
                public HashMap<String,GalbevioBikeStation> call() throws Exception {
                    String identification = GalbevioEncrypt.getInstance()
                            .encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone,
                                    GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                    try {
                        return bootstrapService.getBikesDetail(cityId, identification, ids);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onSuccess(HashMap<String,GalbevioBikeStation> bikestations) throws Exception {
                    super.onSuccess(bikestations);
                    if (bikestations != null && !bikestations.isEmpty()) {
                        mBikeStationOverlayManager.updateOverlays(bikestations.values());
                    }
                }
            };
            task.execute();
        }
    }

    /**
     * Same flow as the bike fetch, but every parking station's id is queued for details, whether
     * or not it already has them.
     */
    private void getParkingStationsNearby() {
        if (ICityConfigManager.getInstance().isParkLotAvailable() && GalbevioSettings.isParkingEnable()) {
            SafeAsyncTask<Collection<GalbevioParkingStation>> task = new SafeAsyncTask<Collection<GalbevioParkingStation>>() {
                int cityId;
                List<String> ids;
                @Override
                public Collection<GalbevioParkingStation> call() throws Exception {
                    lastCityId = GalbevioSettings.getCurrentCityId();
                    cityId = lastCityId;
                    LatLng centerPoint = getCenterPointOfMap();
                    String identification = GalbevioEncrypt.getInstance()
                            .encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone,
                                    GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                    LatLngBounds bound = mBaiduMap .getMapStatus().bound;
                    double latD = Math.abs(bound.northeast.latitude - bound.southwest.latitude);
                    double lngD = Math.abs(bound.northeast.longitude - bound.southwest.longitude);
                    GalbevioParkingStationResponse response = bootstrapService.getParkingStations(cityId, centerPoint.latitude, centerPoint.longitude, String.valueOf(latD), String.valueOf(lngD), identification);
                    if (response == null) {
                        return null;
                    } else {
                        List<GalbevioParkingStation> stations =  response.getStations();
                        if (stations.isEmpty()) {
                            return new ArrayList<>();
                        } else {
                            ids = new ArrayList<String>(stations.size());
                            for ( int index = 0; index < stations.size(); index++) {
                                GalbevioParkingStation station= stations.get(index);
                                ids.add(station.getId());
                            }
                        }
                        return stations;
                    }
                }

                @Override
                public void onSuccess(Collection<GalbevioParkingStation> stations) {
                    if (stations != null) {
                        // The setting is checked again on return, so turning parking off
                        // mid-request clears the markers instead of drawing stale ones.
                        if (GalbevioSettings.isParkingEnable()) {
                            mParkingStationOverlayManager.drawOverlays(stations);
                            if (getDisplayTypeNow() == DISPLAY_TYPE.DETAIL) {
                                getParkingStationsDetails(ids, cityId);
                            }
                        }
                        else {
                            mParkingStationOverlayManager.clear();
                        }

                    }
                }
            };
            task.execute();
        }
    }


    /**
     * Returns null when the request throws, and updates overlays only for a non-empty map of
     * results.
     */
    private void getParkingStationsDetails(final List<String> ids, final int cityId) {
        if (!GalbevioUtils.isEmpty(ids)) {
            SafeAsyncTask<HashMap<String,GalbevioParkingStation>> task = new SafeAsyncTask<HashMap<String,GalbevioParkingStation>>() {
                @Override
                public HashMap<String,GalbevioParkingStation> call() throws Exception {
                    String identification = GalbevioEncrypt.getInstance()
                            .encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone,
                                    GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                    try {
                        return bootstrapService.getParkDetail(cityId, identification, ids);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return null;
                }

                @Override
                protected void onSuccess(HashMap<String,GalbevioParkingStation> parkingStations) throws Exception {
                    super.onSuccess(parkingStations);
                    if (parkingStations != null && !parkingStations.isEmpty()) {
                        mParkingStationOverlayManager.updateOverlays(parkingStations.values());
                    }
                }
            };
            task.execute();
        }
    }


    /**
     * The height check is posted after notifyDataSetChanged, so it runs once the list has laid out
     * the new rows and can measure the first one.
     */
    private synchronized void updateUIWithValidation() {
        mAdapter.notifyDataSetChanged();

        mLineListView.post(new Runnable() {
            @Override
            public void run() {
                scrollListViewIfTooNarrow();
            }
        });
    }

    /**
     * Loads the active real-time interfaces for the current city. The per-line fetch is in
     * onFinally, so it runs whether or not the header request succeeds.
     */
    @UiThread
    private void fetchRealTime() {
        SafeAsyncTask<HeaderResponse> task = new SafeAsyncTask<HeaderResponse>() {
            @Override
            public HeaderResponse call() throws Exception {
                String identification = GalbevioEncrypt.getInstance()
                        .encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone,
                                GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                int cityId = GalbevioSettings.getCurrentCityId();
                return bootstrapService.getHeader(identification, cityId);
            }

            @Override
            public void onSuccess(HeaderResponse response) {
                HashMap<String, String> active_api = response.getActive_api();
                BusRealTimeProvider.getInstance().setAllInterfaces(active_api);
            }

            @Override
            protected void onFinally() throws RuntimeException {
                super.onFinally();
                fetchLineRealTimeDateInScope();
            }
        };
        task.execute();
    }

    /**
     * Asks the adapter for the lines currently in scope. CarManager then reduces overlapping lines
     * so that fewer requests are sent, and each line that remains gets its own task.
     */
    @UiThread private void fetchLineRealTimeDateInScope() {
        if (mLineListView != null) {
            List<ConnectingLine> carsNeedRealtimeinfo = mAdapter.getLinesInScope();
            if (!GalbevioUtils.isEmpty(carsNeedRealtimeinfo)) {
                // To minimize the request, we reduce the overlapping requesting lines.
                List<ConnectingLine> lines = CarManager.getInstance().getCarsNeedRealTimeInfo(carsNeedRealtimeinfo);
                for (ConnectingLine line : lines) {
                    fetchLineRealTimeDate(line);
                }
            }
        }
    }

    /**
     * Only lines that CarManager says carry real-time info are fetched. The line is marked LOADING
     * before the task starts and LOADED in onFinally, so the row stops showing as loading even
     * when the request fails.
     */
    @UiThread private void fetchLineRealTimeDate(final ConnectingLine line) {
        if (line != null && CarManager.getInstance().hasRealTimeInfo(line)) {
            SafeAsyncTask<Object> task = new SafeAsyncTask<Object>() {
                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    CarManager.getInstance().setRealTimeLoadStatus(line, CarManager.LoadingStatus.LOADING);
                    mAdapter.notifyDataSetChanged(line);
                }

                @Override
                public Object call() throws Exception {
                    Timber.i("[ninja track]:fetchLineRealTimeDate " + line.toString() + line.getDirection());
                    // When isTaizhou() is true and the line has no route details yet, those
                    // details are loaded first. They are stored only if the response has no error
                    // text, so a failure leaves them null and the calculation below is skipped.
                    if (GalbevioSettings.isTaizhou() && line.getBusLineInfo() == null) {
                        int cityId = GalbevioSettings.getCurrentCityId();
                        String identification = GalbevioEncrypt.getInstance()
                                .encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone,
                                        GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                        BusLineResponse mBusLineResponse = bootstrapService.getBusLine(cityId, line.getId(), identification);
                        if (mBusLineResponse != null && TextUtils.isEmpty(mBusLineResponse.getError())) {
                            line.setBusLineInfo(mBusLineResponse.toBusLineInfo(line.getDirection()));
                        }
                    }
                    CarManager.requestCarRealTimeInfo(line, bootstrapService);
                    if (line.getRealTimeBuses() != null) {
                        CarManager.getInstance().cacheRealTimeBuses(line);
                        // If any bus lacks time or distance data but has a position, the
                        // calculation runs once over the whole bus list and the loop stops. The
                        // buses are then sorted by their own ordering.
                        for (RealTimeBus car : line.getRealTimeBuses()) {
                            if (!car.hasTime() || !car.hasStopDistance() || !car.hasDistance()) {
                                if (car.hasLocation() && line.getBusLineInfo() != null) {
                                    CarManager.calculateCarRealTimeInfo(line.getRealTimeBuses(), line.getBusLineInfo(), line, GalbevioSettings.getCurrentCity());
                                    break;
                                }
                            }
                        }
                        Collections.sort(line.getRealTimeBuses());
                    }
                        return null;
                }

                @Override
                public void onSuccess(Object nothing) {
                }

                @Override
                protected void onFinally() throws RuntimeException {
                    super.onFinally();
                    CarManager.getInstance().setRealTimeLoadStatus(line, CarManager.LoadingStatus.LOADED);
                    mAdapter.notifyDataSetChanged(line);
                }
            };
            task.execute();
        }
    }

    /**
     * Reads colours from the city style map. A key that is missing or cannot be parsed gives null
     * and leaves the layout's colour unchanged. The same variableColors map is passed to every
     * parse.
     */
    public void initSideBarFromSetting() {
        HashMap<String, String> variableColors = new HashMap<>();
        Integer sidebar_app_name_color = GalbevioColorUtils.parseGalbevioColor(ICityConfigManager.getInstance().getStyles().get("sidebar_app_name_color"), variableColors);
        if (sidebar_app_name_color != null) { sidebarAppNameText.setTextColor(sidebar_app_name_color); }

        Integer sidebar_text_color = GalbevioColorUtils.parseGalbevioColor(ICityConfigManager.getInstance().getStyles().get("sidebar_text_color"), variableColors);
        if (sidebar_text_color != null) {
            for (TextView sideBarText: new TextView[]{sidebarCurrentCityText, sidebarCollectText, sidebarEventText, sidebarBusText, sidebarMetroText, sidebarDidiText, sidebarBikeText, sidebarParkText, sidebarBusRadiusText, sidebarRealtimeText}) {
                sideBarText.setTextColor(sidebar_text_color);
            }
        }
        Integer sidebar_image_view_tint_color = GalbevioColorUtils.parseGalbevioColor(ICityConfigManager.getInstance().getStyles().get("sidebar_image_view_tint_color"), variableColors);
        if (sidebar_image_view_tint_color != null) {
            for (ImageView sideBarImage: new ImageView[]{sidebarCurrentCityIcon, sidebarCollectIcon, sidebarEventIcon, sidebarBusIcon, sidebarMetroIcon, sidebarDidiIcon, sidebarBikeIcon, sidebarParkIcon, sidebarBusRadiusIcon, sidebarRealtimeIcon}) {
                sideBarImage.setColorFilter(sidebar_image_view_tint_color);
            }
        }


        Integer sidebar_table_view_background_color = GalbevioColorUtils.parseGalbevioColor(ICityConfigManager.getInstance().getStyles().get("sidebar_table_view_background_color"), variableColors);
        if (sidebar_table_view_background_color != null) {
            mLeftDrawer.setBackgroundColor(sidebar_table_view_background_color);
        }

        Integer currentCityColor = GalbevioColorUtils.parseGalbevioColor(ICityConfigManager.getInstance().getStyles().get("sidebar_current_city_cell_background_color"), variableColors);
        if (currentCityColor != null) {
            sidebarCurrentCityLayout.setBackgroundColor(currentCityColor);
        }

        Integer userInfoBackgroundColor = GalbevioColorUtils.parseGalbevioColor(ICityConfigManager.getInstance().getStyles().get("sidebar_user_info_background_color"), variableColors);
        if (userInfoBackgroundColor != null) {
            sidebarUserInfoLayout.setBackgroundColor(userInfoBackgroundColor);
        }

        Integer seperator_line_color = GalbevioColorUtils.parseGalbevioColor(ICityConfigManager.getInstance().getStyles().get("seperator_line_color"), variableColors);
        if (seperator_line_color != null) {
            findViewById(R.id.sidebar_divider_2).setBackgroundColor(seperator_line_color);
            findViewById(R.id.sidebar_divider_3).setBackgroundColor(seperator_line_color);
            findViewById(R.id.sidebar_divider_4).setBackgroundColor(seperator_line_color);
            findViewById(R.id.sidebar_divider_5).setBackgroundColor(seperator_line_color);
            findViewById(R.id.sidebar_divider_6).setBackgroundColor(seperator_line_color);
            findViewById(R.id.sidebar_divider_7).setBackgroundColor(seperator_line_color);
            findViewById(R.id.sidebar_divider_8).setBackgroundColor(seperator_line_color);
            findViewById(R.id.sidebar_divider_9).setBackgroundColor(seperator_line_color);
            findViewById(R.id.sidebar_divider_10).setBackgroundColor(seperator_line_color);
        }


        // Availability comes from the city config and hides rows the city does not offer. The
        // enabled flags come from user settings and only set the checkbox states.
        boolean isBusAvailable = ICityConfigManager.getInstance().isBusAvailable();
        boolean isMetroAvailable = ICityConfigManager.getInstance().isMetroAvailable();
        boolean isBikeAvailable = ICityConfigManager.getInstance().isBikeAvailable();
        boolean isDiDiAvailable = ICityConfigManager.getInstance().isDiDiAvailable();
        boolean isRealTimeAvailable = ICityConfigManager.getInstance().isRealTimeAvailable();
        boolean isParkLotAvailable = ICityConfigManager.getInstance().isParkLotAvailable();

        boolean isBusEnable = GalbevioSettings.isBusEnable();
        boolean isMetroEnable = GalbevioSettings.isMetroEnable();
        boolean isBikeEnable = GalbevioSettings.isBikeEnable();
        boolean isDiDiEnable = GalbevioSettings.isDiDiEnable();
        boolean isRealTimeEnable = GalbevioSettings.isRealTimeEnable();
        boolean isParkingEnable = GalbevioSettings.isParkingEnable();

        if (isBusAvailable) {
            ViewUtils.setGone(busLayout, false);
        }
        else {
            ViewUtils.setGone(busLayout, true);
        }
        if (isMetroAvailable) {
            ViewUtils.setGone(sidebarMetroLayout, false);
        } else {
            ViewUtils.setGone(sidebarMetroLayout, true);
        }

        if (isBikeAvailable) {
            ViewUtils.setGone(sidebarBikeLayout, false);
        } else {
            ViewUtils.setGone(sidebarBikeLayout, true);
        }

        if (isDiDiAvailable) {
            ViewUtils.setGone(sidebarDidiLayout, false);
        } else {
            ViewUtils.setGone(sidebarDidiLayout, true);
        }

        if (isRealTimeAvailable) {
            ViewUtils.setGone(sidebarRealTimeLayout, false);
        } else {
            ViewUtils.setGone(sidebarRealTimeLayout, true);
        }

        if (isParkLotAvailable) {
            ViewUtils.setGone(sidebarParkingLayout, false);
        } else {
            ViewUtils.setGone(sidebarParkingLayout, true);
        }

        if (isBusEnable) {
            busCheck.setChecked(true);
        }
        else {
            busCheck.setChecked(false);
        }

        if (isMetroEnable) {
            sidebarMetroCheck.setChecked(true);
        }
        else {
            sidebarMetroCheck.setChecked(false);
        }

        if (isBikeEnable) {
            sidebarBikeCheck.setChecked(true);
        }
        else {
            sidebarBikeCheck.setChecked(false);
        }

        if (isDiDiEnable) {
            sidebarDidiCheck.setChecked(true);
        }
        else {
            sidebarDidiCheck.setChecked(false);
        }

        if (isRealTimeEnable) {
            sidebarRealTimeCheck.setChecked(true);
        }
        else {
            sidebarRealTimeCheck.setChecked(false);
        }

        if (isParkingEnable) {
            sidebarParkingCheck.setChecked(true);
        }
        else {
            sidebarParkingCheck.setChecked(false);
        }

    }

    /**
     * A null view throws at once. The city row opens the picker for a result, and the event row
     * passes the map centre. The switch rows only toggle their checkbox, which leaves saving the
     * setting to onCheckChange.
     */
    @OnClick({R.id.sidebar_current_city_layout, R.id.sidebar_event_layout, R.id.sidebar_bus_layout, R.id.sidebar_metro_layout,
        R.id.sidebar_didi_layout, R.id.sidebar_bike_layout, R.id.sidebar_realtime_layout, R.id.sidebar_parking_layout,
    })
    public void onSideBarClick(View view) {
        if (view == null) {
            throw new RuntimeException("Invalid view is clicked at " + getClass().getSimpleName() + ":onSideBarClick()");
        }
        switch (view.getId()) {
            case R.id.sidebar_current_city_layout:
            {
                Intent intent = new Intent(this, CityListActivity.class);
                startActivityForResult(intent, REQUEST_FOR_PICK_CITY);
                mDrawerLayout.closeDrawer(mLeftDrawer);
                break;
            }
            case R.id.sidebar_event_layout:
            {
                Intent intent = new Intent(this, EventCenterActivity.class);
                LatLng centerPointOfMap = getCenterPointOfMap();
                intent.putExtra("LAST_CENTER_POINT_TAG", centerPointOfMap);
                startActivity(intent);
                mDrawerLayout.closeDrawer(mLeftDrawer);
                break;
            }
            case R.id.sidebar_bus_layout:
            {
                busCheck.toggle();
                break;
            }
            case R.id.sidebar_metro_layout:
            {
                sidebarMetroCheck.toggle();
                break;
            }
            case R.id.sidebar_didi_layout:
            {
                sidebarDidiCheck.toggle();
                break;
            }
            case R.id.sidebar_bike_layout:
            {
                sidebarBikeCheck.toggle();
                break;
            }
            case R.id.sidebar_parking_layout:
            {
                sidebarParkingCheck.toggle();
                break;
            }
            case R.id.sidebar_realtime_layout:
            {
                sidebarRealTimeCheck.toggle();
                break;
            }

        }
    }

    /**
     * Saves the new switch state and broadcasts it. Bus, metro, didi and real-time all send
     * BUS_ENABLE_SETTINGS_CHANGED, which makes the receiver rebuild the lines, while bike and
     * parking send their own actions with ENABLE_TAG. Unknown buttons return before any alpha is
     * changed.
     */
    @OnCheckedChanged({R.id.sidebar_bus_chk, R.id.sidebar_metro_chk, R.id.sidebar_didi_chk, R.id.sidebar_bike_chk,
        R.id.sidebar_parking_chk, R.id.sidebar_realtime_chk
    })
    public void onCheckChange(CompoundButton button, boolean isChecked) {
        ViewGroup which;
        switch (button.getId()) {
        case R.id.sidebar_bus_chk:
        {
            which = busLayout;
            GalbevioSettings.setBusEnable(busCheck.isChecked());
            sendBroadcast(new Intent("BUS_ENABLE_SETTINGS_CHANGED"));
            break;
        }
        case R.id.sidebar_metro_chk:
        {
            which = sidebarMetroLayout;
            GalbevioSettings.setMetroEnable(button.isChecked());
            sendBroadcast(new Intent("BUS_ENABLE_SETTINGS_CHANGED"));
            break;
        }
        case R.id.sidebar_didi_chk:
        {
            which = sidebarDidiLayout;
            GalbevioSettings.setDiDiEnable(button.isChecked());
            sendBroadcast(new Intent("BUS_ENABLE_SETTINGS_CHANGED"));
            break;
        }
        case R.id.sidebar_bike_chk:
        {
            which = sidebarBikeLayout;
            GalbevioSettings.setBikeEnable(button.isChecked());
            boolean isEnable = button.isChecked();
            GalbevioSettings.setBikeEnable(isEnable);
            sendBroadcast(new Intent("BIKE_ENABLE_SETTINGS_CHANGED").putExtra("ENABLE_TAG", isEnable));
            break;
        }
        case R.id.sidebar_parking_chk:
        {
            which = sidebarParkingLayout;
            boolean isEnable = button.isChecked();
            GalbevioSettings.setParkingEnable(isEnable);
            sendBroadcast(new Intent("PARKING_ENABLE_SETTINGS_CHANGED").putExtra("ENABLE_TAG", isEnable));
            break;
        }
        case R.id.sidebar_realtime_chk:
        {
            which = sidebarRealTimeLayout;
            GalbevioSettings.setRealTimeEnable(button.isChecked());
            sendBroadcast(new Intent("BUS_ENABLE_SETTINGS_CHANGED"));
            break;
        }

        default: return;
        }

        // The row alpha follows isChecked: 1.0 when on, 0.2 when off.
        if (isChecked) {
            which.setAlpha(ENABLE_ALPHA);
        }
        else {
            which.setAlpha(DISABLE_ALPHA);
        }
    }

    /**
     * The listener created here is kept in mDrawerToggle, which the navigation icon uses to open
     * and close the drawer. The version label is built as name(code) and is made visible only in
     * debug builds.
     */
    private void setupNavDrawer() {
        mDrawerToggle = new GalbevioDrawerListener(mDrawerLayout, this);
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        String version = String.format("%s(%d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE);
        versionText.setText(version);
        if (GalbevioSettings.isDebug()) {
            versionText.setVisibility(View.VISIBLE);
        }
    }



    @Override
    protected void setupBaiduMap() {
        super.setupBaiduMap();

        // The default centre comes from a resource array ordered as latitude then longitude. A
        // missing array, missing entries or unparsable numbers are ignored, and the map stays
        // where the superclass left it.
        try {
            String[] defaultLocationStr = getResources().getStringArray(R.array.default_center_location_in_home_page);
            LatLng defaultLocation = new LatLng(Double.valueOf(defaultLocationStr[0]), Double.valueOf(defaultLocationStr[1]));
            centerLocation(defaultLocation);
        } catch (Exception ignore) {

        }

        mBaiduMap.setOnMapTouchListener(new BaiduMap.OnMapTouchListener() {
            @Override
            public void onTouch(MotionEvent motionEvent) {
                // Only a drag, not a tap, closes an open POI search and hides any info window.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (UIMode.POI_SEARCH.equals(uiMode)) {
                        onQuitPoiSearch(true);
                    }
                    mBaiduMap.hideInfoWindow();
                }
            }
        });

        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

            @Override
            public void onMapStatusChange(MapStatus status) {
            }

            // After each pan or zoom, the centre is processed first. Then bikes and parking are
            // each cleared when switched off or at the CLEAN and MINIMAL display types, and
            // fetched otherwise.
            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                LatLng center = getCenterPointOfMap();
                afterScrollMap(center);

                DISPLAY_TYPE displayTypeNow = getDisplayTypeNow();
                if (!GalbevioSettings.isBikeEnable()) {
                    clearBikeStationsNearby();
                }
                else {
                    if (mBikeStationOverlayManager != null) {
                        if (displayTypeNow == DISPLAY_TYPE.CLEAN || displayTypeNow == DISPLAY_TYPE.MINIMAL) {
                            clearBikeStationsNearby();
                        } else {
                            getBikeStationsNearby();
                        }
                    }
                }

                if (!GalbevioSettings.isParkingEnable()) {
                    clearParkingStationsNearby();
                }
                else {
                    if (mParkingStationOverlayManager != null) {
                        if (displayTypeNow == DISPLAY_TYPE.CLEAN || displayTypeNow == DISPLAY_TYPE.MINIMAL) {
                            clearParkingStationsNearby();
                        } else {
                            getParkingStationsNearby();
                        }
                    }
                }

            }

            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                // The centre popup hides as soon as movement starts, and the next reverse geocode
                // result shows it again.
                ViewUtils.setGone(centerPopup, true);
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            /**
             * 地图 Marker 覆盖物点击事件监听函数
             * @param marker 被点击的 marker
             */
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Campaign markers are checked first, and only their handler sets the value
                // returned to the map. Bike and parking markers react only at the DETAIL display
                // type, and their results are not returned.
                boolean handled = false;
                if (mCampaignOverlayManager != null && mCampaignOverlayManager.getIndexOfMarker(marker) >= 0) {
                    int position = mCampaignOverlayManager.getIndexOfMarker(marker);
                    handled = mCampaignOverlayManager.onCampaignMarkerClick(position);
                }
                else {
                    if (getDisplayTypeNow() == DISPLAY_TYPE.DETAIL) {
                        if (mBikeStationOverlayManager != null && mBikeStationOverlayManager.onBikeMarkerClick(marker)) {

                        } else if (mParkingStationOverlayManager != null && mParkingStationOverlayManager.getIndexOfMarker(marker) >= 0) {
                            if (mParkingStationOverlayManager.onParkingMarkerClick(marker)) {

                            }
                        }

                    }
                }
                return handled;
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The refresh interval comes from a string resource and falls back to 40 when the string
        // is not a number. The scheduler and receiver started here are stopped in onPause.
        int repeatInterval =  40;
        String interval = BootstrapApplication.getInstance().getString(R.string.schedule_interval_in_homepage);
        try {
            repeatInterval = Integer.valueOf(interval);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        startScheduler(repeatInterval, "com.galbevio.icity.taizhou.refresh_real_time_action");
        registerSchedulerReceiver();

        fetchDataIfNoData();
    }

    /**
     * If there are no lines, it waits 800 ms and checks again before processing the current
     * centre, so a fetch already under way from the first location fix is not repeated.
     */
    private void fetchDataIfNoData() {
        if (mLineListDataWrapper.mLines.isEmpty()) {
            mMapView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mLineListDataWrapper.mLines.isEmpty()) {
                        afterScrollMap(getCenterPointOfMap());
                    }
                }
            }, 800);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Undoes what onResume set up, so no scheduler broadcasts or settings changes are handled
        // while paused.
        stopScheduler();
        if (mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The CarManager cache is emptied whenever the screen is hidden. getLineStationsNearby
        // also clears it before each fetch.
        CarManager.getInstance().clearCache();
    }


    @Override
    protected void onDestroy() {
        // Releases the search manager, the adapter and the geocoder. The geocoder result listener
        // would otherwise still point at this activity.
        super.onDestroy();
        poiSearchManager.onDestroy();
        if (mAdapter != null) {
            mAdapter.onDestroy();
        }
        if (mGeoCoder != null) {
            mGeoCoder.destroy();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    /**
     * With no fix, the location client is restarted only if it has stopped, and a short toast is
     * shown. With a fix, the map is centred on it.
     */
    public void handleMoveToCurrentLocation(View view) {
        if (mMyLastLocation == null) {
            if (!mLocClient.isStarted()) {
                Toaster.showShort(this, "上一次定位失败，现在开始重新开始定位");
                mLocClient.start();
            }
        } else {
            LatLng ll = new LatLng(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude());
            centerLocation(ll);
        }
    }

    @Override
    protected void registerSchedulerReceiver() {
        // One receiver handles the scheduler tick, the three settings-change actions and
        // single-line refresh requests. A new receiver is created on every resume, and onPause
        // unregisters the current one.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (GalbevioSettings.isDebug()) {
                    Timber.d("BroadcastReceiver onReceive() fired! intent is : "
                            + (intent == null ? "" : intent.getAction().toString()));
                }
                if (intent.getAction() != null) {
                    if ("com.galbevio.icity.taizhou.refresh_real_time_action".equals(intent.getAction())) {
                        onSchedulerFired();
                    } else if ("BUS_ENABLE_SETTINGS_CHANGED".equals(intent.getAction())) {
                        // Rebuilds the lines from the cached stations under the new bus settings.
                        // Keys that still exist keep their old list objects, so row state is kept,
                        // while groups that are now disabled disappear. Nothing happens if no
                        // stations are cached.
                        if (mAdapter != null && !mLineListDataWrapper.statoinsFromResponse.isEmpty()) {
                            Map<String, SelectableList<ConnectingLine>> newLinesMap = null;
                            try {
                                newLinesMap = CarManager.getInstance().processLine(mLineListDataWrapper.statoinsFromResponse);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (newLinesMap != null) {
                                Iterator<String> keyItr = newLinesMap.keySet().iterator();
                                while (keyItr.hasNext()) {
                                    String key = keyItr.next();
                                    if (mLineListDataWrapper.mLines.containsKey(key)) {
                                        newLinesMap.put(key, mLineListDataWrapper.mLines.get(key));
                                    }
                                }
                                mLineListDataWrapper.mLines.clear();
                                mLineListDataWrapper.mLines.putAll(newLinesMap);
                                updateUIWithValidation();
                            }
                        }
                    }
                    else if ("BIKE_ENABLE_SETTINGS_CHANGED".equals(intent.getAction())) {
                        // A missing ENABLE_TAG counts as true, so the stations are fetched.
                        boolean enable = intent.getBooleanExtra("ENABLE_TAG", true);
                        if (enable) {
                            getBikeStationsNearby();
                        }
                        else  {
                            clearBikeStationsNearby();
                        }
                    }
                    else if ("PARKING_ENABLE_SETTINGS_CHANGED".equals(intent.getAction())) {
                        boolean enable = intent.getBooleanExtra("ENABLE_TAG", true);
                        if (enable) {
                            getParkingStationsNearby();
                        }
                        else  {
                            clearParkingStationsNearby();
                        }

                    }
                    else if (FETCH_ONE_LINE_ACTION.equals(intent.getAction())) {
                        // The line comes from the intent's extra. A missing extra gives null,
                        // which fetchLineRealTimeDate ignores.
                        ConnectingLine line = (ConnectingLine) intent.getSerializableExtra(FETCH_ONE_LINE_TAG);
                        fetchLineRealTimeDate(line);
                    }
                }

            }
        };
        IntentFilter intentFilter = new IntentFilter("com.galbevio.icity.taizhou.refresh_real_time_action");
        intentFilter.addAction("BUS_ENABLE_SETTINGS_CHANGED");
        intentFilter.addAction("BIKE_ENABLE_SETTINGS_CHANGED");
        intentFilter.addAction("PARKING_ENABLE_SETTINGS_CHANGED");
        intentFilter.addAction(FETCH_ONE_LINE_ACTION);
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * Ignores null fixes and calls before the map exists. Coordinates equal to Double.MIN_VALUE
     * count as a failed fix, so a toast is shown and mMyLastLocation is not changed.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        super.onReceiveLocation(location);
        if (location == null
                || mMapView == null)
            return;
        if (location.getLatitude() != Double.MIN_VALUE &&  location.getLongitude() != Double.MIN_VALUE) {
            // Only the first valid fix moves the map and fetches the start-up campaign events.
            // Later fixes just update mMyLastLocation, so the user's panning is not overridden.
            if (firstReceiveLocation) {
                firstReceiveLocation = false;
                centerLocation(new LatLng(location.getLatitude(), location.getLongitude()));
                fetchCampaignEventsAtStart();
            }
            mMyLastLocation = location;
        } else {
            Toaster.showShort(this, getString(R.string.baidu_get_location_failed));
            Timber.e("BDLocTypeDescription :" + location.getLocTypeDescription());
        }

    }


    public BDLocation getMyLastLocation() {
        return mMyLastLocation;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on a picked city whose id differs from lastCityId. It clears the cached lines
        // and overlays, resets the zoom, centres on the city's coordinates and loads that city's
        // config.
        if (requestCode == REQUEST_FOR_PICK_CITY) {
            if (resultCode == RESULT_OK && data != null && data.hasExtra("NEW_CITY")) {
                GalbevioCity city = (GalbevioCity)data.getSerializableExtra("NEW_CITY");
                if (city != null && city.getId() != lastCityId) {
                    Timber.e("onActivityResult ： OLD_CITY " + lastCityName);
                    Timber.e("onActivityResult ： NEW_CITY " + city.getName());
                    int cityId = city.getId();
                    lastCityId = cityId;
                    lastCityName = city.getName();
                    double lat = city.getLatitude();
                    double lng = city.getLongitude();
                    Timber.e("onActivityResult ： NEW_CITY lat " + lat + ";lng " + lng );
                    sidebarCurrentCityText.setText(city.getName());
                    clearCityCache();
                    MapStatus mMapStatus = new MapStatus.Builder().zoom(DEFAULT_MAP_ZOOM_LEVEL).build();
                    MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
                    mBaiduMap.animateMapStatus(mMapStatusUpdate);
                    centerLocation(new LatLng(lat, lng));
                    GalbevioSettings.loadCityConfig(String.valueOf(cityId));
                }
            }
        }
        else if (requestCode == REQUEST_FOR_PICK_START_LOCATION || requestCode == REQUEST_FOR_PICK_DEST_LOCATION) {
            routePlanManager.onActivityResult(requestCode, resultCode, data);
        }
        else if (requestCode == REQUEST_FOR_LINE_DETAIL) {
            // A selection of -1 means the detail screen sent back no page selection, so the list
            // is only refreshed.
            int selection = data.getIntExtra("DETAIL_VIEW_PAGE_SELECTION_TAG", -1);
            if (selection != -1) {
                ConnectingLine line = (ConnectingLine) data.getSerializableExtra("DETAIL_LINE_TAG");
                mAdapter.syncFromDetailLineInfo(line, selection);
            } else {
                mAdapter.notifyDataSetChangedImmediate();
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Empties the wrapper and removes bike and parking markers, so nothing from the old city stays
     * on screen while the new city's data loads.
     */
    private void clearCityCache() {
        mLineListDataWrapper.currentCity = null;
        mLineListDataWrapper.statoinsFromResponse.clear();
        mLineListDataWrapper.mLines.clear();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        if (mBikeStationOverlayManager != null) {
            mBikeStationOverlayManager.clear();
        }
        if (mParkingStationOverlayManager != null) {
            mParkingStationOverlayManager.clear();
        }
    }

    /**
     * Set by the first back press and cleared 3 seconds later by a posted runnable.
     */
    private boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        // On the home page, back first closes the drawer. Otherwise it needs two presses within 3
        // seconds to finish. In search mode, back closes the search, and in ROUTE_PLAN mode it
        // does nothing.
        if (UIMode.HOMEPAGE.equals(uiMode)) {
            if (mDrawerLayout.isDrawerOpen(mLeftDrawer)) {
                mDrawerLayout.closeDrawer(mLeftDrawer);
            } else {
                if (doubleBackToExitPressedOnce) {
                    finish();
                } else {
                    this.doubleBackToExitPressedOnce = true;
                    Toaster.showShort(this, R.string.click_again_to_exit);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            doubleBackToExitPressedOnce = false;
                        }
                    }, 3000);
                }
            }
        }
        else if (UIMode.POI_SEARCH.equals(uiMode)) {
            onQuitPoiSearch(true);
        }
        else if (UIMode.ROUTE_PLAN.equals(uiMode)) {
        }
    }
}
