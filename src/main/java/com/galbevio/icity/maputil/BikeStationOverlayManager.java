/*
 * Maintains the Baidu map markers for bike stations. Each draw drops markers that left the visible
 * bounds, re-icons the remaining ones when the host's display type changed, and adds markers only
 * for stations not yet tracked. mStationsMap and mMarkerMap share the same unique keys and must
 * change together, which removeCache and clear do. Every marker carries its station in a Bundle
 * extra. The click handler reads that extra to show a popup of bike and dock counts in DETAIL
 * mode, and updateOverlays refreshes it when new real-time data arrives.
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
import com.galbevio.icity.entity.GalbevioBikeStation;
import com.galbevio.icity.ui.BikeDetailActivity;
import com.galbevio.icity.ui.MapActivity;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.ViewUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import timber.log.Timber;

/**
 * Keeps bike markers only for stations inside the visible map bounds, tracked by
 * GalbevioBikeStation.getUniqueKey().
 */
public class BikeStationOverlayManager extends NinjaOverlayManager {

    /**
     * Bundle key under which each marker's station is stored, and from which it is read back on
     * clicks and real-time updates.
     */
    public static final String EXTRA_INFO_TAG = "EXTRA_INFO_TAG";
    /**
     * Every station from the latest setData call, including ones already drawn, because the draw
     * stores the data before pruning its argument.
     */
    private ArrayList<GalbevioBikeStation> mStations = new ArrayList<GalbevioBikeStation>();
    /**
     * Stations that currently have a marker, keyed by getUniqueKey; the LinkedHashMap keeps
     * iteration in insertion order.
     */
    private HashMap<String, GalbevioBikeStation> mStationsMap = new LinkedHashMap<String, GalbevioBikeStation>();
    /**
     * Marker for each key in mStationsMap. If a marker is missing here, or its station is missing
     * from mStationsMap, clicks on that marker are ignored.
     */
    private HashMap<String, Marker> mMarkerMap = new LinkedHashMap<String, Marker>();
    /**
     * Display type the current markers were drawn with. It starts as CLEAN and returns to CLEAN on
     * clear, so after a clear, any other host type counts as a change on the next draw.
     */
    private MapActivity.DISPLAY_TYPE displayType = MapActivity.DISPLAY_TYPE.CLEAN;
    /**
     * Fill color of the circle icon used in NEAT mode.
     */
    int orangeColor = BootstrapApplication.getInstance().getResources().getColor(R.color.hezai_orange);

    /**
     * The decoded DETAIL icon is held weakly, so the garbage collector may drop it;
     * buildBitmapDescriptor decodes the resource again when it is gone.
     */
    private WeakReference<Bitmap> iconCache;

    public BikeStationOverlayManager(MapView mapView, MapActivity hostActivity) {
        super(mapView, hostActivity);
    }

    public boolean onBikeMarkerClick(Marker marker) {
        // Clicks are handled only in DETAIL mode and only for markers this manager tracks; every
        // other case returns false, leaving the click unhandled.
        boolean isHandled = false;
        if (getDisplayType() == MapActivity.DISPLAY_TYPE.DETAIL) {
            if (mStationsMap.isEmpty()) return isHandled;
            // Rejects markers without extras, markers not in mMarkerMap, and extras whose station
            // no longer matches a tracked one by id and name, since containsValue uses
            // GalbevioBikeStation.equals.
            if (marker.getExtraInfo() == null || !mMarkerMap.containsValue(marker) || !mStationsMap.containsValue(marker.getExtraInfo().getSerializable(EXTRA_INFO_TAG))) {
                return isHandled;
            }
            final GalbevioBikeStation station = (GalbevioBikeStation) marker.getExtraInfo().getSerializable(EXTRA_INFO_TAG);
            // The popup view and its listener are built once and reused. The listener reads the
            // station from the view tag at click time, which is why the tag is reset on every
            // click below.
            if (mPopupLayout == null) {
                mPopupLayout = LayoutInflater.from(mHostActivity).inflate(R.layout.popup_window_in_map, null);
                mPopupLayout.setTag(station);
                mPopupText = (TextView) mPopupLayout.findViewById(R.id.popup_text);
                mPopupLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GalbevioBikeStation station = (GalbevioBikeStation) v.getTag();
                        // The detail screen opens only when the bike and dock counts are valid integers.
                        if (station.getRt_data() != null && ValidationUtils.isInteger(station.getRt_data().getBikes())
                                && ValidationUtils.isInteger(station.getRt_data().getDocks())) {
                            Intent intent = new Intent(mHostActivity, BikeDetailActivity.class);
                            intent.putExtra("BIKE_STATION_TAG", station);
                            mHostActivity.startActivity(intent);
                        }
                    }
                });
            }
            // Counts come through the real-time getters, which return null for non-integer text,
            // so a missing or invalid count shows as "-".
            String popMsg = getPopupMessage(station.getName(), station.getRt_data() != null && station.getRt_data().getBikes() != null
                    ? station.getRt_data().getBikes() : "-", station.getRt_data() != null && station.getRt_data().getDocks() != null
                    ? station.getRt_data().getDocks() : "-", station.getId());

            mPopupText.setText(popMsg);
            mPopupText.setTag(station);
            mPopupLayout.setTag(station);
            LatLng ll = new LatLng(station.getLocation()[0], station.getLocation()[1]);
            InfoWindow mInfoWindow = new InfoWindow(mPopupLayout, ll, -31);
            mBaiduMap.showInfoWindow(mInfoWindow);
            isHandled = true;
        }
        return isHandled;
    }

    private String getPopupMessage(String stationName, String bikesNum, String docksNum, String id) {
        return getPopupMessage(stationName, bikesNum, docksNum);
    }

    private String getPopupMessage(String stationName, String bikesNum, String docksNum) {
        // Builds a two-line label with Chinese captions for bikes available to borrow and docks
        // free to return: name "East Gate" with 5 and 3 gives "East Gate\n可借:5,可还:3".
        return String.format("%s\n可借:%s,可还:%s", stationName, bikesNum, docksNum);
    }

    /**
     * Replaces the stored list with the elements of the given collection; the collection object
     * itself is not kept.
     */
    public void setData(Collection<GalbevioBikeStation> stations) {
        mStations.clear();
        mStations.addAll(stations);
    }

    @Override
    @Deprecated
    public void drawOverlays() {
        // A copy, since the draw below replaces mStations with its argument and prunes the argument.
        drawOverlays(new ArrayList<GalbevioBikeStation>(mStations));
    }


    /**
     * Needs a collection that supports Iterator.remove, because stations that already have markers
     * are removed from it in place. Stations left out of the collection keep their markers while
     * they stay in bounds. Example: A and B have markers, A has scrolled out of view, and the call
     * passes B and C. A's marker is removed, B is pruned from the argument, and only C gets a new
     * marker, leaving B and C tracked.
     */
    public void drawOverlays(Collection<GalbevioBikeStation> bikeStations) {
        setData(bikeStations);
        // Without a map, setData has still stored the stations, but nothing is drawn.
        if (mBaiduMap == null) return;
        if (bikeStations.isEmpty()) {
            // An empty collection removes all markers and the popup, and resets the display type
            // to CLEAN.
            clear();
            return;
        }
        //clear cache outside range
        clearOverlaysOutRange();

        MapActivity.DISPLAY_TYPE displayTypeNow = mHostActivity.getDisplayTypeNow();
        // Existing markers keep the icon they were created with, so a type change must re-icon
        // them before new markers are added with the new type.
        if (!getDisplayType().equals(displayTypeNow)) {
            //to refresh bmp
            setDisplayType(displayTypeNow);
            notifyDisplayTypeChange(displayTypeNow);
        } else {
            setDisplayType(displayTypeNow);
        }

        Iterator<GalbevioBikeStation> iterator = bikeStations.iterator();
        while (iterator.hasNext()) {
            GalbevioBikeStation bikeStationData = iterator.next();
            // Already-tracked stations are skipped, leaving their markers and the real-time data
            // on them untouched.
            if (mStationsMap.containsKey(bikeStationData.getUniqueKey())) {
                iterator.remove();
            }
        }
        HashMap<GalbevioBikeStation, OverlayOptions> overlayOptionsToAdd = getOverlayOptions(bikeStations, displayTypeNow);
        if (overlayOptionsToAdd != null) mOverlayOptionList.addAll(overlayOptionsToAdd.values());

        Set<GalbevioBikeStation> keySet = overlayOptionsToAdd.keySet();
        for (GalbevioBikeStation station : keySet) {
            // Only overlays that come back as Markers are tracked; anything else is added to the
            // map but never recorded, so removeCache and clicks cannot find it.
            Overlay overlay = mBaiduMap.addOverlay(overlayOptionsToAdd.get(station));
            if (overlay instanceof Marker) {
                mOverlayList.add((Marker) overlay);
                mStationsMap.put(station.getUniqueKey(), station);
                mMarkerMap.put(station.getUniqueKey(), (Marker) overlay);
            }
        }
        // Options sit in the inherited list only during this draw and are emptied afterwards.
        mOverlayOptionList.clear();
    }

    /**
     * use {@link #buildBitmapDescriptor(MapActivity.DISPLAY_TYPE)} instead
     *
     * @return null
     */
    @Override
    @Deprecated
    public BitmapDescriptor buildBitmapDescriptor() {
        return null;
    }

    /**
     * Out-of-range markers are dropped first, so only markers still in view get a freshly built
     * descriptor.
     */
    private void notifyDisplayTypeChange(MapActivity.DISPLAY_TYPE displayTypeNew) {
        clearOverlaysOutRange();
        Iterator<String> keyItr = mMarkerMap.keySet().iterator();
        while (keyItr.hasNext()) {
            String key = keyItr.next();
            Marker overlay = mMarkerMap.get(key);
            overlay.setIcon(buildBitmapDescriptor(displayTypeNew));
        }
    }

    /**
     * Keys are collected first and removed after the loop, because removeCache changes mMarkerMap
     * and removing during its keySet iteration would throw ConcurrentModificationException. The
     * check uses the map's current visible bounds.
     */
    private void clearOverlaysOutRange() {
        if (!mStationsMap.isEmpty()) {
            Iterator<String> keyItr = mMarkerMap.keySet().iterator();
            ArrayList<String> keyListToRemove = new ArrayList<String>();
            while (keyItr.hasNext()) {
                String key = keyItr.next();
                Marker marker = mMarkerMap.get(key);
                LatLng position = marker.getPosition();
                if (!mBaiduMap.getMapStatus().bound.contains(position)) {
                    keyListToRemove.add(key);
                }
            }
            for (String key : keyListToRemove) {
                removeCache(key);
            }
        }
    }

    /**
     * Removes the marker from the inherited overlay list and from the map, then drops the key from
     * both maps; a key with no marker is still removed from mStationsMap.
     */
    private void removeCache(String key){
        Marker marker = mMarkerMap.get(key);
        if (marker != null) {
            mOverlayList.remove(marker);
            marker.remove();
        }
        mStationsMap.remove(key);
        mMarkerMap.remove(key);
    }

    @Override
    @Deprecated
    protected List<OverlayOptions> getOverlayOptions() {
        return null;
    }

    /**
     * Returns one option per distinct station; for stations equal by id and name, the later one's
     * option replaces the earlier one. Each option's Bundle carries the station under
     * EXTRA_INFO_TAG for the click and update methods.
     */
    protected HashMap<GalbevioBikeStation, OverlayOptions> getOverlayOptions(Collection<GalbevioBikeStation> bikeStations, MapActivity.DISPLAY_TYPE displayType) {
        HashMap<GalbevioBikeStation, OverlayOptions> optionsHashMap = new HashMap<GalbevioBikeStation, OverlayOptions>();
        for (GalbevioBikeStation bikeStation : bikeStations) {
            Bundle extra = new Bundle();
            extra.putSerializable(EXTRA_INFO_TAG, bikeStation);
            // A new descriptor is built for every station, so in DETAIL mode the icon is copied or
            // decoded once per marker.
            optionsHashMap.put(bikeStation, getOverlayOption(new LatLng(bikeStation.getLocation()[0], bikeStation.getLocation()[1]), buildBitmapDescriptor(displayType), extra));
        }
        return optionsHashMap;
    }

    /**
     * DETAIL gives a copy of the cached icon or a freshly decoded one, NEAT gives an orange circle
     * sized by bike_neat_icon_width, and any other type returns null.
     */
    public BitmapDescriptor buildBitmapDescriptor(MapActivity.DISPLAY_TYPE displayType) {
        BitmapDescriptor mAddedIcon = null;
        if (displayType.equals(MapActivity.DISPLAY_TYPE.DETAIL)) {
            Bitmap bitmapNew;
            if (iconCache != null && iconCache.get() != null) {
                Bitmap bitmap = iconCache.get();
                // Hands out an immutable copy rather than the cached bitmap itself.
                bitmapNew = bitmap.copy(bitmap.getConfig(), false);
                mAddedIcon = BitmapDescriptorFactory.fromBitmap(bitmapNew);
            } else {
                bitmapNew = BitmapFactory.decodeResource(mHostActivity.getResources(), R.drawable.icon_map_bike1);
                iconCache = new WeakReference<>(bitmapNew);
                mAddedIcon = BitmapDescriptorFactory.fromBitmap(bitmapNew);
            }
        } else if (displayType.equals(MapActivity.DISPLAY_TYPE.NEAT)) {
            final int iconWidth = mHostActivity.getResources().getDimensionPixelOffset(R.dimen.bike_neat_icon_width);
            Bitmap bmp = ViewUtils.drawCircle(orangeColor, iconWidth);
            mAddedIcon = BitmapDescriptorFactory.fromBitmap(bmp);
        }
        return mAddedIcon;
    }

    @Override
    public void clear() {
        // Resetting to CLEAN means the next draw with a non-CLEAN host type is treated as a
        // display type change.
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

    public void updateOverlays(Collection<GalbevioBikeStation> stations) {
        if (GalbevioUtils.isEmpty(stations)) return;
        for (GalbevioBikeStation station : stations) {
            updateOverlays(station);
        }
    }

    /**
     * Does nothing without real-time data. Otherwise it copies the data onto the station in the
     * matching marker's extras. If the popup is visible for an equal station (same id and name),
     * it also updates that station and refreshes the popup text.
     */
    public void updateOverlays(GalbevioBikeStation station) {
        if (station == null) return;
        if (station.getRt_data() == null) {
            Timber.e(station.getName() + " has no real-time station");
            return;
        }
        Marker overlay = mMarkerMap.get(station.getUniqueKey());
        if (overlay != null) {
            if (overlay.getExtraInfo() != null && overlay.getExtraInfo().getSerializable(EXTRA_INFO_TAG) != null && overlay.getExtraInfo().getSerializable(EXTRA_INFO_TAG) instanceof GalbevioBikeStation) {
                GalbevioBikeStation extra = (GalbevioBikeStation) (overlay.getExtraInfo().getSerializable(EXTRA_INFO_TAG));
                extra.setRt_data(station.getRt_data());
            }
        }
        if (mPopupText != null && mPopupText.getVisibility() == View.VISIBLE) {
            if (station.equals(mPopupText.getTag())) {
                GalbevioBikeStation bikeStation = (GalbevioBikeStation) mPopupText.getTag();
                bikeStation.setRt_data(station.getRt_data());
                mPopupText.setText(getPopupMessage(station.getName(), station.getRt_data() != null && station.getRt_data().getBikes() != null
                        ? station.getRt_data().getBikes() : "-", station.getRt_data() != null && station.getRt_data().getDocks() != null
                        ? station.getRt_data().getDocks() : "-", station.getId()));
            }
        }
    }

    public boolean hasRealTimeInfo(GalbevioBikeStation station) {
        // Looks up the tracked instance by unique key instead of using the argument, so a station
        // without a marker reports false.
        GalbevioBikeStation bikeStation = mStationsMap.get(station.getUniqueKey());
        return bikeStation != null && bikeStation.getRt_data() != null;
    }
}
