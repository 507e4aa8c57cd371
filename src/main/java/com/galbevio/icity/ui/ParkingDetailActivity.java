/*
 * Shows one parking station passed in by intent: its name, service time, description and phone, a
 * marker with the map centered on its location, and a pie chart of the available count against the
 * rest of the total when realtime counts exist. onCreate sets the layout, takes the map view and
 * map for the MapActivity base, hides the relocate and favourite icons, and sets up the map and
 * chart. It then reads the station and fills the screen through updateUIWithValidation, which
 * calls setChartData. The telephone icon opens the dialer with the number shown on screen.
 */
package com.galbevio.icity.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ViewUtils;

import java.util.ArrayList;

public class ParkingDetailActivity extends MapActivity {
    /**
     * Intent extra key. The value must be a Serializable GalbevioParkingStation, because onCreate
     * casts it and reads it with no null check.
     */
    public static final String PARKING_STATION_TAG = "PARKING_STATION_TAG";

    /**
     * Read from the intent in onCreate and null until then, so nothing that uses it may run
     * earlier.
     */
    GalbevioParkingStation mParkingStation;

    @Bind(R.id.available_image) public ImageView circle1;
    @Bind(R.id.dock_image) public ImageView circle2;
    @Bind(R.id.pie_chart) public PieChart mChart;
    @Bind(R.id.navigation_title) public TextView titleText;
    @Bind(R.id.available_count_text) public TextView bikeCountText;
    @Bind(R.id.dock_count_text) public TextView dockCountText;
    @Bind(R.id.service_time_text) public TextView serviceTimeText;
    @Bind(R.id.description_text) public TextView description_text;
    @Bind(R.id.phone_text) public TextView phoneText;
    @Bind(R.id.relocate_iv) public ImageView relocateImage;
    @Bind(R.id.favourite_iv) public ImageView favouriteImage;

    @Bind(R.id.available_pre_text) public TextView availablePreText;
    @Bind(R.id.dock_pre_text) public TextView dockPreText;

    @Bind(R.id.chart_data) public ViewGroup chartDataLayout;
    @Bind(R.id.no_data) public ViewGroup noDataLayout;
    @Bind(R.id.no_data_text) public TextView noDataText;


    LatLng location = new LatLng(31.238676321291884,121.48161799458566);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The bound fields, such as relocateImage, are used right after this call, so they must be
        // bound once the layout is set.
        setContentView(R.layout.bike_detail_activity);

        // mMapView and mBaiduMap belong to the base class; both must be assigned before
        // setupBaiduMap and centerLocation use them.
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();

        relocateImage.setVisibility(View.GONE);
        favouriteImage.setVisibility(View.GONE);
        setupBaiduMap();
        // Configures the chart before any data reaches it in setChartData.
        setupChart();

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);
        mParkingStation = (GalbevioParkingStation) getIntent().getSerializableExtra(PARKING_STATION_TAG);
        titleText.setText(mParkingStation.getName());

        //for single markerOption.
        OverlayOptions option = new MarkerOptions()
                .position(new LatLng(mParkingStation.getLocation()[0], mParkingStation.getLocation()[1]))
                .zIndex(12)
                .anchor(0.5f, 0.5f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_depot1));
        // getLocation() gives latitude at index 0 and longitude at index 1, so it needs at least
        // two entries. The 0.5 anchor centers the icon on that point, and zIndex 12 draws it above
        // overlays with a lower z-index.
        mBaiduMap.addOverlay(option);
        // Must run after mParkingStation is set, because it reads the station's location, info and
        // realtime counts.
        updateUIWithValidation();
        availablePreText.setText(R.string.PARKING_AVAILABLE_PRE);
        dockPreText.setText(R.string.PAKING_DOCK_PRE);

        noDataText.setText(R.string.PARKING_REAL_TIME_NO_DATA);
    }

    private void setupChart() {
        // Slice values would be raw counts, not percentages; the formatter in setChartData blanks
        // every slice label anyway.
        mChart.setUsePercentValues(false);
        mChart.setDescription("");

        mChart.setDragDecelerationFrictionCoef(0.95f);

        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);

        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);

        // Both radii are percentages of the pie radius, so the white hole fills 58 percent and a 3
        // percent translucent ring (alpha 110 of 255) surrounds it.
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);

        // Values grow along the Y axis over 1400 ms with an ease-in-out curve.
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);

        // enable rotation of the chart by touch
        mChart.setRotationAngle(0);
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);
        Legend l = mChart.getLegend();
        // With the legend off, the data set label given in setChartData is never drawn.
        l.setEnabled(false);
    }

    /**
     * Fills the text fields from getInfo(), which must be non-null, then chooses between the chart
     * and the no-data layout. The chart path needs realtime data with both total and available
     * set. Otherwise the two layouts get the opposite flags, and the count texts keep whatever the
     * layout gave them.
     */
    private void updateUIWithValidation() {
        centerLocation(new LatLng(mParkingStation.getLocation()[0], mParkingStation.getLocation()[1]));
        serviceTimeText.setText(mParkingStation.getInfo().getService_time());
        description_text.setText(mParkingStation.getInfo().getDescription());
        phoneText.setText(mParkingStation.getInfo().getPhone());

        if(mParkingStation.getRealTime() != null
                && mParkingStation.getRealTime().getTotal() != null
                && mParkingStation.getRealTime().getAvailable() != null){

            // Counts are truncated by intValue. For total 20 and available 7, bikeCountText shows
            // 7, dockCountText shows 13, and the chart gets slices of 7 and 13 with 20 in the
            // center.
            Number total = mParkingStation.getRealTime().getTotal();
            Number available = mParkingStation.getRealTime().getAvailable();
            bikeCountText.setText(String.valueOf(available.intValue()));
            dockCountText.setText(String.valueOf(total.intValue() - available.intValue()));
            setChartData(total.intValue(), available.intValue());
            ViewUtils.setGone(chartDataLayout, false);
            ViewUtils.setGone(noDataLayout, true);
        }else{
            ViewUtils.setGone(chartDataLayout, true);
            ViewUtils.setGone(noDataLayout, false);
        }

    }


    @OnClick(R.id.telephone_image)
    public void onTelephoneClick(View view){
        // TextUtils.isEmpty accepts null, so an empty number gives the bare URI tel: and the
        // dialer opens with nothing filled in. ACTION_DIAL only prefills the dialer and does not
        // place a call.
        String phone = TextUtils.isEmpty(phoneText.getText()) ? "" : phoneText.getText().toString();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone));
        startActivity(intent);
    }

    @OnClick(R.id.feedback_image)
    public void onFeedbackClick(View view){
        // Shows only a short toast with the handler's name.
        Toaster.showShort(this,"onFeedbackClick");
    }

    /**
     * Left empty, so this screen does nothing when the base class's scheduler fires.
     */
    @Override
    protected void onSchedulerFired() {

    }

    /**
     * Entry order sets color order. Index 0 is the available count in orange and index 1 is the
     * remainder in grey, paired by position with the colors list.
     */
    private void setChartData(int total, int available) {
        // The center text is the total, for example 20.
        mChart.setCenterText(String.valueOf(total));

        ArrayList<PieEntry> yVals1 = new ArrayList<PieEntry>();

        yVals1.add(new PieEntry(available));
        yVals1.add(new PieEntry(total - available));

        PieDataSet dataSet = new PieDataSet(yVals1, "Election Results");
        // Slices are separated by 3 dp gaps, and a tapped slice moves outward by 5 dp.
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> colors = new ArrayList<Integer>();

        int orange = getResources().getColor(R.color.hezai_orange);
        int grey = getResources().getColor(R.color.hezai_disable);

        colors.add(orange);
        colors.add(grey);

        dataSet.setColors(colors);

        PieData data = new PieData(dataSet);
        // hide the value labels on the slices
        data.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });

        // setData replaces any earlier data; the invalidate call below forces a redraw with it.
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);

        mChart.invalidate();
    }

}
