/*
 * Builds the map overlays for one bus line: a tinted double-circle marker per station, a polyline
 * through the route steps, and start and end markers at the route's first and last points. It also
 * adds a marker on the station matching the connecting line's current index. setData must run
 * before getOverlayOptions or onBusStationClick, since both read the stored line info. A station
 * click by list index shows the station name in a popup and animates the map to it.
 */
package com.galbevio.icity.maputil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class BusLineOverlayManager extends NinjaOverlayManager {

    //default mColor
    int mTintColor = BootstrapApplication.getInstance().getResources().getColor(R.color.line_detail_line_station_tint_color);
    /**
     * Line data from setData; getStationList and getRouteList dereference it without a null check.
     */
    private BusLineInfo mBusLineInfo = null;
    /**
     * Supplies the current station index; when it is null, no current-station marker is drawn.
     */
    private ConnectingLine currentLine = null;
    /**
     * Non-null only while a popup opened by onBusStationClick is showing.
     */
    InfoWindow mInfoWindow;
    private WeakReference<Bitmap> busCache;

    View mPopupLayout;
    TextView mPopupText;

    /**
     * Cannot be called from outside, so callers must choose a tint color through the public
     * constructor.
     */
    private BusLineOverlayManager(MapView mapView, MapActivity hostActivity) {
        super(mapView, hostActivity);
    }

    public BusLineOverlayManager(MapView mapView, MapActivity hostActivity, int tintColor) {
        super(mapView, hostActivity);
        this.mTintColor = tintColor;
    }

    /**
     * @return null
     */
    @Override
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    public void setData(BusLineInfo result, ConnectingLine currentLine) {
        mBusLineInfo = result;
        this.currentLine = currentLine;
    }

    @Override
    public final List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> overlayOptions = null;
        if (mBusLineInfo != null && mBusLineInfo.getStation_list() != null) {
            overlayOptions = new ArrayList<OverlayOptions>();
            List<BusLineInfo.Station> stations = getStationList();
            for (BusLineInfo.Station station : stations) {
                // A fresh tinted bitmap is drawn for every station, so a later tint change affects
                // only options built afterwards.
                Bitmap tintBmp = ViewUtils.getInstance().drawDoubleCircle(mTintColor, true);
                overlayOptions.add(getOverlayOption(new LatLng(station.latitude, station.longitude), BitmapDescriptorFactory.fromBitmap(tintBmp)));

            }
            List<LatLng> points = new ArrayList<LatLng>();
            List<BusLineInfo.Step> routes = getRouteList();
            for (BusLineInfo.Step step : routes) {
                points.add(new LatLng(step.latitude, step.longitude));
            }
            if (points.size() > 0) {
                // Width 10 at zIndex 0 keeps the line beneath the special markers, which use
                // zIndex 12.
                OverlayOptions ooPolyline = new PolylineOptions().width(10)
                        .color(mTintColor).zIndex(0).points(points);
                overlayOptions.add(ooPolyline);
            }
            addSpecialBreakPoint(points, overlayOptions);
        }
        return overlayOptions;
    }

    private void addSpecialBreakPoint(List<LatLng> allWayPoints, List<OverlayOptions> overlayOptions) {
        // Start and end markers need at least three route points; with two or fewer, nothing extra
        // is added.
        if (allWayPoints.size() <=2)return;
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at full size: pixels are loaded, and a sample size of 1 skips downscaling.
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        MarkerOptions markerOptions;
        bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_starting, options);
        // Scales to three quarters and truncates: a 41 by 41 icon becomes 30 by 30, since 41 ×
        // 0.75 is 30.75.
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()*0.75), (int) (bitmap.getHeight()*0.75),true);
        markerOptions = new MarkerOptions().position(allWayPoints.get(0)).zIndex(12).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        overlayOptions.add(markerOptions);

        //add end site
        bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_end, options);
        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth()*0.75), (int) (bitmap.getHeight()*0.75),true);
        markerOptions = new MarkerOptions().position(allWayPoints.get(allWayPoints.size() - 1)).zIndex(12).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
        overlayOptions.add(markerOptions);

        // The current-station marker also needs a connecting line and a non-empty station list.
        if (currentLine == null || mBusLineInfo == null || GalbevioUtils.isEmpty(mBusLineInfo.getStation_list())) return;
        int curStationIdx = currentLine.getStation_index();
        LatLng curLocation = null;
        List<BusLineInfo.Station> station_list = mBusLineInfo.getStation_list();
        for (BusLineInfo.Station station : station_list) {
            // Matches on the station's idx field, not its list position; the first match wins, and
            // no match means no marker.
            if (station.idx == curStationIdx) {
                curLocation = new LatLng(station.getLatitude(), station.getLongitude());
                break;
            }
        }
        if (curLocation != null) {
            bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_recent_site, options);
            // Tints the recent-site icon with the line color over its background image.
            bitmap = ViewUtils.tintBitmapWithBackground(bitmap, mTintColor, BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_recent_site_background, options));
            markerOptions = new MarkerOptions().position(curLocation).zIndex(12).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromBitmap(bitmap));
            overlayOptions.add(markerOptions);
        }
    }

    private List<BusLineInfo.Step> getRouteList() {
        return mBusLineInfo.getStep_list();
    }


    /**
     * The index is a position in the station list; an index at or past its size is only logged.
     * The method always returns false.
     */
    public boolean onBusStationClick(int index) {
        if (mPopupLayout == null) {
            mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map, null);
            mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
        }
        if (getStationList() != null && index < getStationList().size()) {
            BusLineInfo.Station station = getStationList().get(index);
            if (station == null) {
                Timber.e("error station clicked, index:" + index);
            }
            mPopupText.setText(station.stop_name);
            mInfoWindow = new InfoWindow(mPopupLayout, new LatLng(station.latitude,
                    station.longitude), -13);
            mBaiduMap.showInfoWindow(mInfoWindow);
            LatLng ll = new LatLng(station.latitude, station.longitude);
            // The status sets only a target, so the map recenters on the station while it
            // animates.
            MapStatus mMapStatus = new MapStatus.Builder().target(ll).build();
            MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
                    .newMapStatus(mMapStatus);
            mBaiduMap.animateMapStatus(mMapStatusUpdate);
        } else {
            Timber.e("error station click");
        }
        return false;
    }

    private List<BusLineInfo.Station> getStationList() {
        return mBusLineInfo.getStation_list();
    }

    @Override
    public void hidePopWindow() {
        // Hides the window only when this manager showed one, then forgets it, so a second call
        // does nothing.
        if (mInfoWindow != null) {
            mBaiduMap.hideInfoWindow();
            mInfoWindow = null;
        }
    }

    /**
     * Takes effect on the next getOverlayOptions call; overlays already built keep the old color.
     */
    public void setTintColor(int tintColor) {
        this.mTintColor = tintColor;
    }
}
