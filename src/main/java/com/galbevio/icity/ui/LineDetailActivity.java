/*
 * Shows the stations of one bus line per pager page, with the route and live bus positions drawn
 * on a map that sits behind a station list. Each page selection clears the old page's overlays and
 * calls fetchBusLineWithGalbevioAPI, whose result goes to updateUIWithValidation and then to the
 * real-time chain of fetchRealTimeHead and fetchLineRealTimeDate. When the service returns no
 * usable route, a city POI search is run, followed by one bus line search per uid it finds, and
 * the first route matching the line's departure and terminal is used. mBusLineInfo, the wrapper
 * shared with the station adapter and the two overlay managers hold the state of the page now
 * shown. The scheduler started in onResume repeats the real-time fetch while the screen is
 * visible.
 */
package com.galbevio.icity.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.busline.BusLineResult;
import com.baidu.mapapi.search.busline.BusLineSearch;
import com.baidu.mapapi.search.busline.BusLineSearchOption;
import com.baidu.mapapi.search.busline.OnGetBusLineSearchResultListener;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.viewpagerindicator.PageIndicator;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BusRealTimeProvider;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.HeaderResponse;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.maputil.BusLineOverlayManager;
import com.galbevio.icity.maputil.RealTimeBusOverlayManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.ui.PinnedHeaderListView.GalbevioCity;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

/**
 * Also serves as the list's item listener and as the callback target of both map search clients.
 * The search clients are created only when onCreate has at least one line.
 */
public class LineDetailActivity extends MapActivity implements AdapterView.OnItemClickListener, OnGetPoiSearchResultListener, OnGetBusLineSearchResultListener {

    @Bind(R.id.parallax_list_view)
    HeaderUntouchableListView mListView;
    @Bind(R.id.circle_page_indicator)
    public PageIndicator pageIndicator;
    @Bind(R.id.vp_pages)
    ViewPager viewPager;

    public static final String LINES_TAG = "LINES_TAG";
    public static final String POI_LINES_TAG = "POI_LINES_TAG";
    public static final String SELECTION_TAG = "SELECTION_TAG";
    public static final String DETAIL_VIEW_PAGE_SELECTION_TAG = "DETAIL_VIEW_PAGE_SELECTION_TAG";
    public static final String DETAIL_LINE_TAG="DETAIL_LINE_TAG";
    /**
     * Zoom level that setupBaiduMap animates the map to.
     */
    protected static final float DEFAULT_MAP_ZOOM_LEVEL = 16.5f;
    private View center;
    /**
     * City used by the fallback POI and bus line searches. onCreate replaces it with the current
     * city's formatted name when settings hold a non-empty one.
     */
    String cityName = "上海";
    @NonNull
    public SelectableList<ConnectingLine> mLines = new SelectableList<ConnectingLine>();
    View listHeader;
    private BDLocation mMyLastLocation;
    private boolean firstSetLocation = true;

    /**
     * Mutable holder given to mStationListAdapter. updateUIWithValidation writes its fields in
     * place and then notifies the adapter.
     */
    private BusLineResponseWrapper mStationAdapterData;
    private LineStationAdapter mStationListAdapter;

    /**
     * Station index of the last station marker tapped on the map, or -1 until one is tapped.
     */
    private int mLineLastSelection = -1;
    private int defaultPageIndex = 0;
    BusLineSearch mBusLineSearch;
    PoiSearch mPoiSearch;
    /**
     * State of the fallback search chain: the uids of line POIs, the routes collected so far in
     * request order, and the index of the next uid to request.
     */
    private List<String> mBusLineIDList = new ArrayList<String>();
    private List<BusLineInfo> mBusLineInfos = new ArrayList<BusLineInfo>();
    private int busLineIdIndex = 0;
    /**
     * Route of the page now shown, from the service or from the fallback search.
     * updateUIWithValidation does nothing while it is null.
     */
    private BusLineInfo mBusLineInfo;
    BusLineOverlayManager mBusLineOverlayManager;
    RealTimeBusOverlayManager mRealTimeBusOverlayManager;
    /**
     * True until updateUIWithValidation has run once for the selected page. onPageSelected sets it
     * back, so scrollToCurrentStation runs once per page.
     */
    private boolean firstFillListItem = true;
    LinePageAdapter mLineInfoAdapter;
    /**
     * Parallax listener. It is attached only after the list header has been resized.
     */
    AbsListView.OnScrollListener listViewOnScrollListener;

    int mThemeColor;

    /**
     * Reads the city and the lines from the intent. LINES_TAG adds every element that is a
     * ConnectingLine, POI_LINES_TAG replaces them with one line built from its first entry with no
     * direction set, and SELECTION_TAG picks the starting page. The views, map and searches are
     * then set up in a fixed order, because later steps read what earlier ones assign.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GalbevioCity currentCity = GalbevioSettings.getCurrentCity();
        if (currentCity != null && !GalbevioUtils.isEmpty(currentCity.getName())) {
            cityName = currentCity.getName();
            cityName = GalbevioSettings.formatCityName(cityName);
        }
        setContentView(R.layout.line_detail_activity);

        if (getIntent() != null && getIntent().hasExtra(LINES_TAG)) {
            ArrayList<ConnectingLine> lines = (ArrayList<ConnectingLine>) getIntent().getSerializableExtra(LINES_TAG);
            for (Object line : lines) {
                if (line instanceof ConnectingLine) {
                    mLines.add((ConnectingLine) line);
                }
            }
        }

        if (getIntent() != null && getIntent().hasExtra(POI_LINES_TAG)) {
            ArrayList<PoiSearchResult.PoiLine> lines = (ArrayList<PoiSearchResult.PoiLine>) getIntent().getSerializableExtra(POI_LINES_TAG);
            PoiSearchResult.PoiLine line = lines.get(0);//TODO maybe direction is lost
            mLines.clear();
            //convert to ConnectLines
            ConnectingLine connectingLine = new ConnectingLine();
            connectingLine.setId(line.getId());
            connectingLine.setName(line.getName());
            connectingLine.setTerminal(line.getInfo().getArrival_station());
            connectingLine.setStart_time(line.getInfo().getDeparture_start_time());
            connectingLine.setEnd_time(line.getInfo().getDeparture_end_time());
            mLines.add(connectingLine);
        }

        if (getIntent() != null && getIntent().hasExtra(SELECTION_TAG)) {
            defaultPageIndex = getIntent().getIntExtra(SELECTION_TAG, 0);
        }
        // Everything below runs only when at least one line was passed in: the search clients,
        // pager adapter, map, overlays and list.
        if (!mLines.isEmpty()) {

            mBusLineSearch = BusLineSearch.newInstance();
            mBusLineSearch.setOnGetBusLineSearchResultListener(this);
            mPoiSearch = PoiSearch.newInstance();
            mPoiSearch.setOnGetPoiSearchResultListener(this);

            Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
            // The toolbar takes the colour of the line on the starting page. onPageSelected
            // repeats this for each later page.
            mThemeColor = GalbevioSettings.getLineThemeColor(mLines.get(defaultPageIndex));
            toolbar.setBackgroundColor(mThemeColor);
            mLineInfoAdapter = new LinePageAdapter(getSupportFragmentManager(), mLines);
            viewPager.setAdapter(mLineInfoAdapter);
            viewPager.setEnabled(false);//cancel swipe on viewpager
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                // Switching pages drops the old page's state (list choices, real-time rows, route
                // and bus overlays), retints every view with the new line's colour and fetches the
                // new line. Because the listener is added before setCurrentItem, it can run during
                // onCreate when defaultPageIndex is not zero, before the overlay managers and
                // station adapter exist. That is why each of them is null-checked.
                @Override
                public void onPageSelected(int position) {
                    Timber.e("onPageSelected");

                    mListView.clearChoices();
                    if (mStationListAdapter!=null) {
                        mStationListAdapter.clearRealTimeData();
                    }
                    firstFillListItem = true;
                    if (mBusLineOverlayManager != null) {
                        mBusLineOverlayManager.clearOverlays();
                        mBusLineOverlayManager.hidePopWindow();
                        clearRealTimeOverlayer();
                    }
                    mThemeColor = GalbevioSettings.getLineThemeColor(mLines.get(position));
                    if (toolbar != null)
                        toolbar.setBackgroundColor(mThemeColor);
                    if (mBusLineOverlayManager != null)
                        mBusLineOverlayManager.setTintColor(mThemeColor);
                    if (mRealTimeBusOverlayManager != null)
                        mRealTimeBusOverlayManager.setTintColor(mThemeColor);
                    if (mStationListAdapter != null)
                        mStationListAdapter.setThemeColor(mThemeColor);
                    fetchBusLineWithGalbevioAPI();

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            Timber.e("mLines.getSelectPosition()" + mLines.getSelectPosition());
            viewPager.setCurrentItem(defaultPageIndex);

            if (defaultPageIndex != 0) viewPager.setCurrentItem(defaultPageIndex, false);

            pageIndicator.setViewPager(viewPager);

            setupMapView();
            initLocationClient(5000);

            // The blank header leaves room at the top of the list for the map behind it.
            // fixListHeaderYToAlignWithMapView later sizes it to end at the map's bottom edge.
            listHeader = getLayoutInflater().inflate(R.layout.galbevio_blank_header, mListView, false);

            mListView.addHeaderView(listHeader, null, true);
            mListView.setOnItemClickListener(this);
            // Touches on the blank header are passed to the map view and consumed, so the map
            // behind the list can be dragged and zoomed through the header area.
            listHeader.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mMapView.onTouchEvent(event);
                    return true;
                }
            });

            // mBaiduMap must be assigned before setupBaiduMap, which animates it and registers its
            // listeners. The overlay managers are created afterwards, and those listeners read
            // them only when a tap happens.
            mBaiduMap = mMapView.getMap();

            setupBaiduMap();

            mBusLineOverlayManager = new BusLineOverlayManager(mMapView, this, mThemeColor);
            mRealTimeBusOverlayManager = new RealTimeBusOverlayManager(mMapView, this, mThemeColor);

            // First route fetch for the starting page. When the starting page is not zero,
            // onPageSelected has already started one as well.
            fetchBusLineWithGalbevioAPI();

            setupListView();

            // An optional last-location extra recentres the map on that point.
            if (getIntent() != null && getIntent().hasExtra("LAST_LOCATION_TAG")) {
                LatLng lastLocation = getIntent().getParcelableExtra("LAST_LOCATION_TAG");
                centerLocation(lastLocation);
            }
        }
    }

    /**
     * Builds the station adapter around an empty wrapper and attaches it to the list. Sizing the
     * header and attaching the parallax listener are posted to run later.
     */
    private void setupListView() {
        listViewOnScrollListener = new AbsListView.OnScrollListener() {


            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                final View firstChild = mListView.getChildAt(0);
                if (firstVisibleItem == 0 && firstChild != null) {
                    // Parallax for the map behind the list: while the blank header is the first
                    // visible row, the map moves up at half the list's scroll speed. For example,
                    // a header top of -200 px moves the map by -100 px. The value is an integer
                    // division, so -201 also gives -100. Only negative or zero offsets are applied, so
                    // the map never moves below its laid-out position and is back on it at the top.
                    float ty = firstChild.getTop() / 2;
                    if (ty <= 0)
                        mMapView.setTranslationY(ty);
                }

            }
        };
        mStationAdapterData = new BusLineResponseWrapper(null, null);
        mStationListAdapter = new LineStationAdapter(this, mStationAdapterData, mThemeColor, mListView);
        mListView.setAdapter(mStationListAdapter);

        // The header is resized before the scroll listener is attached, so the parallax offsets
        // are taken from the resized header.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                fixListHeaderYToAlignWithMapView();
                mListView.setOnScrollListener(listViewOnScrollListener);
            }
        });
    }

    /**
     * Changes the header height so its bottom lines up with the map's bottom on screen. For
     * example, a map bottom of 900 px and a header bottom of 600 px give a delta of 300, so the
     * header grows by 300 px. A negative delta shrinks it.
     */
    private void fixListHeaderYToAlignWithMapView() {
        Rect mapRect = new Rect();
        Rect headerRect = new Rect();
        Rect listRect = new Rect();
        mMapView.getGlobalVisibleRect(mapRect);
        listHeader.getGlobalVisibleRect(headerRect);
        mListView.getDrawingRect(listRect);

        int delta = mapRect.bottom - headerRect.bottom ;
        listHeader.getLayoutParams().height += delta;
        listHeader.requestLayout();
    }

    /**
     * Finds the map and its controls inside the map container. setupBaiduMap and
     * setMapControlVisibility use these views, so this must run first.
     */
    private void setupMapView() {
        View mapContainer = findViewById(R.id.baidumap_bundle);
        mMapView = (MapView) mapContainer.findViewById(R.id.bmapView);
        mMarkPin = (ImageView) mapContainer.findViewById(R.id.marker_pin);
        center = mapContainer.findViewById(R.id.center);
        relocateImage = mapContainer.findViewById(R.id.relocate_iv);
        favouriteImage = mapContainer.findViewById(R.id.favourite_iv);
    }

    /**
     * Each scheduler tick refreshes the real-time interfaces and then the current line's buses.
     */
    @Override
    protected void onSchedulerFired() {
        fetchRealTimeHead();
    }

    /**
     * Asks the service for the header of the current city and installs its active_api map in
     * BusRealTimeProvider. The bus fetch is chained from onFinally rather than onSuccess, so it is
     * not tied to a successful header response.
     */
    private void fetchRealTimeHead() {

        SafeAsyncTask<HeaderResponse> task = new SafeAsyncTask<HeaderResponse>() {

            @Override
            public HeaderResponse call() throws Exception {
                String identification = GalbevioEncrypt.getInstance().encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone, GalbevioEncrypt.PhoneStatus.Running, "00000000000");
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
                fetchLineRealTimeDate();
            }
        };
        task.execute();

    }

    /**
     * Captures the current line when it starts. In the background it returns null when CarManager
     * reports no real-time info for that line. Otherwise it requests the cars and, when some come
     * back, runs CarManager's calculation with mBusLineInfo and caches the buses on the line.
     */
    private void fetchLineRealTimeDate() {

        Timber.e("fetchLineRealTimeDate start");

        final ConnectingLine currentLine = getCurrentLine();

        SafeAsyncTask<List<RealTimeBus>> task = new SafeAsyncTask<List<RealTimeBus>>() {

            @Override
            public List<RealTimeBus> call() throws Exception {
                List<RealTimeBus> cars = null;
                if (!CarManager.getInstance().hasRealTimeInfo(currentLine)) {
                    return cars;
                }
                cars = CarManager.requestCarRealTimeInfo(currentLine, bootstrapService);
                if (cars != null) {
                    GalbevioCity city = GalbevioSettings.getCurrentCity();
                    CarManager.calculateCarRealTimeInfo(cars, mBusLineInfo, currentLine, city);
                    CarManager.getInstance().cacheRealTimeBuses(currentLine);
                }
                return cars;
            }


            @Override
            public void onSuccess(List<RealTimeBus> cars) {
                Timber.e("fetchLineRealTimeDate complete " + currentLine.getName() + ",total " + (cars == null ? "null" : cars.size() + "cars"));
                // A null result leaves the current bus markers and station rows as they are.
                if (cars != null) {
                    //draw all realTime buses in line
                    clearRealTimeOverlayer();
                    // The map draws the line's own real-time bus list, as cached in call(), while
                    // the station rows get the returned cars.
                    drawRealTimeOverlayer(currentLine.getRealTimeBuses(), mBusLineInfo, currentLine);
                    //update realTime data in station view
                    if (mStationListAdapter != null) {
                        mStationListAdapter.clearRealTimeData();
                        mStationListAdapter.addRealTimeData(cars);
                        mStationListAdapter.notifyDataSetChanged();
                    }
                }
            }

        };
        task.execute();
    }

    private int smoothPosition = -1;
    /**
     * The station row is station_index minus one. A station_index of 0 gives -1, which zooms the
     * map to the whole route. Any larger value scrolls the list and then clicks that station's
     * row. The scroll target is pushed half a screen of rows further so the station lands near the
     * middle. For example, station_index 6 gives row 5; with rows 0 to 8 visible the offset is 4,
     * so the list scrolls to row 9, or to the last row if the adapter has fewer.
     */
    public void scrollToCurrentStation() {
        int currentPosition = getCurrentLine().getStation_index()-1;

        Timber.e("scrollToCurrentStation currentPosition:"+currentPosition);
        if (currentPosition == -1) {
            mBusLineOverlayManager.zoomToSpan();
        } else if (currentPosition >= 0 && mListView.getAdapter() != null) {
            int visibleCount = mListView.getLastVisiblePosition() - mListView.getFirstVisiblePosition();
            int offset = visibleCount / 2;
            int scrollPosition = Math.min(currentPosition + offset, mListView.getAdapter().getCount()-1);
            smoothPosition = scrollPosition;
            mListView.smoothScrollToPosition(scrollPosition);
            mListView.post(new Runnable() {
                @Override
                public void run() {
                    mListView.performItemClick(
                            mListView.getChildAt(currentPosition + mListView.getHeaderViewsCount()),
                            currentPosition + mListView.getHeaderViewsCount(),
                            mListView.getAdapter().getItemId(currentPosition));
                }
            });
        }
    }

    private void drawRealTimeOverlayer(List<RealTimeBus> cars, BusLineInfo busLineInfo, ConnectingLine currentLine) {
        mRealTimeBusOverlayManager.drawOverlays(cars, busLineInfo, currentLine);
    }

    /**
     * Removes the real-time bus markers and closes their popup. It is called before each redraw
     * and on every page change.
     */
    private void clearRealTimeOverlayer() {
        mRealTimeBusOverlayManager.clearOverlays();
        mRealTimeBusOverlayManager.hidePopWindow();
    }

    /**
     * Fetches the current line's route from the service. call() returns null when there is no
     * current line or the response is unusable (an error, or no routes). Otherwise it picks a
     * direction and builds the BusLineInfo for it. onSuccess then either draws the route and
     * starts the real-time chain, or falls back to the POI search by line name.
     */
    private void fetchBusLineWithGalbevioAPI() {

        SafeAsyncTask<BusLineResponse> task = new SafeAsyncTask<BusLineResponse>() {
            // Filled by call() for onSuccess. Each fetch creates its own task, so these values
            // belong to one request only.
            BusLineResponse mBusLineResponse;
            BusLineInfo busLineInfo;
            ConnectingLine curLine;
            boolean needToAddLinePageData = false;

            @Override
            public BusLineResponse call() throws Exception {
                Timber.e("fetchBusLineWithGalbevioAPI  call");

                int cityId = GalbevioSettings.getCurrentCityId();
                curLine = getCurrentLine();
                if (curLine == null) return null;
                String identification = GalbevioEncrypt.getInstance().encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(), GalbevioEncrypt.Numberflag.NoPhone, GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                mBusLineResponse = bootstrapService.getBusLine(cityId, curLine.getId(),identification);
                if (mBusLineResponse == null || mBusLineResponse.getError() != null || mBusLineResponse.getRoute_list() ==  null || mBusLineResponse.getRoute_list().isEmpty()) {
                   return null;
                }
                int currentDirection;
                // A single line with a negative direction has no direction yet. It is expanded
                // into one line per direction in the response, and the direction at the pager's
                // index is used. For example, with keys "0" and "1" and the pager at 0, the first
                // built line's direction is used.
                if (!mLines.isEmpty() && mLines.size()==1 &&  mLines.get(0).getDirection()<0) {
                    needToAddLinePageData = true;
                }
                if (needToAddLinePageData) {
                    List<ConnectingLine> connectLines = buildConnectLinesFromBusLineResponse(mBusLineResponse, mLines.get(0));
                    int currentIndex = viewPager.getCurrentItem();
                    currentDirection = connectLines.get(currentIndex).getDirection();
                }else {
                    currentDirection = getCurrentLine().getDirection();
                }
                // Only the route of the chosen direction is built into busLineInfo.
                busLineInfo = mBusLineResponse.toBusLineInfo(currentDirection);
                curLine.setBusLineInfo(busLineInfo);
                return mBusLineResponse;
            }


            @Override
            public void onSuccess(BusLineResponse busLine) {
                Timber.e("fetchBusLineWithGalbevioAPI onSuccess ");
                // The pager moved on while this ran: the fetch for the page now shown draws it.
                if (curLine != getCurrentLine()) return;
                if (busLineInfo != null) mBusLineInfo = busLineInfo;
                if (needToAddLinePageData) {
                    // The expansion is rebuilt here and replaces both mLines and the pager
                    // adapter. The BusLineInfo from call() is then set on the current line of the
                    // rebuilt list.
                    List<ConnectingLine> connectLines = buildConnectLinesFromBusLineResponse(mBusLineResponse, mLines.get(0));
                    mLines.clear();
                    mLines.addAll(connectLines);
                    mLineInfoAdapter = new LinePageAdapter(getSupportFragmentManager(), mLines);
                    viewPager.setAdapter(mLineInfoAdapter);
                    getCurrentLine().setBusLineInfo(mBusLineInfo);
                }
                // call() returns null for every unusable case, so this test sends all of them to
                // the fallback search.
                if (busLine != null && busLine.getError()== null && busLine.getRoute_list() !=null && !busLine.getRoute_list().isEmpty()) {
                    if (GalbevioSettings.isDebug()) Timber.i("fetchBusLineWithGalbevioAPI onSuccess");
                    updateUIWithValidation();
                    fetchRealTimeHead();
                }else {
                    if (GalbevioSettings.isDebug()) Timber.i("fetchBusLineWithGalbevioAPI fail, try to use baidu API");
                    fetchBusLineWithBaiduAPI(getCurrentLine().getName());
                }
            }


        };
        task.execute();
    }

    /**
     * Makes one copy of originLine per direction key in the response's station map, in the map's
     * key iteration order, which also sets the page order. For keys "0" and "1", the first line
     * gets direction 0 with the arrival station as terminal, and the second gets direction 1 with
     * the departure station. Keys must be integer strings, because Integer.parseInt throws
     * otherwise.
     */
    private List<ConnectingLine> buildConnectLinesFromBusLineResponse(BusLineResponse mBusLineResponse, ConnectingLine originLine) {
        List<String> directions = new ArrayList<String>(mBusLineResponse.getStation_list().keySet());
        int count = directions.size();
        List<ConnectingLine> connectingLines = new ArrayList<ConnectingLine>(count);

        for (int i=0;i<count;i++) {
            int direction = Integer.parseInt(directions.get(i));
            // Even direction numbers leave the departure station for the arrival station, with the
            // departure-side times; odd ones go back, with the arrival-side times.
            boolean isShangXing = (direction & 1) == 0;
            ConnectingLine line = ConnectingLine.from(originLine);
            line.setDirection( direction);
            if (isShangXing) {
                line.setTerminal(mBusLineResponse.getInfo().getArrival_station());
                line.setStart_time(mBusLineResponse.getInfo().getDeparture_start_time());
                line.setEnd_time(mBusLineResponse.getInfo().getDeparture_end_time());
            }else {
                line.setTerminal(mBusLineResponse.getInfo().getDeparture_station());
                line.setStart_time(mBusLineResponse.getInfo().getArrival_start_time());
                line.setEnd_time(mBusLineResponse.getInfo().getArrival_end_time() );
            }
            connectingLines.add(line);
            Timber.e("buildConnectLinesFro "+line);
            Timber.e(line.getId()+"@"+line.getTerminal()+"@"+line.getDirection()+"@"+line.hashCode());
        }
        return connectingLines;
    }

    /**
     * Starts the fallback path: a POI search for the line name in cityName, answered in
     * onGetPoiResult.
     */
    private void fetchBusLineWithBaiduAPI(final String lineName) {
        mPoiSearch.searchInCity(new PoiCitySearchOption().city(cityName).keyword(lineName));

    }

    /**
     * Applies mBusLineInfo to the route overlays and, through the shared wrapper, to the station
     * list. While it is null nothing changes. The first call after a page selection also scrolls
     * to the current station.
     */
    private void updateUIWithValidation() {
        Timber.e("updateUIWithValidation in detail");

        final ConnectingLine currentLine = getCurrentLine();
        if (mBusLineInfo == null) {
            Timber.e("updateUIWithValidation():mBusLineInfo is null");
            return;
        }
        if (mBusLineOverlayManager != null) {
            mBusLineOverlayManager.setData(mBusLineInfo, currentLine);
            mBusLineOverlayManager.drawOverlays();
        }
        if (mStationAdapterData != null) {
            // mStationListAdapter was built on this same wrapper instance in setupListView, so its
            // fields are set in place before the adapter is notified.
            mStationAdapterData.busLineInfo = mBusLineInfo;
            mStationAdapterData.currentLine = getCurrentLine();
            mStationListAdapter.notifyDataSetChanged();
        }
        if (firstFillListItem) {
            firstFillListItem = false;
            scrollToCurrentStation();
        }
    }

    /**
     * Returns the first route whose stop names contain departure with terminal at a later stop, or
     * null. The terminal search continues from the departure index, so a route without the
     * departure is never matched. If both names are the same, the two indices are equal and the
     * last check rejects the route. For stops A, B and C with departure B and terminal C, the
     * indices are 1 and 2, so that route is returned. Routes with fewer than two stops are
     * skipped.
     */
    private BusLineInfo getBusLineInfoFromBaidu(List<BusLineInfo> busLineInfos, String departure, String terminal) {
        if (busLineInfos.isEmpty() || departure == null || terminal == null) return null;
        for (BusLineInfo info: busLineInfos) {
            List<BusLineInfo.Station> station_list = info.getStation_list();
            if (station_list == null || station_list.size() < 2) continue;
            int i =0;
            int departureIndex =-1;
            int terminalIndex =-1;
            for (;i<station_list.size();i++) {
                if (departure.equals(station_list.get(i).stop_name)) {
                    departureIndex = i;
                    break;
                }
            }
            for(;i<station_list.size();i++) {
                if (terminal.equals(station_list.get(i).stop_name)) {
                    terminalIndex = i;
                    break;
                }
            }
            if (departureIndex != -1 && terminalIndex != -1 && terminalIndex>departureIndex) {
                return info;
            }

        }
        return null;
    }

    /**
     * Returns null instead of throwing when the pager position is outside mLines, for example
     * while the list is being replaced. fetchBusLineWithGalbevioAPI.call checks for this.
     */
    private ConnectingLine getCurrentLine() {
        ConnectingLine line;
        try {
            int curPosition = viewPager.getCurrentItem();
            line = mLines.get(curPosition);
        } catch (Exception e) {
            Timber.e(e, "exception in getCurrentLine()");
            e.printStackTrace();
            line = null;
        }
        return line;
    }

    /**
     * Extends the parent's map setup: it animates to DEFAULT_MAP_ZOOM_LEVEL, closes the station
     * popup on a map tap, sends marker taps to the overlay managers and hides the relocate and
     * favourite controls. It therefore needs mBaiduMap and setupMapView's views in place.
     */
    @Override
    protected void setupBaiduMap() {
        super.setupBaiduMap();
        //设置地图放大层级
        MapStatus mMapStatus;
        MapStatusUpdate mMapStatusUpdate;
        mMapStatus = new MapStatus.Builder().zoom(DEFAULT_MAP_ZOOM_LEVEL).build();
        //定义MapStatusUpdate对象，以便描述地图状态
        mMapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
        mBaiduMap.animateMapStatus(mMapStatusUpdate);

        //click to hide popwindow
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                mBusLineOverlayManager.hidePopWindow();
            }

            @Override
            public boolean onMapPoiClick(MapPoi mapPoi) {
                return false;
            }
        });

        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Station markers are checked first. A hit records mLineLastSelection, checks the
                // matching station row, and scrolls to it (offset by the header). Returning false
                // leaves the click to the map's default handling.
                if (mBusLineOverlayManager != null && mBusLineOverlayManager.getIndexOfMarker(marker) >= 0) {
                    int position = mBusLineOverlayManager.getIndexOfMarker(marker);
                    if (position != -1) {
                        mLineLastSelection = position;
                        int positionInListview = position + mListView.getHeaderViewsCount();
                        mStationListAdapter.setItemChecked(position, true);

                        mStationListAdapter.notifyDataSetChanged();
                        mListView.smoothScrollToPosition(positionInListview);
                        return mBusLineOverlayManager.onBusStationClick(position);
                    }
                }
                // Real-time bus markers are checked only when the tapped marker is not a station.
                if (mRealTimeBusOverlayManager != null && mRealTimeBusOverlayManager.getIndexOfMarker(marker) >= 0) {
                    int position = mRealTimeBusOverlayManager.getIndexOfMarker(marker);
                    if (position != -1) {
                        return mRealTimeBusOverlayManager.onRealTimeBusClick(position);
                    }
                }
                return false;
            }
        });
        setMapControlVisibility(View.GONE);
    }

    /**
     * Both images are assigned in setupMapView, which has to run before this.
     */
    private void setMapControlVisibility(int visibility) {
        relocateImage.setVisibility(visibility);
        favouriteImage.setVisibility(visibility);
    }

    @OnClick(R.id.back_btn)
    public void back() {
        finish();
    }

    @Override
    public void finish() {
        // The result carries the current page index, together with the line at the starting page
        // index when lines were passed in.
        Intent intent = new Intent().putExtra(DETAIL_VIEW_PAGE_SELECTION_TAG, viewPager.getCurrentItem());
        if (!mLines.isEmpty()) intent.putExtra(DETAIL_LINE_TAG,mLines.get(defaultPageIndex));
        setResult(RESULT_OK, intent);
        super.finish();
    }

    /**
     * position counts the header rows, so the station index is position minus
     * getHeaderViewsCount(). With one header, list row 3 is station 2. Only station rows, with an
     * index of 0 or more, are passed to the route overlay.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Timber.e("onItemClick "+position);
        mStationListAdapter.setItemChecked(position-mListView.getHeaderViewsCount(), true);
        mStationListAdapter.notifyDataSetChanged();
        int busIndex = position - mListView.getHeaderViewsCount();
        if (busIndex >= 0) mBusLineOverlayManager.onBusStationClick(busIndex);
    }

    /**
     * Keeps the uids of bus and subway line POIs and starts the first bus line search.
     * busLineIdIndex is post-incremented, so it already points at the next uid. With no such POI
     * the chain stops there and the page gets no route. Exceptions while reading the result are
     * caught and printed.
     */
    @Override
    public void onGetPoiResult(PoiResult result) {
        //获取POI检索结果
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            Timber.e("baidu api onGetPoiResult returns no station");
            return;
        }
        try {
            // Both lists are cleared so that routes from an earlier search do not mix with this
            // one.
            mBusLineIDList.clear();
            mBusLineInfos.clear();
            for (PoiInfo poi : result.getAllPoi()) {
                //TODO check cityName
                if (poi.type == PoiInfo.POITYPE.BUS_LINE || poi.type == PoiInfo.POITYPE.SUBWAY_LINE) {
                    mBusLineIDList.add(poi.uid);
                }
            }
            if (!mBusLineIDList.isEmpty()) {
                busLineIdIndex = 0;
                mBusLineSearch.searchBusLine(new BusLineSearchOption().city(cityName).uid(mBusLineIDList.get(busLineIdIndex++)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
        //获取Place详情页检索结果
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {
    }

    /**
     * Searches run one at a time: each result is appended, and the next uid is requested until
     * none is left. With three uids, the first request leaves the index at 1, the first two
     * results request uids 1 and 2, and the third result, with the index at 3, ends the chain. The
     * collected routes are then matched against the current line's departure and terminal.
     */
    @Override
    public void onGetBusLineResult(BusLineResult busLineResult) {
        //获取公交车详情检索结果
        mBusLineInfos.add(BusLineInfo.fromBaiduLineResult(busLineResult));
        if (busLineIdIndex < mBusLineIDList.size()) {
            mBusLineSearch.searchBusLine(new BusLineSearchOption().city(cityName).uid(mBusLineIDList.get(busLineIdIndex++)));
        }
        else {
            final ConnectingLine currentLine = getCurrentLine();
            String departure = currentLine.getDeparture();
            String terminal = currentLine.getTerminal();
            // A failed match stores null, so updateUIWithValidation below leaves the route and
            // station list unchanged.
            mBusLineInfo = getBusLineInfoFromBaidu(mBusLineInfos, departure, terminal);
            currentLine.setBusLineInfo(mBusLineInfo);

            updateUIWithValidation();
            fetchRealTimeHead();
        }

    }

    /**
     * Repeats the real-time refresh while the screen is visible. The interval comes from a string
     * resource and stays at 15 when that string is not an integer.
     */
    @Override
    protected void onResume() {
        super.onResume();
        int repeatInterval = 15;
        String interval = BootstrapApplication.getInstance().getString(R.string.schedule_interval_in_detail);
        try {
            repeatInterval = Integer.valueOf(interval);
        }catch (NumberFormatException e) {
            e.printStackTrace();
        }

        startScheduler(repeatInterval, "com.galbevio.icity.taizhou.refresh_real_time_action");
        registerSchedulerReceiver();
    }

    /**
     * Stops the repeats and unregisters the receiver that onResume registered.
     */
    @Override
    protected void onPause() {
        super.onPause();
        stopScheduler();
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }

    }

    /**
     * Releases the two search clients and the station adapter. Each is null-checked because
     * onCreate creates them only when there is at least one line.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBusLineSearch != null) {
            mBusLineSearch.destroy();
        }
        if (mPoiSearch != null) {
            mPoiSearch.destroy();
        }
        if (mStationListAdapter != null) {
            mStationListAdapter.onDestroy();
        }
    }

    /**
     * Mutable pair of route and line passed to the station list adapter. Both fields are null
     * until the first updateUIWithValidation.
     */
    public static class BusLineResponseWrapper {
        BusLineInfo busLineInfo;
        ConnectingLine currentLine;
        public BusLineResponseWrapper(BusLineInfo busLine, ConnectingLine currentLine) {
            busLineInfo = busLine;
            this.currentLine = currentLine;
        }
    }
}
