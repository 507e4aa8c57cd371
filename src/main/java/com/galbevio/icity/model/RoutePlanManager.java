/*
 * Drives a route-planning panel: two text boxes for start and end, a place search list beneath
 * them, and walking and public-transit results from Baidu's route search. Typing in a box clears
 * that box's point and waits briefly, then onClickSearchPOI fetches stations from the app's server
 * and places from Baidu into one shared list. Picking a list entry, the current location or a map
 * point goes through onLocationPicked into startPoint or endPoint, and whichever box has focus
 * decides which one. Once both points exist, requestRoutePlanIfAvailable starts the walking and
 * mass-transit searches, whose shared callback fills the result views. setText detaches the
 * watchers, so filling a box from code does not undo its point.
 */
package com.galbevio.icity.model;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.baidu.mapapi.search.route.MassTransitRoutePlanOption;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.Location;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.NinjaTransitStep;
import com.galbevio.icity.entity.POIResult;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.entity.GalbevioPOIMyLocation;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.LocationPickerActivity;
import com.galbevio.icity.ui.POIListAdapter;
import com.galbevio.icity.ui.TransitRouteDetailActivity;
import com.galbevio.icity.ui.WalkingRouteDetailActivity;
import com.galbevio.icity.ui.GalbevioActivity;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class RoutePlanManager {
    /**
     * Typed text must be at least this many characters long before a delayed search is scheduled;
     * shorter text schedules no search.
     */
    public static final long MIN_KEY_COUNT = 2;

    /**
     * Text shown in a box for the user's own position; onClickSearchPOI empties the list instead
     * of searching for it, and the current-location pick uses it to find the box that already
     * holds the position.
     */
    public static final String MY_LOCATION = BootstrapApplication.getInstance().getString(R.string.my_location);

    @Bind(R.id.route_plan_poi_search_result_list)
    ListView mPoiSearchResultList;

    @Bind(R.id.route_plan_layout)
    ViewGroup routePlanLayout;

    @Bind(R.id.pick_current_location)
    ViewGroup pickCurrentLayout;

    @Bind(R.id.pick_location_with_map)
    ViewGroup pickLocationWithMap;


    @Bind(R.id.route_start_text)
    EditText startText;


    @Bind(R.id.route_end_text)
    EditText endText;

    /**
     * A clear button shows only while its box has focus and text, or right after a point has been
     * picked for that box.
     */
    @Bind(R.id.start_text_clear)
    View startTextClear;
    @Bind(R.id.end_text_clear)
    View endTextClear;


    /**
     * 查询公交线路规划结果
     */
    @Bind(R.id.route_plan_result_layout)
    ViewGroup routePlanResultLayout;

    /**
     * 查询公交线路规划结果
     */
    @Bind(R.id.route_plan_transits_layout)
    ViewGroup routePlanTransitsLayout;


    /**
     * 查询公交线路规划结果
     */
    @Bind(R.id.route_plan_transits_results)
    ViewGroup routePlanTransitsResults;

    /**
     * Shown when the mass-transit search finds no route, and hidden once routes are listed.
     */
    @Bind(R.id.route_plan_transits_results_no_data)
    View routePlanTransitsResultsNoData;


    @Bind(R.id.route_plan_walk_layout)
    ViewGroup routePlanWalkLayout;

    @Bind(R.id.route_plan_walk_results)
    ViewGroup routePlanWalkResults;

    @Bind(R.id.route_plan_walk_time_text)
    TextView timeText;

    @Bind(R.id.route_plan_walk_distance_text)
    TextView distanceText;

    /**
     * Suffix that, together with the METRO prefix, marks a line name as a metro line in
     * isMetroName.
     */
    private static final String HAO_XIAN="号线";

    private final GalbevioActivity hostActivity;

    /**
     * Captured once at construction. It filters Baidu POIs and names the city for Baidu search,
     * while the cross-city check in requestRoutePlanIfAvailable reads the current city from
     * GalbevioSettings instead.
     */
    private final String lastCityName;

    /**
     * The chosen start and end; null means the box holds only typed text or nothing. Route
     * planning needs both, and editing a box by hand resets its point.
     */
    GalbevioPOI startPoint = null;
    GalbevioPOI endPoint = null;
    /**
     * Baidu place results refresh the list only while this is ROUTE_PLAN, and map picks are
     * applied only in that mode.
     */
    public final HomePageActivity.UIMode uiMode;
    private POIListAdapter mPoiAdapter;
    /**
     * Holds the lists that both searches share: poiResults feeds the shown adapter with stations
     * first and Baidu places after them, while the other lists keep the raw stations and places.
     */
    POISearchManager.POIListDataWrapper mPoiResultListDataWrapper = new POISearchManager.POIListDataWrapper();

    /**
     * Milliseconds the watchers wait after the last edit before searching; each new keystroke
     * cancels the pending wait.
     */
    public static final long DELAY = 300;

    /**
     * The server search in flight, cancelled when a newer keyword arrives.
     */
    private SafeAsyncTask searchPOITask;

    public View.OnClickListener mPoiResultListener = null;


    /**
     * Taken once from the constructor and never replaced here, so the current-location pick always
     * uses this fix.
     */
    private final BDLocation mMyLastLocation;

    private TextWatcher startTextWatcher;

    private TextWatcher endTextWatcher;



    /**
     * Compared against the first two characters of a line name in isMetroName, so only a
     * two-character value can ever match.
     */
    private static final String METRO = BootstrapApplication.getInstance().getString(R.string.METRO);

    /**
     * Routing search utilities
     */
    private RoutePlanSearch mRoutePlanSearchWalking;
    /**
     * Walking and transit searches each use their own instance, and all three instances report to
     * the one listener set up in init.
     */
    private RoutePlanSearch mRoutePlanSearchTransit;

    private RoutePlanSearch mRoutePlanSearchBike;



    public PoiSearch mPoiSearch;
    LayoutInflater layoutInflater;
    /**
     * Opens the transit detail screen for the route line stored in a result row's tag.
     */
    public View.OnClickListener routeLineClickListener;

    /**
     * Binds and wires everything at once, so the host activity's layout must already contain every
     * bound view when this runs.
     */
    public RoutePlanManager(GalbevioActivity hostActivity, String lastCityName, HomePageActivity.UIMode uiMode, BDLocation mMyLastLocation) {
        this.hostActivity = hostActivity;
        this.layoutInflater = LayoutInflater.from(hostActivity);
        this.lastCityName = lastCityName;
        this.uiMode = uiMode;
        this.mMyLastLocation = mMyLastLocation;
        init(hostActivity);
    }


    private void init(GalbevioActivity hostActivity) {
        // Must run first, because every step below reads a bound view field.
        ButterKnife.bind(this, hostActivity);
        // A clickable panel consumes taps on its empty area, so they do not reach the views
        // beneath it.
        routePlanLayout.setClickable(true);

        mPoiResultListener = getPoiResultListener();

        // The adapter reads poiResults directly; notifyPOIAdapter later builds a new adapter over
        // this same list.
        mPoiAdapter = new POIListAdapter(hostActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);

        mPoiSearchResultList.setAdapter(mPoiAdapter);

        mPoiSearchResultList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the keyboard whenever the list starts or stops scrolling.
                hostActivity.hideSoftKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        mRoutePlanSearchWalking = RoutePlanSearch.newInstance();
        mRoutePlanSearchTransit = RoutePlanSearch.newInstance();
        mRoutePlanSearchBike = RoutePlanSearch.newInstance();

        routeLineClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rows built by the mass-transit callback carry a MassTransitRouteLine tag;
                // other views are ignored.
                if (v.getTag() instanceof MassTransitRouteLine) {
                    MassTransitRouteLine routeLine = (MassTransitRouteLine) v.getTag();
                    Intent i = new Intent(hostActivity, TransitRouteDetailActivity.class);
                    i.putExtra("ROUTE_RESULT_TAG", routeLine);

                    // The steps are also sent converted to the app's own step type, one inner list
                    // per leg, alongside the Baidu route line.
                    ArrayList<ArrayList<NinjaTransitStep>> mysteps = changeBiaduStepToMyStep(routeLine.getNewSteps());
                    i.putExtra("ROUTE_STEPS_TAG", mysteps);
                    hostActivity.startActivity(i);
                }
            }
        };

        OnGetRoutePlanResultListener onGetRoutePlanResultListener = new
                OnGetRoutePlanResultListener() {
                    @Override
                    public void onGetWalkingRouteResult(WalkingRouteResult result) {
                        Timber.e("onGetWalkingRouteResult:" + result);
                        // On error or an empty result, the walking time, distance and tag stay
                        // empty, so no earlier search's route shows or opens.
                        timeText.setText("");
                        distanceText.setText("");
                        routePlanWalkLayout.setTag(null);
                        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {//步行线路规划失败
                            Timber.e("Baidu route result got error");
                            if (result != null) {
                                Timber.e(result.error.name());
                            }
                        } else {
                            List<WalkingRouteLine> routeLines = result.getRouteLines();
                            int times = 0;
                            int distances = 0;

                            if (routeLines == null || GalbevioUtils.isEmpty(routeLines)) {
                                return;
                            }

                            // Only the first route line is used, so its duration and distance
                            // alone fill the summary, and the detail screen later opens the same
                            // line.
                            WalkingRouteLine route = routeLines.get(0);
                            times += route.getDuration();
                            distances += route.getDistance();

                            // Rounds Baidu's seconds and metres up to whole minutes and
                            // kilometres: 61 s gives 2 minutes and 120 s gives 2, while 1001 m
                            // gives 2 km and 999 m gives 1.
                            String timeCostStr = String.format("大约 %d分钟", (times + 59) / 60);
                            String distanceStr = String.format("约%d公里", (distances + 999) / 1000);

                            timeText.setText(timeCostStr);
                            distanceText.setText(distanceStr);
                            // The walk layout's click handler checks this tag before opening the
                            // detail screen.
                            routePlanWalkLayout.setTag(result);
                        }
                    }

                    @Override
                    public void onGetTransitRouteResult(TransitRouteResult result) {

                    }

                    @Override
                    public void onGetMassTransitRouteResult(MassTransitRouteResult result) {
                        // A null result returns before the container is cleared, so rows from the
                        // previous search stay on screen.
                        if (result == null) {
                            Timber.e("Baidu route result got null");
                            return;
                        }

                        Timber.e("onGetMassTransitRouteResult:" + result.toString());
                        routePlanTransitsResults.removeAllViews();

                        // Not found or no lines shows the no-data view; any other error code
                        // leaves the list empty without changing that view.
                        if (result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND || GalbevioUtils.isEmpty(result.getRouteLines())) {
                            routePlanTransitsResults.removeAllViews();
                            ViewUtils.setGone(routePlanTransitsResultsNoData, false);
                            return;
                        } else if (result.error == SearchResult.ERRORNO.NO_ERROR && !GalbevioUtils.isEmpty(result.getRouteLines())) {
                            ViewUtils.setGone(routePlanTransitsResultsNoData, true);

                            int light_grey = hostActivity.getResources().getColor(R.color.light_grey);
                            String timeFormat = "%d分钟";

                            for (MassTransitRouteLine routeLine : result.getRouteLines()) {
                                // Rows come back null for lines whose first leg has no steps, and
                                // those lines are skipped.
                                View routeLineLayout = renderRoutLineLayout(routeLine, layoutInflater, timeFormat, light_grey);

                                if (routeLineLayout != null) {
                                    // The route line is kept as the row's tag for
                                    // routeLineClickListener.
                                    routeLineLayout.setTag(routeLine);
                                    routePlanTransitsResults.addView(routeLineLayout);
                                    routeLineLayout.setOnClickListener(routeLineClickListener);
                                }

                            }
                        }
                    }

                    @Override
                    public void onGetDrivingRouteResult(DrivingRouteResult result) {
                    }

                    @Override
                    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

                    }

                    @Override
                    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

                    }
                };

        // All three searches report to this one listener, which tells the results apart only by
        // which callback Baidu invokes.
        mRoutePlanSearchWalking.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
        mRoutePlanSearchTransit.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);
        mRoutePlanSearchBike.setOnGetRoutePlanResultListener(onGetRoutePlanResultListener);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                Timber.e("baidu api onGetPoiResult");
                if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
                    Timber.e("baidu api onGetPoiResult returns no station");
                } else {
                    // Only the raw place list is reset here. poiResults keeps the stations that
                    // onSuccess added just before starting this search, and places are appended
                    // after them.
                    mPoiResultListDataWrapper.baiduPOIList.clear();


                    for (PoiInfo poi : result.getAllPoi()) {
                        // only plain points inside the current city
                        if (poi.type == PoiInfo.POITYPE.POINT && (lastCityName == null || lastCityName.equals(poi.city))) {
                            mPoiResultListDataWrapper.baiduPOIList.add(poi);

                            POIResult entity = new POIResult(R.drawable.icon_list_place, poi.name, poi.address, "地点", poi);
                            mPoiResultListDataWrapper.poiResults.add(entity);
                        }
                    }

                    if (uiMode.equals(HomePageActivity.UIMode.ROUTE_PLAN)) {
                        notifyPOIAdapter();
                    }

                }

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
            }
        });

        pickLocationWithMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(hostActivity, LocationPickerActivity.class);
                // REQUEST_FOR_PICK_START_LOCATION asks for the start point and
                // REQUEST_FOR_PICK_DEST_LOCATION for the end point. onActivityResult ignores the
                // code and uses whichever field has focus when the result arrives.
                int requestCode = 0;
                LocationPickerActivity.REQUEST_LOCATION_TYPE requestLocationType = null;

                if (getIsStartTextFocused()) {
                    requestCode = HomePageActivity.REQUEST_FOR_PICK_START_LOCATION;
                    requestLocationType = LocationPickerActivity.REQUEST_LOCATION_TYPE.REQUEST_START_LOCATION;
                } else {
                    requestCode = HomePageActivity.REQUEST_FOR_PICK_DEST_LOCATION;
                    requestLocationType = LocationPickerActivity.REQUEST_LOCATION_TYPE.REQUEST_END_LOCATION;
                }

                i.putExtra("REQUEST_LOCATION_TYPE_TAG", requestLocationType);

                // The map picker opens at the point already chosen for the focused box, if there
                // is one; this local startPoint shadows the field and may hold the end point.
                GalbevioPOI startPoint = null;
                if (getIsStartTextFocused()) {
                    startPoint = RoutePlanManager.this.startPoint;
                } else {
                    startPoint = endPoint;
                }


                if (startPoint != null) {
                    i.putExtra("REQUEST_INIT_LOCATION_TAG", startPoint.getLocation().toLatLng());
                }

                hostActivity.startActivityForResult(i, requestCode);

            }
        });

        pickCurrentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BDLocation myLastLocation = getMyLastLocation();
                if (myLastLocation == null) {
                    Toaster.showShort(hostActivity, R.string.please_wait_the_locating_finish);
                } else {
                    // first check if current edittext contains "My Location"
                    if (MY_LOCATION.equals(startText.getText().toString())) {
                        startPoint = null;
                    } else if (MY_LOCATION.equals(endText.getText().toString())) {
                        endPoint = null;
                    }

                    // The current location ends up in one box only. For example, with start
                    // showing it and end focused, the start box is emptied here and end then
                    // receives the new point.
                    syncDataWithUI();
                    GalbevioPOIMyLocation point = new GalbevioPOIMyLocation();
                    point.setCityName(myLastLocation.getCity());
                    point.setLocation(new Location(myLastLocation.getLatitude(), myLastLocation.getLongitude()));
                    onLocationPicked(point);
                }

            }
        });

        // Watcher for the start box; endTextWatcher mirrors it for the end box and its clear
        // button.
        startTextWatcher = new TextWatcher() {
            private Timer timer = new Timer();
            boolean isStartText = true;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit hides the route results and the list, and drops the box's point because
                // the text no longer names it.
                quiteRoutePlan();

                if (isStartText) {
                    startPoint = null;
                } else {
                    endPoint = null;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling here discards a search still waiting from the previous keystroke, so
                // only an edit followed by a DELAY-long pause triggers a search.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    if (isStartText) {
                        startPoint = null;
                    } else {
                        endPoint = null;
                    }
                }

                if (s.toString().indexOf(MY_LOCATION) == 0) {
                    s.delete(0, 4);
                }

                if (s.length() == 0) {
                    // Empty text hides the clear button; non-empty text shows it only while the
                    // box has focus.
                    ViewUtils.setGone(startTextClear, true);
                } else if (startText.hasFocus()) {
                    ViewUtils.setGone(startTextClear, false);
                }

                // Typing "abc" quickly schedules a search at "ab", but the "c" keystroke cancels
                // it, so one search for "abc" runs 300 ms later; a single character schedules
                // nothing.
                if(s.length()>=MIN_KEY_COUNT) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Runs on the timer's own thread; text that is blank after trimming is
                            // not searched.
                            final String keyword = s.toString().trim();
                            if (!GalbevioUtils.isEmpty(keyword.trim())) {
                                final int lastCityId = GalbevioSettings.getCurrentCityId();
                                onClickSearchPOI(keyword, lastCityId);
                            }
                        }
                    }, DELAY);
                }

            }
        };


        endTextWatcher = new TextWatcher() {
            private Timer timer = new Timer();
            boolean isStartText = false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                quiteRoutePlan();

                if (isStartText) {
                    startPoint = null;
                } else {
                    endPoint = null;
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    if (isStartText) {
                        startPoint = null;
                    } else {
                        endPoint = null;
                    }
                }
                if (s.toString().indexOf(MY_LOCATION) == 0) {
                    s.delete(0, 4);
                }

                if (s.length() == 0) {
                    ViewUtils.setGone(endTextClear, true);
                } else if (endText.hasFocus()) {
                    ViewUtils.setGone(endTextClear, false);
                }

                if(s.length()>=MIN_KEY_COUNT) {
                    timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            final String keyword = s.toString().trim();
                            if (!GalbevioUtils.isEmpty(keyword.trim())) {
                                final int lastCityId = GalbevioSettings.getCurrentCityId();
                                onClickSearchPOI(keyword, lastCityId);
                            }
                        }
                    }, DELAY);
                }
            }
        };


        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's done key, goes through
                // onEditTextActionClicks with focus moves allowed.
                return onEditTextActionClicks(true);
            }
        };


        focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Any view other than the end box is treated as the start box.
                boolean isStartText = v != endText;

                // see focused view to make sure which text box is in focus.
                if (isStartText) {
                    if (hasFocus && startText.getText().length() > 0) {
                        ViewUtils.setGone(startTextClear, false);
                    } else {
                        ViewUtils.setGone(startTextClear, true);
                    }
                } else {
                    if (hasFocus && endText.getText().length() > 0) {
                        ViewUtils.setGone(endTextClear, false);
                    } else {
                        ViewUtils.setGone(endTextClear, true);
                    }
                }

                // If the box loses focus while results are listed and the panel is closed, the
                // first listed result becomes that box's point, without planning a route. This
                // must happen before the list is cleared below.
                if (!hasFocus && routePlanResultLayout.getVisibility() == View.GONE) {
                    if (!mPoiResultListDataWrapper.poiResults.isEmpty()) {
                        // we had a search already
                        if (isStartText && startPoint == null) {
                            // 用户输入地点，点击任务栏进行路线规划步骤， 需要将地址栏中输入的地点作为起始点或者终点
                            GalbevioPOI galbevioPOI = poiResultTOGalbevioPOi(mPoiResultListDataWrapper.poiResults.get(0));
                            onLocationPicked(galbevioPOI, true/*startPoint*/, false);

                        } else if (!isStartText && endPoint == null) {
                            GalbevioPOI galbevioPOI = poiResultTOGalbevioPOi(mPoiResultListDataWrapper.poiResults.get(0));
                            onLocationPicked(galbevioPOI, false/*startPoint*/, false);

                        }
                    }
                }

                if ( hasFocus && routePlanResultLayout.getVisibility() == View.GONE) {
                    // route plan result area is in closing mode and search text box is in focusing mode
                    // 路线规划任务栏已经回去了，用户还在输入线路名称和地址， 需要重新进行搜索
                    final String keyword = ((TextView) v).getText().toString().trim();
                    if (!GalbevioUtils.isEmpty(keyword)) {
                        final int lastCityId = GalbevioSettings.getCurrentCityId();
                        onClickSearchPOI(keyword, lastCityId);
                    }

                }


                // Losing focus always empties the list, so results show only for the box being
                // edited.
                if (!hasFocus) {
                    clearPOIResult();
                }
            }
        };


        startText.setOnFocusChangeListener(focusChangeListener);

        endText.setOnFocusChangeListener(focusChangeListener);

        // setText removes these watchers and adds them back around each change of text made from
        // code.
        startText.addTextChangedListener(startTextWatcher);

        endText.addTextChangedListener(endTextWatcher);


        View.OnClickListener textOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quiteRoutePlan();
            }
        };

        // Clearing a box resets its point, empties its text without firing the watcher, hides the
        // results, and then hides this button.
        View.OnClickListener startTextOnClearListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPoint = null;
                syncDataWithUI();
                quiteRoutePlan();
                ViewUtils.setGone(v, true);
            }
        };

        View.OnClickListener endTextOnClearListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endPoint = null;
                syncDataWithUI();
                quiteRoutePlan();
                ViewUtils.setGone(v, true);
            }
        };


        startTextClear.setOnClickListener(startTextOnClearListener);

        endTextClear.setOnClickListener(endTextOnClearListener);


        // Hides the route results on any touch of a box, and returns false so the box still
        // handles the touch itself for focus and cursor.
        View.OnTouchListener onTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (routePlanResultLayout.getVisibility() != View.GONE) {
                    ViewUtils.setGone(routePlanResultLayout, true);
                }

                return false;
            }
        };

        this.startText.setOnClickListener(textOnClickListener);
        this.startText.setOnEditorActionListener(onEditorActionListener);
        this.startText.setOnTouchListener(onTouchListener);

        this.endText.setOnClickListener(textOnClickListener);
        this.endText.setOnEditorActionListener(onEditorActionListener);
        this.endText.setOnTouchListener(onTouchListener);


        routePlanWalkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag holds a result only after a successful walking search, and the detail
                // screen gets the same first route line the summary shows.
                if (v.getTag() instanceof WalkingRouteResult) {
                    WalkingRouteResult walkingRouteResult = (WalkingRouteResult) v.getTag();
                    Intent intent = new Intent(hostActivity, WalkingRouteDetailActivity.class);
                    intent.putExtra("ROUTE_RESULT_TAG", walkingRouteResult.getRouteLines().get(0));
                    hostActivity.startActivity(intent);
                }
            }
        });

    }

    /**
     * Closes the route result panel and empties the list; the emptiness check avoids rebuilding
     * the adapter when there is nothing to clear.
     */
    private void quiteRoutePlan() {
        if (routePlanResultLayout.getVisibility() != View.GONE) {
            routePlanResultLayout.setVisibility(View.GONE);
        }

        if(!mPoiResultListDataWrapper.poiResults.isEmpty()) {
            clearPOIResult();
        }

    }

    private BDLocation getMyLastLocation() {
        return mMyLastLocation;
    }

    /**
     * Handles the keyboard action for either box and always returns true, which consumes the
     * action. With both points set it just plans the route. Otherwise, if the focused box lacks a
     * point, it takes the first listed result as that point and plans; failing that, it focuses
     * the first box that is missing a point.
     */
    private boolean onEditTextActionClicks(boolean needFocus) {

        ViewUtils.setGone(routePlanResultLayout, true);

        // Typed text in a box without a point is erased here, with the watchers detached, so the
        // list built from that text survives for the selection below.
        syncDataWithUI();

        if (startPoint != null && endPoint != null) {
            requestRoutePlanIfAvailable(false);
        } else {
            // Only the focused box can take the first listed result; when neither box has focus,
            // the start box counts as focused.
            if (startPoint == null && getIsStartTextFocused()) {
                if (!mPoiResultListDataWrapper.poiResults.isEmpty()) {
                    POIResult poiResult = mPoiResultListDataWrapper.poiResults.get(0);

                    GalbevioPOI galbevioPOI = poiResultTOGalbevioPOi(poiResult);
                    if (galbevioPOI != null) {
                        startPoint = galbevioPOI;
                        syncDataWithUI();
                        quiteRoutePlan();
                        requestRoutePlanIfAvailable(false);

                        return true;
                    }

                }
            }

            if (endPoint == null && !getIsStartTextFocused()) {
                if (!mPoiResultListDataWrapper.poiResults.isEmpty()) {
                    POIResult poiResult = mPoiResultListDataWrapper.poiResults.get(0);
                    GalbevioPOI galbevioPOI = poiResultTOGalbevioPOi(poiResult);
                    if (galbevioPOI != null) {
                        endPoint = galbevioPOI;
                        syncDataWithUI();
                        quiteRoutePlan();
                        requestRoutePlanIfAvailable(false);
                        return true;
                    }
                }
            }

            // Start is checked before end, so the start box receives focus when both points are
            // missing.
            EditText missPOITextView = null;
            if (startPoint == null) {
                missPOITextView = startText;
            } else if (endPoint == null) {
                missPOITextView = endText;
            }

            if (missPOITextView != null) {
                if (needFocus && !missPOITextView.hasFocus()) {
                    requestFocus(missPOITextView);
                }

                final String keyword = missPOITextView.getText().toString().trim();
                if (!GalbevioUtils.isEmpty(keyword)) {
                    final int lastCityId = GalbevioSettings.getCurrentCityId();
                    onClickSearchPOI(keyword, lastCityId);
                }
            }
        }
        return true;
    }

    /**
     * Makes each box show its point's name, or empty text when the point or its name is missing;
     * setText keeps the watchers from treating this as typing.
     */
    private void syncDataWithUI() {
        if (startPoint != null && !GalbevioUtils.isEmpty(startPoint.getPointName())) {
            setText(startText, startPoint.getPointName());
        } else {
            setText(startText, "");
        }

        if (endPoint != null && !GalbevioUtils.isEmpty(endPoint.getPointName())) {
            setText(endText, endPoint.getPointName());
        } else {
            setText(endText, "");
        }
    }

    /**
     * Builds a new adapter over the same poiResults list instead of notifying the old one, so
     * every change to the list needs this call before it shows.
     */
    private void notifyPOIAdapter() {
        mPoiAdapter = new POIListAdapter(hostActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
        mPoiSearchResultList.setAdapter(mPoiAdapter);
    }

    /**
     * Copies Baidu's nested steps into the app's step type, keeping one inner list per leg; a null
     * input gives an empty outer list.
     */
    private ArrayList<ArrayList<NinjaTransitStep>> changeBiaduStepToMyStep(List<List<MassTransitRouteLine.TransitStep>> newSteps) {
        ArrayList<ArrayList<NinjaTransitStep>> legs = new ArrayList<>();
        if (newSteps != null) {
            for (List<MassTransitRouteLine.TransitStep> legSteps : newSteps) {
                ArrayList<NinjaTransitStep> steps = new ArrayList<>();
                if (steps != null) {
                    for (MassTransitRouteLine.TransitStep transitStep : legSteps) {
                        NinjaTransitStep step = NinjaTransitStep.from(transitStep);
                        steps.add(step);
                    }
                }
                legs.add(steps);
            }
        }
        return legs;
    }


    /**
     * Builds one result row, in which child 0 of the inflated layout shows the total time and
     * child 1 holds one chip per leg. Returns null when there are no legs or the first leg has no
     * steps.
     */
    private View renderRoutLineLayout(MassTransitRouteLine routeLine, LayoutInflater layoutInflater, String timeFormat, int light_grey) {
        View routeLineLayout = null;

        int totalDistance = routeLine.getDistance();
        int totalDuration = routeLine.getDuration();
        int totalPrice = routeLine.getPrice();

        List<List<MassTransitRouteLine.TransitStep>> newSteps = routeLine.getNewSteps();
        if (!GalbevioUtils.isEmpty(newSteps)) {
            if (GalbevioUtils.isEmpty(newSteps.get(0))) {
                return null;
            }
            LinearLayout.LayoutParams layoutParams = null;
            routeLineLayout = layoutInflater.inflate(R.layout.route_plan_transit_result_layout, routePlanTransitsResults, false);
            TextView timeCostText = (TextView) ((ViewGroup) routeLineLayout).getChildAt(0);
            ViewGroup stepsContainer = (ViewGroup) ((ViewGroup) routeLineLayout).getChildAt(1);

            // Minutes are truncated here, unlike the walking summary: 119 seconds shows 1 minute.
            long timeInMinute = totalDuration / 60;

            timeCostText.setText(String.format(timeFormat, timeInMinute));

            for (List<MassTransitRouteLine.TransitStep> transitSteps : newSteps) {
                if (GalbevioUtils.isEmpty(transitSteps)) {
                    continue;
                }
                // Each leg is drawn from its first step only.
                MassTransitRouteLine.TransitStep step = transitSteps.get(0);

                int duration = step.getDuration();

                View stepView = null;
                // Walking legs use their own layout and get no text or colour.
                if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_WALK) {
                    stepView = layoutInflater.inflate(R.layout.route_plan_transit_item_walk_layout, stepsContainer, false);
                } else {
                    if (step.getBusInfo() != null) {
                        stepView = layoutInflater.inflate(R.layout.route_plan_transit_item_layout, stepsContainer, false);
                        TextView transitStepView = (TextView) stepView;
                        String busName = step.getBusInfo().getName();

                        String busType;
                        // The metro-or-bus choice only picks the key for the colour lookup; the
                        // chip text goes through formatMetroName either way.
                        if (isMetroName(busName)) {
                            busType = CarManager.MERTRO;
                        } else {
                            busType = CarManager.BUS;
                        }

                        Integer color = GalbevioSettings.getLineThemeColor(null, busName, busType);
                        transitStepView.setBackgroundColor(color);
                        transitStepView.setText(formatMetroName(busName));
                    } else if (step.getVehileType() == MassTransitRouteLine.TransitStep.StepVehicleInfoType.ESTEP_TRAIN
                            && step.getTrainInfo() != null) {
                        stepView = layoutInflater.inflate(R.layout.route_plan_transit_item_layout, stepsContainer, false);
                        TextView transitStepView = (TextView) stepView;
                        String busName = step.getTrainInfo().getName();

                        Integer color = GalbevioSettings.getLineThemeColor(null, busName, isMetroName(busName) ? CarManager.MERTRO : CarManager.BUS);
                        transitStepView.setBackgroundColor(color);
                        transitStepView.setText(formatMetroName(busName));
                    } else {
                        // Legs with neither bus nor usable train info still get a grey chip, so
                        // the row keeps one chip per leg.
                        stepView = layoutInflater.inflate(R.layout.route_plan_transit_item_layout, stepsContainer, false);
                        ((TextView) stepView).setText("??");
                        stepView.setBackgroundResource(R.color.light_grey);
                        Timber.e("unknown step " + step.toString());
                    }
                }

                if (stepView != null) {
                    layoutParams = (LinearLayout.LayoutParams) stepView.getLayoutParams();
                    // Chip widths follow leg durations: a 300 s walk and a 900 s bus ride give the
                    // bus chip three times the walk's share of the row's spare width.
                    layoutParams.weight = duration;
                    stepsContainer.addView(stepView);
                }
            }
        }

        return routeLineLayout;
    }

    /**
     * Null, names shorter than five characters and names that fail isMetroName come back
     * unchanged; a matching six-character name returns its last four characters.
     */
    public static String formatMetroName(String busName) {
        // drop the two-character METRO prefix from metro line names

        if (
                busName != null &&
                        busName.length() >= 5
                ) {
            if (isMetroName(busName)) {
                return busName.substring(2);
            }
        }

        return busName;
    }

    /**
     * True when the first two characters equal METRO and the last two equal HAO_XIAN. The name
     * must be non-null and at least two characters long, as both substring calls assume.
     */
    public static boolean isMetroName(String busName) {
        return METRO.equals(busName.substring(0,2)) &&
                HAO_XIAN.equals(busName.substring(busName.length()-2, busName.length()));
    }

    /**
     * Changing text from code would otherwise run the box's watcher, which clears the box's point,
     * hides the results and schedules a search, so the watcher is removed around setText. Text
     * that is already equal is left alone, so the cursor stays where it is.
     */
    private void setText(EditText textView, @NonNull final CharSequence text) {
        if (!textView.getText().toString().equals(text.toString())) {
            TextWatcher textWatcher = null;

            if (textView.equals(startText)) {
                textWatcher = startTextWatcher;
            } else if (textView.equals(endText)) {
                textWatcher = endTextWatcher;
            }

            if (textWatcher != null) {
                textView.removeTextChangedListener(textWatcher);
            }

            textView.setText(text);

            // Puts the cursor after the new text.
            if (textView.getText().length() != 0)
                textView.setSelection(text.length());

            if (textWatcher != null) {
                textView.addTextChangedListener(textWatcher);
            }
        }
    }

    /**
     * A still-running earlier search is cancelled first, so only the latest keyword fills the
     * list. The own-location text just empties the list. Any other keyword starts the server
     * search in the background; its success handler rebuilds the list and starts the Baidu city
     * search, whose callback appends places.
     */
    public void onClickSearchPOI(final String keyword, final int lastCityId) {

        if (searchPOITask != null && searchPOITask.isRunning()) {
            searchPOITask.cancel(true);
        }

        if (MY_LOCATION.equals(keyword)) {
            clearPOIResult();
        } else {
            searchPOITask = new SafeAsyncTask() {

                @Override
                protected void onPreExecute() throws Exception {
                    super.onPreExecute();
                    // The route results are hidden as soon as a search starts.
                    ViewUtils.setGone(routePlanResultLayout, true);
                }

                @Override
                public Object call() throws Exception {
                    // Runs off the UI thread; the shared lists are left to onSuccess.
                    return hostActivity.getBootstrapService().poiSearch(lastCityId, keyword.trim(),
                            hostActivity.getIdentification());
                }

                @Override
                protected void onSuccess(Object o) throws Exception {
                    super.onSuccess(o);
                    // The lists change here on the main thread, where the Baidu places are added
                    // and the shown adapter is built from them. A cancelled search sends no Baidu
                    // search.
                    PoiSearchResult poiSearchResult = (PoiSearchResult) o;

                    // A null server result empties the previous lists too, and the Baidu search
                    // below still runs.
                    mPoiResultListDataWrapper.clear();
                    if (poiSearchResult != null) {

                        List<POIResult> tmpPOIList = new ArrayList<POIResult>();

                        List<GalbevioBusStation> stations = poiSearchResult.getStations();
                        if (stations != null) {
                            for (GalbevioBusStation station : stations) {
                                String type = station.getStation_type();
                                // Stations whose type is neither metro nor bus are logged and left
                                // out.
                                if (CarManager.getInstance().isMetro(type)) {
                                    mPoiResultListDataWrapper.metroStations.add(station);
                                } else if (CarManager.getInstance().isBus(type)) {
                                    mPoiResultListDataWrapper.busStations.add(station);
                                } else {
                                    Timber.e("Invalid station_type " + type);
                                }
                            }
                            String sectionName = "轨交站点";
                            for (GalbevioBusStation station : mPoiResultListDataWrapper.metroStations) {
                                tmpPOIList.add(
                                        new POIResult(
                                                R.drawable.icon_list_suway, station.getName(), station.getDisplayString(), sectionName, station));
                            }

                            sectionName = "公交站点";
                            for (GalbevioBusStation station : mPoiResultListDataWrapper.busStations) {
                                tmpPOIList.add(
                                        new POIResult(
                                                R.drawable.icon_list_bus, station.getName(), station.getDisplayString(), sectionName, station));
                            }

                            // Stations go in front, metro stations first and then bus stations,
                            // each under its own section name; Baidu places are added after them
                            // later.
                            mPoiResultListDataWrapper.poiResults.addAll(0, tmpPOIList);
                        }

                    }

                    // Baidu searches the city name captured at construction, while the server
                    // search received the current city id.
                    String formattedCityName = GalbevioSettings.formatCityName(lastCityName);
                    mPoiSearch.searchInCity((new PoiCitySearchOption()).city(formattedCityName).
                            keyword(keyword));

                    // Shows the stations now; the Baidu callback rebuilds the adapter again once
                    // places arrive.
                    notifyPOIAdapter();
                }
            };

            searchPOITask.execute();
        }
    }



    /**
     * Acts only on rows whose tag is the adapter's ViewHolder. The position passed on is the row's
     * index among the list's visible children, or -1 when the view is not one of them.
     */
    private View.OnClickListener getPoiResultListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view == null) return;

                final Object tag = view.getTag();
                int position = -1;
                for (int i = 0; i < mPoiSearchResultList.getChildCount(); i++) {
                    View childView = mPoiSearchResultList.getChildAt(i);
                    if (view.equals(childView)) {
                        position = i;
                        break;
                    }
                }

                if (position == -1) {
                    Timber.e("mPoiResultListener get a invalid position " + position);
                }

                if (tag instanceof POIListAdapter.ViewHolder) {
                    POIListAdapter.ViewHolder holder = (POIListAdapter.ViewHolder) tag;
                    onPoiResultClick(view, holder, hostActivity, position);
                }
            }
        };
    }

    /**
     * Converts the row's result to a point, empties the list, then assigns the point to the
     * focused box and plans a route if both points are set. A failed conversion gives null, which
     * onLocationPicked ignores.
     */
    public void onPoiResultClick(View view, POIListAdapter.ViewHolder holder, GalbevioActivity homePageActivity, int position) {
        if (holder.poiResult != null) {
            final GalbevioPOI selectedPoint = poiResultTOGalbevioPOi(holder.poiResult);

            clearPOIResult();

            onLocationPicked(selectedPoint);
        }
    }

    /**
     * 将Poi结果转化为ZeonicPOI
     *
     * @param poiResult 需要转化的poi结果
     * @return 转化完毕后的poi, 如果转化不成功返回null
     */
    private GalbevioPOI poiResultTOGalbevioPOi(POIResult poiResult) {
        // Baidu places are recognised by their "地点" section name together with a PoiInfo origin;
        // stations are recognised by their origin type alone.
        GalbevioPOI galbevioPOI = null;
        if (poiResult == null) {
            return galbevioPOI;
        }
        if ("地点".equals(poiResult.getSectionName())) {
            if (poiResult.getOriginData() instanceof PoiInfo) {
                PoiInfo poi = (PoiInfo) poiResult.getOriginData();
                galbevioPOI = new GalbevioPOI();
                galbevioPOI.setCityName(poi.city);
                galbevioPOI.setLocation(new Location(poi.location.latitude, poi.location.longitude));
                galbevioPOI.setPointName(poi.name);
            }

        }

        if ((poiResult.getOriginData()) instanceof GalbevioBusStation) {
            GalbevioBusStation station = (GalbevioBusStation) poiResult.getOriginData();
            // A station takes the location tied to its first connecting line's stop id, plus the
            // city name captured at construction; with no connecting lines the result stays null.
            if (!GalbevioUtils.isEmpty(station.getConnecting_lines())) {
                long stop_id = station.getConnecting_lines().get(0).getStop_id();
                double[] location = GalbevioBusStation.getAltLocationByStopId(station, stop_id).getLocation();
                if (location != null) {
                    galbevioPOI = new GalbevioPOI();
                    galbevioPOI.setCityName(lastCityName);
                    galbevioPOI.setLocation(new Location(location[0], location[1]));
                    galbevioPOI.setPointName(station.getName());
                }else {
                    // When that stop has no location, the user sees a message and null is
                    // returned.
                    Toaster.showShort(hostActivity, station + "has no location with stop id " + stop_id);
                }
            }
        }
        return galbevioPOI;

    }

    /**
     * Clears the shared lists and shows the now empty list.
     */
    private void clearPOIResult() {
        mPoiResultListDataWrapper.clear();
        notifyPOIAdapter();
    }

    /**
     * Null points are ignored; any other point goes to the focused box, or to the start box when
     * neither has focus.
     */
    public void onLocationPicked(GalbevioPOI pickedPoint) {
        if (pickedPoint != null) {

            final boolean startFocus = getIsStartTextFocused();

            onLocationPicked(pickedPoint, startFocus);
        }
    }

    /**
     * Defaults to true, so the start box counts as focused when neither box has focus.
     */
    private boolean getIsStartTextFocused() {
        boolean startFocus = true;
        if (startText.hasFocus()) {
            startFocus = true;
        } else if (endText.hasFocus()) {
            startFocus = false;
        }
        return startFocus;
    }


    public void onLocationPicked(GalbevioPOI pickedPoint, boolean isStartPoint) {
        onLocationPicked(pickedPoint, isStartPoint, true);
    }


    /**
     * Assigns the point, shows only that box's clear button, and writes the names into both boxes.
     * When needRoutePlan is set it plans the route, which moves focus to the other box if that
     * box's point is still missing.
     */
    public void onLocationPicked(GalbevioPOI pickedPoint, boolean isStartPoint, boolean needRoutePlan) {
        if (isStartPoint) {
            startPoint = pickedPoint;
            ViewUtils.setGone(startTextClear, false);
            ViewUtils.setGone(endTextClear, true);

        } else {
            endPoint = pickedPoint;
            ViewUtils.setGone(startTextClear, true);
            ViewUtils.setGone(endTextClear, false);
        }
        syncDataWithUI();

        if (needRoutePlan) {
            requestRoutePlanIfAvailable(true);
        }

    }

    /**
     * Returns true only when both searches were started. A missing point focuses its box when
     * needFocus is set. Points in a city other than the current one show a message and close the
     * panel, while a point with no city name passes that check.
     */
    public boolean requestRoutePlanIfAvailable(boolean needFocus) {

        if (startPoint == null) {
            if (needFocus) {
                requestFocus(startText);
            }
            return false;
        } else if (endPoint == null) {
            if (needFocus) {
                requestFocus(endText);
            }
            return false;
        } else {
            final String curCityName = GalbevioSettings.getCurrentCity().getName();

            if ((endPoint.getCityName() != null && !endPoint.getCityName().equals(curCityName))
                    ||
                    (startPoint.getCityName() != null && !startPoint.getCityName().equals(curCityName))
                    ) {
                Toaster.showShort(hostActivity, R.string.route_plan_outside_city_is_not_support_yet);
                quiteRoutePlan();
            } else {

                Toaster.showShort(hostActivity, R.string.requesting_route_plan);

                // remove soft keyboard

                hostActivity.hideSoftKeyboard();

                LatLng startLocation = new LatLng(startPoint.getLocation().getLatitude(),
                        startPoint.getLocation().getLongitude());
                PlanNode startNode = PlanNode.withLocation(startLocation);

                // The panel opens before the searches start, and their callbacks fill it when
                // results arrive.
                ViewUtils.setGone(routePlanResultLayout, false);

                LatLng endLocation = new LatLng(endPoint.getLocation().getLatitude(), endPoint.getLocation().getLongitude());
                PlanNode endNode = PlanNode.withLocation(endLocation);

                // 步行路线规划
                mRoutePlanSearchWalking.walkingSearch(new WalkingRoutePlanOption()
                        .from(startNode).to(endNode));
                // 公交路线规划
                mRoutePlanSearchTransit.masstransitSearch(new MassTransitRoutePlanOption()
                        .from(startNode).to(endNode));


                return true;
            }
        }
        return false;

    }

    private void requestFocus(EditText textView) {
        requestFocus(textView, true);
    }

    /**
     * Shows the keyboard if asked, focuses the box only if it lacks focus, and moves the cursor to
     * the end of any text.
     */
    private void requestFocus(EditText textView, boolean showKeyboard) {
        if (showKeyboard) {
            hostActivity.showSoftKeyboard(textView);
        }

        if (!textView.hasFocus()) {
            textView.requestFocus();
        }

        if (textView.getText().length() != 0)
            textView.setSelection(textView.getText().length());
    }

    /**
     * Kept as a field so switchStartAndEndPoint can detach it and attach it again.
     */
    View.OnFocusChangeListener focusChangeListener;

    public void expandRoutePlanView() {
    }


    public void collapseRoutePlanView(final Handler.Callback listener) {
    }

    /**
     * Swaps the points and the boxes' text, tries to plan a route, and moves focus to the other
     * box. The focus listener is detached during the move, so leaving a box does not pick a listed
     * result, start a search or clear the list.
     */
    @OnClick(R.id.exchange_start_dest_layout)
    public void switchStartAndEndPoint(View view) {
        // switch
        final GalbevioPOI tmp = startPoint;
        startPoint  = endPoint;
        endPoint = tmp;
        syncDataWithUI();
        requestRoutePlanIfAvailable(false);
        if(focusChangeListener != null) {
            startText.setOnFocusChangeListener(null);
            endText.setOnFocusChangeListener(null);
        }
        if(startText.hasFocus()) {
            requestFocus(endText, false);
        } else {
            requestFocus(startText, false);
        }
        if(focusChangeListener != null) {
            startText.setOnFocusChangeListener(focusChangeListener);
            endText.setOnFocusChangeListener(focusChangeListener);
        }
    }

    /**
     * Resets the panel to an empty list, no transit rows, no points and empty boxes; the walking
     * summary is left as it is.
     */
    public void clearData() {
        clearPOIResult();
        routePlanTransitsResults.removeAllViews();

        startPoint = null;
        endPoint = null;
        syncDataWithUI();
    }

    /**
     * Uses only a successful result that carries a location, and only in route-plan mode; the
     * picked point then goes through onLocationPicked like a pick from the list.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Response to User's Map Point pick result

        if (resultCode == hostActivity.RESULT_OK && data != null) {
            if (data.hasExtra("RESULT_LOCATION_TAG")) {
                GalbevioPOI galbevioPOI = data.getParcelableExtra("RESULT_LOCATION_TAG");
                if (uiMode == HomePageActivity.UIMode.ROUTE_PLAN) {
                    onLocationPicked(galbevioPOI);
                }
            }
        }


    }

}
