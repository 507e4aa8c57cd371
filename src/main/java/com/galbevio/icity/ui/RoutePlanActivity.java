/*
 * Opens the route planning screen and hands its work to RoutePlanManager. onCreate builds the
 * manager from the last city name and last location in the intent. It then feeds the manager any
 * start and end points passed as extras and asks it to request a route. Results of the two
 * location pick requests go back to the manager, and every exit from the screen fades out.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.baidu.location.BDLocation;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.GalbevioPOI;
import com.galbevio.icity.model.RoutePlanManager;

public class RoutePlanActivity extends GalbevioActivity {
    public static final String START_LOCATION_TAG = "START_LOCATION_TAG";
    public static final String END_LOCATION_TAG = "END_LOCATION_TAG";
    public static final String LAST_CITY_NAME_TAG = "LAST_CITY_NAME_TAG";
    public static final String LAST_LOCATION_TAG = "LAST_LOCATION_TAG";
    public static final String UI_MODE_TAG = "UI_MODE_TAG";
    /**
     * onActivityResult forwards only these two request codes to routePlanManager.
     */
    public static final int REQUEST_FOR_PICK_START_LOCATION = 1001;
    public static final int REQUEST_FOR_PICK_DEST_LOCATION = 1002;
    RoutePlanManager routePlanManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.route_plan_layout);

        String lastCityName = getIntent().getStringExtra(LAST_CITY_NAME_TAG);
        // Either extra may be absent, in which case null reaches the manager.
        BDLocation mMyLastLocation = getIntent().getParcelableExtra(LAST_LOCATION_TAG);
        routePlanManager = new RoutePlanManager(this, lastCityName, HomePageActivity.UIMode.ROUTE_PLAN, mMyLastLocation);

        findViewById(R.id.route_plan_back_up_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onQuitRoutePlan();
            }
        });

        if (getIntent().hasExtra(START_LOCATION_TAG)) {
            GalbevioPOI startLocation = getIntent().getParcelableExtra(START_LOCATION_TAG);
            // The second argument is true for the start point here and false for the end point
            // below.
            routePlanManager.onLocationPicked(startLocation, true, false);
        }

        if (getIntent().hasExtra(END_LOCATION_TAG)) {
            GalbevioPOI endLocation = getIntent().getParcelableExtra(END_LOCATION_TAG);
            routePlanManager.onLocationPicked(endLocation, false, false);
        }

        // Runs after both optional points are set, so the manager sees whatever the intent
        // supplied.
        routePlanManager.requestRoutePlanIfAvailable(false);
    }

    private void onQuitRoutePlan() {
        finish();
    }

    /**
     * Every finish, including the one from the back layout, replaces the closing animation with a
     * fade. overridePendingTransition must follow finish immediately to take effect.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_FOR_PICK_START_LOCATION
                || requestCode == REQUEST_FOR_PICK_DEST_LOCATION) {
            routePlanManager.onActivityResult(requestCode, resultCode, data);
        }
        // super runs for every result, after the manager has handled any pick.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
