/*
 * Shows one walking route, passed in the launching intent, drawn as an overlay on a map, with the
 * route's steps listed in a scrolling list above it. The list starts with a blank header that
 * lines up with the map's bottom edge and passes its touches to the map, so the map stays usable
 * through the list. While the header is scrolled upward, the map and relocate button move up at
 * half the scroll distance. Each location fix is stored so the relocate button can center the map
 * on it, or restart locating if no fix has arrived yet.
 */
package com.galbevio.icity.ui;

import android.annotation.TargetApi;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.WalkingRouteLine;
import com.galbevio.icity.R;
import com.galbevio.icity.maputil.WalkingRouteOverlayManager;
import com.galbevio.icity.ui.view.HeaderUntouchableListView;
import com.galbevio.icity.util.Toaster;

import timber.log.Timber;

public class WalkingRouteDetailActivity extends MapActivity {
    /**
     * Intent extra key for the WalkingRouteLine to draw; without it no route, step list or
     * distance is shown.
     */
    public static final String WALKING_ROUTE_RESULT_TAG = "ROUTE_RESULT_TAG";

    WalkingRouteOverlayManager walkingRouteOverlayManager;
    @Bind(R.id.parallax_list_view)
    HeaderUntouchableListView mListView;
    @Bind(R.id.total_distance)
    TextView distanceText;
    @Bind(R.id.back_image)
    ImageView backImage;
    @Bind(R.id.start_to_navi)
    TextView startToNavi;

    private View listHeader;
    /**
     * Latest fix from onReceiveLocation; it stays null until the first fix arrives, and
     * handleMoveToCurrentLocation checks for that.
     */
    private BDLocation mMyLastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walk_detail_activity);

        // setupMapView fills the inherited mMapView, mBaiduMap and relocateImage fields that the
        // rest of onCreate reads, so it must run first.
        setupMapView();
        setupBaiduMap();
        // Centers on the caller's last known position first; when a route is also given, the
        // route's start recenters the map below.
        if (getIntent() != null && getIntent().hasExtra("LAST_LOCATION_TAG")) {
            LatLng lastLocation = getIntent().getParcelableExtra("LAST_LOCATION_TAG");
            centerLocation(lastLocation);
        }


        if (getIntent() != null && getIntent().hasExtra(WALKING_ROUTE_RESULT_TAG)) {
            WalkingRouteLine walkingRouteLine = getIntent().getParcelableExtra(WALKING_ROUTE_RESULT_TAG);
            walkingRouteOverlayManager = new WalkingRouteOverlayManager(mMapView, this);
            walkingRouteOverlayManager.setData(walkingRouteLine);
            walkingRouteOverlayManager.drawOverlays();
            // getAllStep may be empty, which makes get(0) throw; the exception is printed and the
            // map keeps its earlier center.
            try {
                centerLocation(walkingRouteLine.getAllStep().get(0).getEntrance().getLocation());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The step list is built before the distance text is set, and both only happen when a
            // route was passed.
            setListView(walkingRouteLine);
            // Rounded up as on the route plan screen, so a 2500 m route shows as 3 km and 600 m as 1 km.
            distanceText.setText(String.format("全程%d公里", (walkingRouteLine.getDistance() + 999) / 1000));
        }

        // The fixes this client delivers reach onReceiveLocation, which is where mMyLastLocation
        // is filled.
        initLocationClient(5000);
        relocateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleMoveToCurrentLocation(v);
            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Puts the route's steps in the list, adds the blank header that stands over the map, and sets
     * up the parallax scroll once the list has been laid out.
     */
    private void setListView(WalkingRouteLine walkingRouteLine) {
        WalkingRouteDetailAdapter adapter = new WalkingRouteDetailAdapter(this, walkingRouteLine);
        mListView.setAdapter(adapter);

        listHeader = getLayoutInflater().inflate(R.layout.galbevio_blank_header, mListView, false);
        // The header is added with no data and marked selectable; it occupies list position 0, so
        // the adapter's steps follow it.
        mListView.addHeaderView(listHeader, null, true);
        // Touches on the blank header are forwarded to the map underneath
        listHeader.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Timber.e("listHeader onTouch");
                mMapView.onTouchEvent(event);
                // Returning true on the first touch claims the whole gesture for the header, so
                // the later move and up events also reach the map instead of scrolling the list.
                return true;
            }
        });
        // Posting delays the work until after layout, when the global rectangles that
        // fixListHeaderYToAlignWithMapView reads hold real positions.
        mListView.post(new Runnable() {
            @Override
            public void run() {
                fixListHeaderYToAlignWithMapView();
                mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {

                    }

                    @Override
                    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        View v = mListView.getChildAt(0);

                        // Child 0 is the header only while position 0 is first visible; once it
                        // scrolls away the last translation stays in place.
                        if (firstVisibleItem == 0 && v != null) {

                            // getTop()/2 is integer division done before the float conversion: a
                            // top of -201 gives -100, so the map moves up half as far as the list.
                            float fy = v.getTop() / 2;

                            // Only upward offsets are applied; back at the top the offset is zero.
                            if (fy <= 0) {
                                mMapView.setTranslationY(fy);
                                relocateImage.setTranslationY(fy);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * With no fix yet, locating is restarted only if the client is stopped, and a running client
     * is left alone; with a fix, the map is centered on it.
     */
    private void handleMoveToCurrentLocation(final View v) {
        if (mMyLastLocation == null) {
            if (!mLocClient.isStarted()) {
                Toaster.showShort(this, "上一次定位失败，现在开始重新开始定位");
                mLocClient.start();
            }
        } else {
            final LatLng ll = new LatLng(mMyLastLocation.getLatitude(), mMyLastLocation.getLongitude());
            centerLocation(ll);
        }
    }


    private void setupMapView() {
        View mapContainer = findViewById(R.id.baidumap_bundle);
        mMapView = (MapView) mapContainer.findViewById(R.id.bmapView);

        mBaiduMap = mMapView.getMap();
        mMarkPin = (ImageView) mapContainer.findViewById(R.id.marker_pin);
        relocateImage = (ImageView) mapContainer.findViewById(R.id.relocate_iv);
        favouriteImage = (ImageView) mapContainer.findViewById(R.id.favourite_iv);
    }

    @Override
    protected void onSchedulerFired() {

    }

    /**
     * Keeps each new fix so the relocate button always uses the most recent one.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        super.onReceiveLocation(location);
        mMyLastLocation = location;
    }

    /**
     * Grows the header so its bottom edge meets the map's bottom edge. For example, a map bottom
     * at 900 and a header bottom at 300 give a delta of 600, which is added to the header height.
     * It relies on both views having been laid out.
     */
    private void fixListHeaderYToAlignWithMapView() {
        Rect mapRect = new Rect();

        Rect headerRect = new Rect();

        Rect listRect = new Rect();

        mMapView.getGlobalVisibleRect(mapRect);

        listHeader.getGlobalVisibleRect(headerRect);

        mListView.getDrawingRect(listRect);

        int delta = mapRect.bottom - headerRect.bottom;

        listHeader.getLayoutParams().height = listHeader.getLayoutParams().height + delta;

        // The new height set on the layout params only takes effect after this layout pass.
        listHeader.requestLayout();
    }
}
