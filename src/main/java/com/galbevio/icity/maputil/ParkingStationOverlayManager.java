/*
 * Keeps parking stations on the Baidu map as markers and draws incrementally. Each draw drops
 * markers now outside the visible bounds, skips stations already shown (matched by unique key) and
 * adds markers only for new ones. mStationsMap and mMarkerMap, both keyed by that unique key,
 * track what is on screen alongside mOverlayList, and removeCache and clear keep the three in
 * step. The icon depends on the host's display type, and a type change re-icons every existing
 * marker. In DETAIL mode a tapped marker opens a popup of counts that updateOverlays can refresh.
 */
package com.galbevio.icity.maputil;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.entity.GalbevioParkingStation;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.ui.MapActivity.DISPLAY_TYPE;
import com.galbevio.icity.ui.ParkingDetailActivity;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import timber.log.Timber;

/**
 * parking station overlay manager
 */
public class ParkingStationOverlayManager extends NinjaOverlayManager {

    /**
     * Weak reference to the decoded depot icon so it can be reused until collected;
     * buildBitmapDescriptor decodes again once it is empty.
     */
    private WeakReference<Bitmap> iconCache;
    /**
     * Fill colour of the circle icons drawn in NEAT mode.
     */
    int blueColor = BootstrapApplication.getInstance().getResources().getColor(R.color.parking_blue);

    /**
     * Display type the current markers were drawn for; it starts as CLEAN and clear resets it to
     * CLEAN.
     */
    private MapActivity.DISPLAY_TYPE displayType = MapActivity.DISPLAY_TYPE.CLEAN;


    /**
     * Bundle key for the station stored in each marker's extra info.
     */
    public static final String EXTRA_INFO_TAG = "EXTRA_INFO_TAG";

    /**
     * Stations passed to the latest draw, stored before drawOverlays removes already-drawn ones
     * from the caller's collection.
     */
    private ArrayList<GalbevioParkingStation> mStations = new ArrayList<>();
    /**
     * Stations currently shown, by unique key and in insertion order; presence here is what makes
     * drawOverlays skip a station.
     */
    private HashMap<String, GalbevioParkingStation> mStationsMap = new LinkedHashMap<>();
    /**
     * Marker shown for each unique key, kept in step with mStationsMap.
     */
    private HashMap<String, Marker> mMarkerMap = new LinkedHashMap<>();

    public ParkingStationOverlayManager(MapView mapView, MapActivity hostActivity) {
        super(mapView, hostActivity);
    }

    /**
     * Returns true and shows the popup only when the type is DETAIL and the marker is one of ours
     * whose extra station is still tracked (containsValue compares with equals); otherwise it
     * returns false.
     */
    public boolean onParkingMarkerClick(Marker marker) {

        boolean handled = false;
        if (getDisplayType() != MapActivity.DISPLAY_TYPE.DETAIL) {
            return handled;
        }

        if (mStationsMap.isEmpty() || marker.getExtraInfo() == null) {
            return false;
        }

        if (!mMarkerMap.containsValue(marker)) {
            return false;
        }

        if (!mStationsMap.containsValue(marker.getExtraInfo().getSerializable(EXTRA_INFO_TAG))) {
            return false;
        }

        GalbevioParkingStation station = (GalbevioParkingStation) marker.getExtraInfo().getSerializable(EXTRA_INFO_TAG);

        // The popup is inflated once. Its listener reads the station from the view tag, so it acts
        // on the last tapped marker, and opens ParkingDetailActivity only when real-time total and
        // available both exist.
        if (mPopupLayout == null) {
            mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map, null);
            mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
            mPopupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GalbevioParkingStation station = (GalbevioParkingStation) v.getTag();

                    if (station.getRealTime() == null
                            || station.getRealTime().getTotal() == null
                            || station.getRealTime().getAvailable() == null) {
                    } else {
                        Intent intent = new Intent(mHostActivity, ParkingDetailActivity.class);
                        intent.putExtra("PARKING_STATION_TAG", station);
                        mHostActivity.startActivity(intent);
                    }
                }
            });

        }
        mPopupLayout.setTag(station);

        // Counts show as "-" unless real-time total and available both exist; otherwise parked is
        // total minus available. For example, total 50 and available 12 give "12" and "38".
        String avail = "-";
        String notavail = "-";
        if (station.getRealTime() == null
                || station.getRealTime().getTotal() == null
                || station.getRealTime().getAvailable() == null) {

        } else {
            int total = station.getRealTime().getTotal().intValue();
            int available = station.getRealTime().getAvailable().intValue();
            avail = String.valueOf(available);
            notavail = String.valueOf(total - available);
        }
        String popMsg = getPopupMessage(station.getName(), avail, notavail, station.getId());
        mPopupText.setText(popMsg);
        // This tag is what updateOverlays matches to refresh the open popup.
        mPopupText.setTag(station);

        // pop window w/ station info
        LatLng ll = new LatLng(station.getLocation()[0], station.getLocation()[1]);
        // location holds latitude then longitude; deltaY is the window's vertical pixel offset
        // from that point.
        int deltaY = -31;
        InfoWindow mInfoWindow = new InfoWindow(mPopupLayout, ll, deltaY);
        mBaiduMap.showInfoWindow(mInfoWindow);

        return true;
    }

    /**
     * Keeps a list of the stations without drawing them.
     */
    public void setData(Collection<GalbevioParkingStation> stations) {
        this.mStations.clear();
        this.mStations.addAll(stations);
    }

    /**
     * Only drawOverlays(Collection) draws for this manager.
     */
    @Override
    @Deprecated
    public void drawOverlays() {}

    /**
     * Incremental draw: markers already on screen are kept and only new stations are added.
     * Stations already drawn are removed from parkingStations itself, so the collection must be
     * mutable.
     */
    public void drawOverlays(Collection<GalbevioParkingStation> parkingStations) {
        // Stored before the collection is trimmed below, so mStations keeps every station passed
        // in.
        setData(parkingStations);

        if (mBaiduMap == null) {
            return;
        }

        // clear
        if (parkingStations.isEmpty()) {
            // An empty collection removes everything, including the popup, and resets the type to
            // CLEAN.
            clear();
            return;
        }

        // Out-of-range markers go first, which also drops their keys from mStationsMap, so such a
        // station reappearing in the new data is drawn again.
        this.clearOverlaysOutRange();

        // refresh displayType
        DISPLAY_TYPE displayTypeNow = mHostActivity.getDisplayTypeNow();
        // Existing markers are re-iconed only when the type differs from the one they were drawn
        // for; new markers get the current icon through getOverlayOptions.
        if (!getDisplayType().equals(displayTypeNow)) {
            // change displayType
            setDisplayType(displayTypeNow);
            notifyDisplayTypeChange(displayTypeNow);
        } else {
            setDisplayType(displayTypeNow);
        }

        {
            // Drops stations already on screen. For example, with A and B shown and input A, B, C,
            // only C remains to be drawn.
            Iterator<GalbevioParkingStation> parkingItr = parkingStations.iterator();
            while (parkingItr.hasNext()) {
                GalbevioParkingStation parkingStationData = parkingItr.next();
                if (mStationsMap.containsKey(parkingStationData.getUniqueKey())) {
                    parkingItr.remove();
                    continue;
                }
            }
        }
        // Options are keyed by station in a HashMap, so stations equal under equals collapse to
        // one marker, and the add order follows the map rather than the input.
        HashMap<GalbevioParkingStation, OverlayOptions> overlayOptionsToAdd = getOverlayOptions(parkingStations, displayTypeNow);
        if (overlayOptionsToAdd != null) {
            mOverlayOptionList.addAll(overlayOptionsToAdd.values());
        }


        Overlay overlay = null;
        // Only overlays returned as Marker are recorded, in mOverlayList and in both key maps.
        for (GalbevioParkingStation station : overlayOptionsToAdd.keySet()) {
            overlay = mBaiduMap.addOverlay(overlayOptionsToAdd.get(station));
            if (overlay instanceof Marker) {
                mOverlayList.add((Marker) overlay);
                mStationsMap.put(station.getUniqueKey(), station);
                mMarkerMap.put(station.getUniqueKey(), (Marker) overlay);
            }
        }
        // The staged options are emptied after use so they do not pile up across incremental
        // draws.
        this.mOverlayOptionList.clear();
    }

    @Override
    @Deprecated
    public BitmapDescriptor buildBitmapDescriptor() {
        // Icons come from buildBitmapDescriptor(DISPLAY_TYPE) instead.
        return null;
    }

    /**
     * Gives every Marker in mOverlayList a new descriptor for the given type; an empty list does
     * nothing.
     */
    private void notifyDisplayTypeChange(DISPLAY_TYPE type) {
        if (mOverlayList == null || mOverlayList.isEmpty()) {
            return;
        }

        Iterator<Overlay> iterator = mOverlayList.iterator();
        while (iterator.hasNext()) {
            Overlay overlay = iterator.next();
            if (overlay instanceof Marker) {
                GalbevioParkingStation station = (GalbevioParkingStation) overlay.getExtraInfo().get(EXTRA_INFO_TAG);
                Marker marker = (Marker) overlay;
                marker.setIcon(buildBitmapDescriptor(type));
            }
        }
    }

    /**
     * Removes one station's marker from the map and from mOverlayList, then drops its key from
     * both maps; an unknown key changes nothing.
     */
    private void removeCache(String key) {
        Marker marker = mMarkerMap.get(key);
        if (marker != null) {
            mOverlayList.remove(marker);
            marker.remove();
        }
        mStationsMap.remove(key);
        mMarkerMap.remove(key);
    }

    /**
     * A marker is out of range when the current map status bounds do not contain its position.
     * Keys are gathered first and removed after the loop, because removeCache edits mMarkerMap and
     * removing during its key iteration would throw ConcurrentModificationException.
     */
    private void clearOverlaysOutRange() {
        if (mStationsMap.isEmpty()) {
            return;
        }
        Iterator<String> iterator = this.mMarkerMap.keySet().iterator();
        ArrayList<String> keysToRemove = new ArrayList<>();
        while (iterator.hasNext()) {
            String key = iterator.next();
            Marker m = mMarkerMap.get(key);
            LatLng ll = m.getPosition();
            if (!mBaiduMap.getMapStatus().bound.contains(ll)) {
                keysToRemove.add(key);
            }
        }
        for (String key : keysToRemove) {
            removeCache(key);
        }
    }

    @Override
    @Deprecated
    protected List<OverlayOptions> getOverlayOptions() {
        // Not used here; drawOverlays(Collection) builds its options through the overload below.
        return null;
    }

    /**
     * Builds one marker option per station at its location, with the icon for displayType and the
     * station in its extra info; a new descriptor is built for each station.
     */
    protected HashMap<GalbevioParkingStation, OverlayOptions> getOverlayOptions(Collection<GalbevioParkingStation> parkingStations, DISPLAY_TYPE displayType) {
        HashMap<GalbevioParkingStation, OverlayOptions> optionsHashMap = new HashMap<>();
        for (GalbevioParkingStation parkingStation : parkingStations) {
            Bundle extra = new Bundle();
            extra.putSerializable(EXTRA_INFO_TAG, parkingStation);
            optionsHashMap.put(parkingStation, getOverlayOption(new LatLng(parkingStation.getLocation()[0], parkingStation.getLocation()[1]), buildBitmapDescriptor(displayType), extra));
        }
        return optionsHashMap;
    }

    /**
     * DETAIL uses the depot icon, decoded and cached on a miss and otherwise taken as a copy of
     * the cached bitmap. NEAT uses a circle in blueColor sized by R.dimen.bike_neat_icon_width.
     * Any other type, such as CLEAN, gives null.
     */
    public BitmapDescriptor buildBitmapDescriptor(DISPLAY_TYPE type) {
        BitmapDescriptor descriptor = null;
        if (type.equals(DISPLAY_TYPE.DETAIL)) {
            Bitmap bitmap = null;

            if (iconCache == null || iconCache.get() == null) {
                bitmap = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_map_depot1);
                iconCache = new WeakReference<Bitmap>(bitmap);
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmap);
            } else {
                bitmap = iconCache.get();
                Bitmap bitmapNew = bitmap.copy(bitmap.getConfig(), false);
                descriptor = BitmapDescriptorFactory.fromBitmap(bitmapNew);
            }

        } else if (type.equals(DISPLAY_TYPE.NEAT)) {
            int w = mHostActivity.getResources().getDimensionPixelOffset(R.dimen.bike_neat_icon_width);
            Bitmap bmp = ViewUtils.drawCircle(blueColor,w);
            descriptor = BitmapDescriptorFactory.fromBitmap(bmp);
        }
        return descriptor;
    }

    @Override
    public void clear() {

        // Resetting to CLEAN means the next draw with DETAIL or NEAT counts as a type change.
        displayType = MapActivity.DISPLAY_TYPE.CLEAN;

        mStations.clear();
        mStationsMap.clear();
        mMarkerMap.clear();

        clearOverlays();
        hidePopWindow();
    }

    public MapActivity.DISPLAY_TYPE getDisplayType() {
        return displayType;
    }

    public void setDisplayType(MapActivity.DISPLAY_TYPE displayType) {
        this.displayType = displayType;
    }


    /**
     * Applies each station in turn, and does nothing when GalbevioUtils.isEmpty reports the
     * collection empty.
     */
    public void updateOverlays(Collection<GalbevioParkingStation> stations) {
        if (GalbevioUtils.isEmpty(stations)) {
            return;
        }
        for (GalbevioParkingStation parkingStation : stations) {
            updateOverlays(parkingStation);
        }
    }

    /**
     * Sets the new real-time data on the station held in the matching marker's extra info. If the
     * popup text is visible and shows an equal station, it also updates that station and rewrites
     * the popup text. A station without real-time data is logged and ignored.
     */
    public void updateOverlays(GalbevioParkingStation station) {
        if (station == null) {
            return;
        }

        if (station.getRealTime() == null) {
            Timber.e(station.getName() + " has no real-time station");
            return;
        }

        Marker overlay = mMarkerMap.get(station.getUniqueKey());

        if (overlay != null && overlay.getExtraInfo() != null && overlay.getExtraInfo().getSerializable(EXTRA_INFO_TAG) instanceof GalbevioParkingStation) {
            GalbevioParkingStation extra = (GalbevioParkingStation) overlay.getExtraInfo().getSerializable(EXTRA_INFO_TAG);
            extra.setRealTime(station.getRealTime());

        }

        // Only a popup that has been built and is visible gets refreshed.
        if (mPopupText == null || mPopupText.getVisibility() != View.VISIBLE) {
            return;
        }
        if (station.equals(mPopupText.getTag())) {
            GalbevioParkingStation parkingStation = (GalbevioParkingStation) mPopupText.getTag();
            parkingStation.setRealTime(station.getRealTime());

            {
                String avail = "-";
                String notavail = "-";
                if (station.getRealTime() == null
                        || station.getRealTime().getTotal() == null
                        || station.getRealTime().getAvailable() == null) {

                } else {
                    // Same count rule as the click path; for example, total 20 and available 5
                    // show "5" and "15".
                    int total = station.getRealTime().getTotal().intValue();
                    int available = station.getRealTime().getAvailable().intValue();
                    avail = String.valueOf(available);
                    notavail = String.valueOf(total - available);
                }
                String popMsg = getPopupMessage(station.getName(), avail, notavail, station.getId());

                mPopupText.setText(popMsg);
            }
        }

    }

    /**
     * Checks the tracked station looked up by unique key, not the argument; an untracked station
     * gives false.
     */
    public boolean hasRealTimeInfo(GalbevioParkingStation parkingStation) {
        parkingStation = mStationsMap.get(parkingStation.getUniqueKey());
        return parkingStation != null && parkingStation.getRealTime() != null && parkingStation.getRealTime().getAvailable() != null && parkingStation.getRealTime().getTotal() != null;
    }

    /**
     * Delegates to the three-argument form, so id does not appear in the message.
     */
    private String getPopupMessage(String stationName, String availableNum, String parkedNum, String id) {
        return getPopupMessage(stationName, availableNum, parkedNum);
    }

    /**
     * Station name on the first line, then the available and parked counts as passed in.
     */
    private String getPopupMessage(String stationName, String availableNum, String parkedNum) {
        return String.format("%s\n可停:%s,已停:%s", stationName, availableNum, parkedNum);
    }
}
