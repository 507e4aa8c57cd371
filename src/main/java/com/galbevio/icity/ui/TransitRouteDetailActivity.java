/*
 * Sets up a full-height Baidu map from the shared walking-detail layout. It draws the route's legs
 * through TransitRouteOverlayManager, zooms to fit them, and prints the total distance. Both
 * extras are optional, and each part runs only when its extra is present.
 */
package com.galbevio.icity.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.route.MassTransitRouteLine;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.NinjaTransitStep;
import com.galbevio.icity.maputil.TransitRouteOverlayManager;
import com.galbevio.icity.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a transit route on the map: RoutePlanManager passes the route under ROUTE_RESULT_TAG and
 * its legs, one list of steps each, under ROUTE_STEPS_TAG. It reuses the walking detail layout,
 * without its step list and navigation button.
 */
public class TransitRouteDetailActivity extends MapActivity {
    public static final String ROUTE_RESULT_TAG = "ROUTE_RESULT_TAG";
    public static final String ROUTE_STEPS_TAG = "ROUTE_STEPS_TAG";

    /**
     * Stays null when the intent carries no steps extra.
     */
    TransitRouteOverlayManager transitRouteOverlayManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.walk_detail_activity);

        View mapContainer = findViewById(R.id.baidumap_bundle);
        // These are inherited fields, filled from the map container before setupBaiduMap is
        // called.
        mMapView = (MapView) mapContainer.findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        relocateImage = mapContainer.findViewById(R.id.relocate_iv);
        favouriteImage = mapContainer.findViewById(R.id.favourite_iv);
        ViewUtils.setGone(relocateImage, true);
        ViewUtils.setGone(favouriteImage, true);
        ViewUtils.setGone(findViewById(R.id.parallax_list_view), true);
        ViewUtils.setGone(findViewById(R.id.start_to_navi), true);
        // With the list gone, the map takes the whole space below the title bar.
        mapContainer.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        setupBaiduMap();

        if (getIntent() != null && getIntent().hasExtra(ROUTE_STEPS_TAG)) {
            // A list of ArrayLists is not a List<List<...>> in Java generics, so the legs are
            // copied into one. The element type is unchecked, so wrongly typed legs fail only
            // while iterating.
            List<List<NinjaTransitStep>> steps = new ArrayList<>();
            for (ArrayList<NinjaTransitStep> leg : (ArrayList<ArrayList<NinjaTransitStep>>) getIntent().getSerializableExtra(ROUTE_STEPS_TAG)) {
                steps.add(leg);
            }
            transitRouteOverlayManager = new TransitRouteOverlayManager(mMapView, this);
            transitRouteOverlayManager.setData(steps);
            transitRouteOverlayManager.drawOverlays();
            transitRouteOverlayManager.zoomToSpan();
        }

        if (getIntent() != null && getIntent().hasExtra(ROUTE_RESULT_TAG)) {
            // Metres are rounded up to whole kilometres: 12345 gives (12345+999)/1000 = 13, 12000
            // gives 12, and 0 gives 0.
            MassTransitRouteLine routeLine = getIntent().getParcelableExtra(ROUTE_RESULT_TAG);
            ((TextView) findViewById(R.id.total_distance)).setText(String.format("全程%d公里", (routeLine.getDistance() + 999) / 1000));
        }

        // The back image just closes the activity.
        findViewById(R.id.back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onSchedulerFired() {
    }
}
