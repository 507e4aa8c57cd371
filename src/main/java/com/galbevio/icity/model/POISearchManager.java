/*
 * Runs the home page's place search panel: the search field and its clear button, the result list,
 * and one map marker for a chosen place. onClickSearchPOI clears the shared POIListDataWrapper,
 * fills it from the app's backend search, then starts a Baidu city search whose listener appends
 * matching places to the same poiResults list. Each refresh builds a new POIListAdapter over that
 * one list. Clicking a row either centres the map on a marker and shrinks the panel to scroll that
 * row into view, or opens LineDetailActivity. onDestroy releases the Baidu search object created
 * in init.
 */
package com.galbevio.icity.model;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.galbevio.icity.R;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.POIResult;
import com.galbevio.icity.entity.PoiSearchResult;
import com.galbevio.icity.entity.GalbevioBusStation;
import com.galbevio.icity.maputil.NinjaOverlayManager;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.LineDetailActivity;
import com.galbevio.icity.ui.POIListAdapter;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class POISearchManager {

    /**
     * These section names are given to rows by onClickSearchPOI and the Baidu listener, and
     * onPoiResultClick matches on them to choose what a click does: metro lines get
     * GUI_JIAO_XIAN_LU, bus lines GONG_JIAO_XIAN_LU, metro stations GUI_JIAO_ZHAN_DIAN, bus
     * stations GONG_JIAO_ZHAN_DIAN and Baidu places DI_DIAN.
     */
    public static final String GONG_JIAO_XIAN_LU = "公交线路";
    public static final String GUI_JIAO_XIAN_LU = "轨交线路";
    public static final String GONG_JIAO_ZHAN_DIAN = "公交站点";
    public static final String GUI_JIAO_ZHAN_DIAN = "轨交站点";
    public static final String DI_DIAN = "地点";

    private final HomePageActivity homePageActivity;

    /**
     * Holds the latest backend search, so that a new search can cancel it while it is still
     * running.
     */
    SafeAsyncTask searchPOITask;

    private final ViewGroup mPoiSearchResultLayout;
    private final ListView mPoiSearchResultList;

    public PoiSearch mPoiSearch;

    POIListAdapter mPoiAdapter;

    /**
     * Built in init and also passed to ViewUtils.smoothScrollToPositionFromTop when a chosen row
     * is scrolled into view.
     */
    AbsListView.OnScrollListener poiListOnScrollListener = null;
    public View.OnClickListener mPoiResultListener = null;
    POIListDataWrapper mPoiResultListDataWrapper = new POIListDataWrapper();

    private final HeaderUntouchableListView mLineListView;
    private final TextView searchText;
    private final ViewGroup pinWrapper;
    private final View relocateImage;
    private final View favouriteImage;
    private final BaiduMap mBaiduMap;
    View poiTextClear;

    private ViewGroup backupLayout;

    /**
     * The clear button is looked up from the activity rather than passed in. init runs last
     * because it uses every field assigned above.
     */
    public POISearchManager(HomePageActivity homePageActivity, HeaderUntouchableListView mLineListView,
                            TextView searchText, ViewGroup mMarkPin, View relocateImage, View favouriteImage,
                            ViewGroup mPoiSearchResultLayout, BaiduMap mBaiduMap, ListView mPoiSearchResultList) {
        this.homePageActivity = homePageActivity;
        this.poiTextClear = homePageActivity.findViewById(R.id.poi_text_clear);
        this.mLineListView = mLineListView;
        this.searchText = searchText;
        this.pinWrapper = mMarkPin;
        this.relocateImage = relocateImage;
        this.favouriteImage = favouriteImage;
        this.mPoiSearchResultLayout = mPoiSearchResultLayout;
        this.mBaiduMap = mBaiduMap;
        this.mPoiSearchResultList = mPoiSearchResultList;
        init();

    }

    /**
     * The first adapter wraps the wrapper's still empty poiResults list. Later refreshes build new
     * adapters over that same list instance.
     */
    private void init() {
        searchText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The clear button shows only while the field has focus and holds text. Losing
                // focus always hides it.
                if (hasFocus && searchText.length() != 0) {
                    ViewUtils.setGone(poiTextClear, false);
                } else {
                    ViewUtils.setGone(poiTextClear, true);
                }
            }
        });
        poiTextClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText.setText("");
                clearData();

            }
        });

        // Its height is added to a row's height in viewSinglePointPoi to size the shrunken panel.
        backupLayout = (ViewGroup)mPoiSearchResultLayout.findViewById(R.id.back_up_layout);
        this.mPoiResultListener = getPoiResultListener();

        mPoiAdapter = new POIListAdapter(homePageActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
        mPoiSearchResultList.setAdapter(mPoiAdapter);

        poiListOnScrollListener = buildOnPOIListListener();
        mPoiSearchResultList.setOnScrollListener(poiListOnScrollListener);

        mPoiSearch = PoiSearch.newInstance();
        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult result) {
                // A null result and any error code both go to the log branch, and the list stays
                // as it was.
                if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                    // Only the Baidu copy is emptied here. New place rows are appended after
                    // whatever poiResults already holds, such as the backend rows of the current
                    // search.
                    mPoiResultListDataWrapper.baiduPOIList.clear();
                    for (PoiInfo poi : result.getAllPoi()) {
                        if (poi.type == PoiInfo.POITYPE.POINT) {
                            // With no known city every POINT result is kept. Otherwise a place
                            // whose city differs from lastCityName is dropped, and so is any
                            // result type other than POINT.
                            if (homePageActivity.lastCityName == null
                                    || homePageActivity.lastCityName.equals(poi.city)) {
                                mPoiResultListDataWrapper.baiduPOIList.add(poi);
                                POIResult entity = new POIResult(R.drawable.icon_list_place, poi.name,
                                        poi.address, POISearchManager.DI_DIAN, poi);
                                mPoiResultListDataWrapper.poiResults.add(entity);
                            }

                        }
                    }

                    // poiResults has already been changed whatever the mode. The shown list is
                    // rebuilt only while the page is in POI_SEARCH mode.
                    if (homePageActivity.uiMode.equals(HomePageActivity.UIMode.POI_SEARCH)) {
                        mPoiAdapter = new POIListAdapter(homePageActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
                        mPoiSearchResultList.setAdapter(mPoiAdapter);
                    }

                } else {
                    Timber.e("baidu api onGetPoiResult returns no station");
                }

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
    }

    /**
     * Undoes the fixed height that viewSinglePointPoi's collapse leaves behind. It requests a
     * layout only when the height actually changes.
     */
    public void resetPoiResultLayout() {
        if (mPoiSearchResultLayout.getLayoutParams().height != ViewGroup.LayoutParams.MATCH_PARENT) {
            mPoiSearchResultLayout.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            mPoiSearchResultLayout.requestLayout();
        }
    }

    private AbsListView.OnScrollListener buildOnPOIListListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Any change of scroll state, including a return to idle, hides the keyboard,
                // gives the panel back its full height and ends text editing.
                homePageActivity.hideSoftKeyboard();
                resetPoiResultLayout();
                makeSearchTextEditing(false);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    /**
     * Entering edit mode shows the cursor and, if there is text, the clear button. Leaving edit
     * mode hides both.
     */
    public void makeSearchTextEditing(boolean isEditing) {
        if (isEditing) {
            if (!searchText.isCursorVisible()) {
                searchText.setCursorVisible(true);
            }

            if (searchText.getText().length() > 0) { // not empty
                ViewUtils.setGone(poiTextClear, false);
            }
        } else {

            if (searchText.isCursorVisible()) {
                searchText.setCursorVisible(false);
            }
            ViewUtils.setGone(poiTextClear, true);
        }
    }

    /**
     * The clicked row's tag must be the POIListAdapter.ViewHolder for the click to do anything
     * more. Any other tag only ends editing and hides the keyboard.
     */
    public View.OnClickListener getPoiResultListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view != null) {
                    Object tag = view.getTag();
                    makeSearchTextEditing(false);
                    homePageActivity.hideSoftKeyboard();
                    if (tag instanceof POIListAdapter.ViewHolder) {
                        POIListAdapter.ViewHolder holder = (POIListAdapter.ViewHolder) tag;
                        onPoiResultClick(view, holder, homePageActivity, holder.position);
                    }

                }

            }
        };
    }

    /**
     * Grows the panel from its current height to half its parent's height, so a 1600 px parent
     * gives 800 px. It also hides the pin, the line list and the relocate and favourite buttons.
     */
    public void expandPOISearchView() {
        ViewUtils.expand(mPoiSearchResultLayout, mPoiSearchResultLayout.getHeight(),
                ((View) mPoiSearchResultLayout.getParent()).getHeight() / 2);

        ViewUtils.setGone(pinWrapper, true);
        ViewUtils.setGone(mLineListView, true);
        ViewUtils.setGone(relocateImage, true);
        ViewUtils.setGone(favouriteImage, true);


    }

    /**
     * Removes the place marker first, so no marker outlives the panel.
     */
    public void collapsePOISearchView(final boolean isChangeUiMode) {
        if (mPOIOverlay != null) {
            mPOIOverlay.remove();
            mPOIOverlay = null;
        }
        homePageActivity.hideSoftKeyboard();
        // Only text with non-blank content is cleared and loses focus. A field holding just "   "
        // keeps both its text and its focus.
        if (searchText.getText().length() != 0 && !searchText.getText().toString().trim().equals("")) {
            searchText.setText("");
            searchText.clearFocus();
        }
        searchText.setCursorVisible(false);
        ViewUtils.collapse(mPoiSearchResultLayout);

        // Posted to the layout's queue, so the hidden views come back on a later main-thread pass,
        // and only when the caller asks for a UI mode change.
        mPoiSearchResultLayout.post(new Runnable() {
            @Override
            public void run() {
                if (isChangeUiMode) {
                    ViewUtils.setGone(pinWrapper, false);
                    ViewUtils.setGone(mLineListView, false);
                    ViewUtils.setGone(relocateImage, false);
                    ViewUtils.setGone(favouriteImage, false);
                }

            }
        });
    }

    /**
     * The single place marker now on the map, or null when there is none.
     */
    private Overlay mPOIOverlay;

    public void viewSinglePointPoi(@NonNull final LatLng ll, final int position) {
        // The check stays despite @NonNull, because onPoiResultClick passes poi.location straight
        // from Baidu data.
        if (ll == null) return;

        Bundle extra = new Bundle();
        OverlayOptions option = NinjaOverlayManager.getOverlayOption(ll, BitmapDescriptorFactory
                .fromResource(R.drawable.icon_place), extra);

        // The old marker is removed before the new one is added, so at most one place marker is
        // shown.
        homePageActivity.centerLocation(ll);
        if (mPOIOverlay != null) {
            mPOIOverlay.remove();

        }
        mPOIOverlay = mBaiduMap.addOverlay(option);


        // The second laid-out child is measured as a typical row. With fewer than two children on
        // screen the marker is still placed, but the panel neither shrinks nor scrolls.
        final View childAt = mPoiSearchResultList.getChildAt(1);
        if (childAt != null) {
            Timber.e("scroll to position : " + position);
            // With a 120 px row and a 40 px back-up layout the panel collapses to 160 px. Once the
            // collapse reports back, the clicked position is scrolled to the top.
            final int listItemHeight = childAt.getHeight() + backupLayout.getHeight();
            Timber.e("childAt.getMeasuredHeight()" + listItemHeight);
            mPoiSearchResultList.post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.collapse(mPoiSearchResultLayout,
                            mPoiSearchResultLayout.getMeasuredHeight(), listItemHeight, new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message message) {
                                    ViewUtils.smoothScrollToPositionFromTop(mPoiSearchResultList,
                                            position, poiListOnScrollListener);
                                    return true;
                                }
                            });
                }
            });

        }
    }

    /**
     * The four checks below are separate ifs, each keyed on both the section name and the type of
     * the row's origin data. The literals have the same values as DI_DIAN, GONG_JIAO_ZHAN_DIAN and
     * GUI_JIAO_ZHAN_DIAN, so a change to those constants must be made here too.
     */
    public void onPoiResultClick(View view, POIListAdapter.ViewHolder holder, HomePageActivity homePageActivity,
                                 int pos) {
        Context ctx = homePageActivity;
        if (holder.poiResult != null) {
            if ("地点".equals(holder.poiResult.getSectionName()) &&
                    holder.poiResult.getOriginData() instanceof PoiInfo) {
                PoiInfo poi = (PoiInfo)holder.poiResult.getOriginData();
                viewSinglePointPoi(poi.location, pos);
            }
            if (holder.poiResult.getOriginData() instanceof GalbevioBusStation &&
                    "公交站点".equals(holder.poiResult.getSectionName())) {
                GalbevioBusStation station = (GalbevioBusStation)holder.poiResult.getOriginData();
                // A bus station with no connecting lines does nothing. Otherwise the first line's
                // stop id picks the location, with location[0] as latitude and location[1] as
                // longitude for LatLng.
                if (!GalbevioUtils.isEmpty(station.getConnecting_lines())) {
                    long stop_id = station.getConnecting_lines().get(0).getStop_id();
                    double[] location = GalbevioBusStation.getAltLocationByStopId(station, stop_id).getLocation();
                    LatLng ll = new LatLng(location[0], location[1]);
                    viewSinglePointPoi(ll, pos);
                }
            }


            // 轨交站点
            if (holder.poiResult.getOriginData() instanceof GalbevioBusStation &&
                    "轨交站点".equals(holder.poiResult.getSectionName())) {
                GalbevioBusStation station = (GalbevioBusStation) holder.poiResult.getOriginData();
                SelectableList<ConnectingLine> selectableList
                        = new SelectableList<>();
                // A metro station opens the line detail screen with all its connecting lines under
                // LINES_TAG, with the first one selected.
                selectableList.addAll(station.getConnecting_lines());
                Intent intent = new Intent(ctx, LineDetailActivity.class);
                intent.putExtra("LINES_TAG", selectableList);
                intent.putExtra("LAST_LOCATION_TAG", HomePageActivity.lastLocation);
                intent.putExtra("SELECTION_TAG", 0);
                ctx.startActivity(intent);
            }

            // 查看线路 poiLine
            if (holder.poiResult.getOriginData() instanceof PoiSearchResult.PoiLine &&
                    (POISearchManager.GONG_JIAO_XIAN_LU.equals(holder.poiResult.getSectionName())
                            || POISearchManager.GUI_JIAO_XIAN_LU.equals(holder.poiResult.getSectionName()))) {
                // line detail
                PoiSearchResult.PoiLine poiLine = (PoiSearchResult.PoiLine) holder.poiResult.getOriginData();
                // A line row sends just that one line, under POI_LINES_TAG rather than LINES_TAG.
                SelectableList<PoiSearchResult.PoiLine> selectableList
                        = new SelectableList<>();
                selectableList.add(poiLine);
                Intent intent = new Intent(ctx, LineDetailActivity.class);
                intent.putExtra("POI_LINES_TAG", selectableList);
                intent.putExtra("LAST_LOCATION_TAG", HomePageActivity.lastLocation);
                intent.putExtra("SELECTION_TAG", 0);
                ctx.startActivity(intent);

            }
        }
    }


    /**
     * A still-running earlier search is cancelled first, so its onSuccess does not also rewrite
     * the shared lists.
     */
    public void onClickSearchPOI(final String curKey, final int lastCityId) {

        if (searchPOITask != null && searchPOITask.isRunning()) {
            searchPOITask.cancel(true);
        }
        searchPOITask = new SafeAsyncTask() {

            @Override
            protected void onPreExecute() throws Exception {
                super.onPreExecute();
            }

            @Override
            public Object call() throws Exception {
                // The backend gets the trimmed keyword. The Baidu search further down uses curKey
                // as given.
                return homePageActivity.getBootstrapService().poiSearch(lastCityId, curKey.trim(),
                            homePageActivity.getIdentification());
            }

            @Override
            protected void onSuccess(Object o) throws Exception {
                super.onSuccess(o);
                // The lists change here on the main thread, where the Baidu places are added and
                // the shown adapter is built from them. A cancelled search sends no Baidu search.
                PoiSearchResult poiSearchResult = (PoiSearchResult) o;
                // A null result empties the lists of the previous search too.
                mPoiResultListDataWrapper.clear();
                if (poiSearchResult != null) {

                    List<POIResult> tmpPOIList = new ArrayList<POIResult>();

                    List<PoiSearchResult.PoiLine> lines = poiSearchResult.getLines();
                    if (lines != null) {
                        for (PoiSearchResult.PoiLine line : lines) {
                            // Each line is tagged as coming from the app's own backend, and its
                            // type is copied into its info. Metro is tested first, so a type that
                            // both checks accept becomes metro. A type that neither check accepts
                            // is logged and left out.
                            line.getInfo().setSourceType(BusLineInfo.SourceType.Galbevio);
                            String type = line.getType();
                            line.getInfo().setType(type);
                            if (CarManager.getInstance().isMetro(type)) {
                                mPoiResultListDataWrapper.metroLines.add(line);
                                continue;
                            }
                            if (CarManager.getInstance().isBus(type)) {
                                mPoiResultListDataWrapper.busLines.add(line);
                                continue;
                            }
                            Timber.e("Invalid bus_type " + type);
                        }

                        // Rows come out in this order: metro lines, bus lines, metro stations, bus
                        // stations. With 2 metro lines, 1 bus line and 3 bus stations, rows 0–1
                        // are metro lines, row 2 is the bus line and rows 3–5 are the stations.
                        String sectionName = GUI_JIAO_XIAN_LU;
                        for (PoiSearchResult.PoiLine poiLine : mPoiResultListDataWrapper.metroLines) {
                            // A line's description is its departure and arrival stations joined by
                            // "-".
                            String description = poiLine.getInfo().getDeparture_station() + "-"
                                    + poiLine.getInfo().getArrival_station();
                            tmpPOIList.add(new POIResult(R.drawable.icon_list_suway, poiLine.getName(), description,
                                    sectionName, poiLine));
                        }

                        sectionName = GONG_JIAO_XIAN_LU;
                        for (PoiSearchResult.PoiLine poiLine : mPoiResultListDataWrapper.busLines) {
                            String description = poiLine.getInfo().getDeparture_station() + "-"
                                    + poiLine.getInfo().getArrival_station();
                            tmpPOIList.add(new POIResult(R.drawable.icon_list_bus, poiLine.getName(), description,
                                    sectionName, poiLine));
                        }
                    }

                    List<GalbevioBusStation> stations = poiSearchResult.getStations();
                    if (stations != null) {
                        for (GalbevioBusStation station : stations) {
                            String type = station.getStation_type();
                            if (CarManager.getInstance().isMetro(type)) {
                                mPoiResultListDataWrapper.metroStations.add(station);
                                continue;
                            }
                            if (CarManager.getInstance().isBus(type)) {
                                mPoiResultListDataWrapper.busStations.add(station);
                                continue;
                            }
                            Timber.e("Invalid station_type " + type);
                        }

                        String sectionName;
                        for (GalbevioBusStation station : mPoiResultListDataWrapper.metroStations) {
                            sectionName = POISearchManager.GUI_JIAO_ZHAN_DIAN;
                            tmpPOIList.add(new POIResult(R.drawable.icon_list_suway, station.getName(),
                                    station.getDisplayString(), sectionName, station));
                        }

                        for (GalbevioBusStation station : mPoiResultListDataWrapper.busStations) {
                            sectionName = POISearchManager.GONG_JIAO_ZHAN_DIAN;
                            tmpPOIList.add(new POIResult(R.drawable.icon_list_bus, station.getName(),
                                    station.getDisplayString(), sectionName, station));
                        }
                    }

                    // The lists were emptied just above, so these rows come first and Baidu places
                    // follow them.
                    mPoiResultListDataWrapper.poiResults.addAll(0, tmpPOIList);
                }

                // also query Baidu POIs in the current city for the same keyword
                String formattedCityName = GalbevioSettings.formatCityName(homePageActivity.lastCityName);
                // Runs for a null backend result too, so places can still appear when the backend
                // finds nothing.
                mPoiSearch.searchInCity(new PoiCitySearchOption()
                        .city(formattedCityName).keyword(curKey));

                // Shows the backend rows now. Baidu places appear once the search listener
                // rebuilds the adapter again.
                mPoiAdapter = new POIListAdapter(homePageActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
                mPoiSearchResultList.setAdapter(mPoiAdapter);
            }
        };
        searchPOITask.execute();
    }

    /**
     * Releases the Baidu search object created in init.
     */
    public void onDestroy() {
        if (mPoiSearch != null) mPoiSearch.destroy();
    }

    /**
     * Empties every list, puts a new adapter over the now empty poiResults and gives the panel
     * back its full height.
     */
    public void clearData() {
        mPoiResultListDataWrapper.clear();
        mPoiAdapter = new POIListAdapter(homePageActivity, mPoiResultListDataWrapper.poiResults, mPoiResultListener);
        mPoiSearchResultList.setAdapter(mPoiAdapter);
        resetPoiResultLayout();
    }

    /**
     * Per-search results sorted by kind. Every adapter shares the poiResults instance, which is
     * why clear() empties the lists in place and never replaces them.
     */
    public static class POIListDataWrapper {
        List<PoiSearchResult.PoiLine> metroLines = new ArrayList<>();
        List<PoiSearchResult.PoiLine> busLines = new ArrayList<>();
        List<GalbevioBusStation> metroStations = new ArrayList<>();
        List<GalbevioBusStation> busStations = new ArrayList<>();
        public List<PoiInfo> baiduPOIList = new ArrayList<>();
        List<POIResult> poiResults = new ArrayList<>();

        public void clear() {
            metroLines.clear();
            busLines.clear();
            metroStations.clear();
            busStations.clear();
            baiduPOIList.clear();
            poiResults.clear();
        }
    }

}
