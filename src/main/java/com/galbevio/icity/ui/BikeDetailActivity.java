/*
 * Shows one bike station passed in through the launching intent. Its name goes in the toolbar
 * title and a marker goes on the centred map. Its service time, phone and description fill the
 * text views, and when real-time data exists a donut chart shows available bikes against free
 * docks. onCreate sets up the map and chart before reading the station; updateUIWithValidation
 * then fills the text and picks between the chart and the no-data layout, calling setChartData
 * only in the real-time case. The phone icon opens the dialer with the shown number, and the
 * feedback icon only shows a toast.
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
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ViewUtils;

import java.util.ArrayList;

public class BikeDetailActivity extends MapActivity {
    /**
     * Intent extra key under which callers pass the GalbevioBikeStation; it is read once in
     * onCreate.
     */
    public static final String BIKE_STATION_TAG = "BIKE_STATION_TAG";

    @Bind(R.id.available_image)
    public ImageView circle1;
    @Bind(R.id.dock_image)
    public ImageView circle2;
    @Bind(R.id.pie_chart)
    public PieChart mChart;
    @Bind(R.id.navigation_title)
    public TextView titleText;
    @Bind(R.id.available_count_text)
    public TextView bikeCountText;
    @Bind(R.id.dock_count_text)
    public TextView dockCountText;
    @Bind(R.id.service_time_text)
    public TextView serviceTimeText;
    @Bind(R.id.description_text)
    public TextView description_text;
    @Bind(R.id.phone_text)
    public TextView phoneText;
    @Bind(R.id.relocate_iv)
    public ImageView relocateImage;
    @Bind(R.id.favourite_iv)
    public ImageView favouriteImage;
    @Bind(R.id.chart_data)
    public ViewGroup chartDataLayout;
    @Bind(R.id.no_data)
    public ViewGroup noDataLayout;

    /**
     * Station shown by this screen. It is set from the intent in onCreate and read by the later UI
     * methods.
     */
    GalbevioBikeStation mBikeStation;

    LatLng location = new LatLng(31.238676321291884, 121.48161799458566);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bike_detail_activity);
        // mMapView and mBaiduMap come from MapActivity. They are assigned here, after
        // setContentView inflates bmapView, because the marker added below goes through mBaiduMap.
        mMapView = (MapView) findViewById(R.id.bmapView);
        mBaiduMap = mMapView.getMap();
        // Both icons stay hidden on this screen. Like every bound field used in onCreate,
        // relocateImage must already be non-null at this point.
        relocateImage.setVisibility(View.GONE);
        favouriteImage.setVisibility(View.GONE);
        setupBaiduMap();
        // setupChart runs before any data is set, so the chart styling and its animation are in
        // place when setChartData later fills it.
        setupChart();

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_awesome_toolbar);
        setSupportActionBar(toolbar);


        // The caller must put a GalbevioBikeStation under BIKE_STATION_TAG. Every later step reads
        // it, so a missing extra fails here.
        mBikeStation = (GalbevioBikeStation) getIntent().getSerializableExtra(BIKE_STATION_TAG);
        titleText.setText(mBikeStation.getName());

        // getLocation() is read as [latitude, longitude], matching the LatLng constructor. The
        // anchor (0.5, 0.5) puts the icon's centre on the station point, and zIndex 12 draws it
        // above overlays with a lower index.
        OverlayOptions option = new MarkerOptions()
                .position(new LatLng(mBikeStation.getLocation()[0], mBikeStation.getLocation()[1]))
                .zIndex(12).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_map_bike1));
        mBaiduMap.addOverlay(option);

        updateUIWithValidation();
    }

    /**
     * Styles the pie chart as a donut with raw values rather than percents and no description
     * text. A white hole covers 58 percent of the radius, ringed by a translucent white band out
     * to 61 percent (alpha 110 of 255). It adds a 1400 ms ease-in-out vertical reveal and a start
     * angle of 0, and hides the legend.
     */
    private void setupChart() {
        mChart.setUsePercentValues(false);
        mChart.setDescription("");
        mChart.setDragDecelerationFrictionCoef(0.95f);
        mChart.setDrawHoleEnabled(true);
        mChart.setHoleColor(Color.WHITE);
        mChart.setTransparentCircleColor(Color.WHITE);
        mChart.setTransparentCircleAlpha(110);
        mChart.setHoleRadius(58f);
        mChart.setTransparentCircleRadius(61f);
        mChart.animateY(1400, Easing.EasingOption.EaseInOutQuad);
        mChart.setRotationAngle(0);
        // enable rotation of the chart by touch
        mChart.setRotationEnabled(true);
        mChart.setHighlightPerTapEnabled(true);

        Legend l = mChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Fills the station's fixed info, then shows exactly one of chartDataLayout and noDataLayout
     * depending on whether real-time data is present. The count texts and the chart are filled
     * only when it is. getInfo() is dereferenced without a check, so it must be non-null.
     */
    private void updateUIWithValidation() {

        centerLocation(new LatLng(mBikeStation.getLocation()[0], mBikeStation.getLocation()[1]));
        serviceTimeText.setText(mBikeStation.getInfo().getService_time());
        phoneText.setText(mBikeStation.getInfo().getPhone());
        description_text.setText(mBikeStation.getInfo().getDescription());
        if(mBikeStation.getRt_data()!=null){
            ViewUtils.setGone(chartDataLayout,false);
            ViewUtils.setGone(noDataLayout,true);
            // The counts are shown as the raw strings from the station, so a non-numeric value
            // still appears here even though setChartData treats it as 0.
            bikeCountText.setText(mBikeStation.getRt_data().getBikes());
            dockCountText.setText(mBikeStation.getRt_data().getDocks());
            setChartData();
        }else{
            ViewUtils.setGone(chartDataLayout,true);
            ViewUtils.setGone(noDataLayout,false);

        }

    }

    /**
     * Builds a two-slice donut from the real-time counts, with the sum as the centre text. Bikes
     * come first in the orange colour and docks second in the disabled colour, matching the order
     * of colorSet. For example, bikes "12" and docks "8" give slices 12 and 8 and centre text 20.
     */
    private void setChartData() {
        int totalCount = 0;
        int bikes = 0;
        int docks = 0;
        // If either count is not numeric, the total and both slices fall back to 0.
        try {
            bikes = Integer.parseInt(mBikeStation.getRt_data().getBikes());
            docks = Integer.parseInt(mBikeStation.getRt_data().getDocks());
            totalCount = bikes + docks;
        }catch (NumberFormatException ex){
            bikes = 0;
            ex.printStackTrace();
        }
        mChart.setCenterText(String.valueOf(totalCount));
        ArrayList<PieEntry> entries = new ArrayList<PieEntry>();
        entries.add(new PieEntry(bikes));
        entries.add(new PieEntry(docks));
        // The data set label is never displayed because setupChart turns the legend off.
        PieDataSet dataSet = new PieDataSet(entries, "Election Results");
        dataSet.setSliceSpace(3f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colorSet = new ArrayList<>();
        int orangeColor = getResources().getColor(R.color.hezai_orange);
        int colorDisable = getResources().getColor(R.color.hezai_disable);
        colorSet.add(orangeColor);
        colorSet.add(colorDisable);
        dataSet.setColors(colorSet);

        PieData data = new PieData(dataSet);
        // A blank formatter keeps numbers off the slices; the counts appear only in the text views
        // and the centre text.
        data.setValueFormatter(new ValueFormatter() {

            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return "";
            }
        });
        mChart.setData(data);

        // undo all highlights
        mChart.highlightValues(null);
        // Redraws the chart with the new data set.
        mChart.invalidate();
    }

    /**
     * Nothing is refreshed on scheduler ticks; the screen shows only the station data read from
     * the intent.
     */
    @Override
    protected void onSchedulerFired() {
    }

    @OnClick(R.id.telephone_image)
    public void onTelephoneClick(View view) {
        // Dials the displayed phone text, not the station object, so the number is whatever
        // updateUIWithValidation set. An empty text gives "tel:" with no number. ACTION_DIAL only
        // opens the dialer with the number filled in and places no call.
        String mobile = TextUtils.isEmpty(phoneText.getText()) ? "" : phoneText.getText().toString();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
        startActivity(intent);
    }

    @OnClick(R.id.feedback_image)
    public void onFeedbackClick(View view) {
        // Feedback shows only a short toast with the handler name; no other action is taken.
        Toaster.showShort(this, "onFeedbackClick");
    }
}
