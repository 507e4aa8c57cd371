/*
 * Base map screen that holds the Baidu map view and map, the zoom thresholds and a repeating
 * broadcast timer. The thresholds are static, so every map screen shares them, and they can be
 * replaced from configuration; getDisplayTypeNow compares the live zoom against them. Subclasses
 * set mBaiduMap and call setupBaiduMap, may start the location client, and call startScheduler
 * before registerSchedulerReceiver, since the receiver's filter reads the action the scheduler
 * stored. onDestroy stops the timer, the location client and the map view, in that order.
 */
package com.galbevio.icity.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import java.util.HashMap;

import timber.log.Timber;

/**
 * Base of the screens that show a map. Subclasses look up mMapView (and the pin and buttons
 * their layout has) themselves, set mBaiduMap, then call setupBaiduMap. Fields a screen leaves
 * unset stay null: the bike and parking detail screens never start the location client.
 */
public abstract class MapActivity extends GalbevioActivity implements BDLocationListener {
    /**
     * Zoom applied by setupBaiduMap. With the default thresholds it falls in NEAT, since 15 ≤ 16 <
     * 17.
     */
    static final float DEFAULT_MAP_ZOOM_LEVEL = 16f;

    // [general] keys of icity.cfg holding the lowest zoom level of each display type
    private static final String MINIMAL_ZOOM_LEVEL_KEY = "minimal_zoom_level";
    private static final String NEAT_ZOOM_LEVEL_KEY = "neat_zoom_level";
    private static final String DETAIL_ZOOM_LEVEL_KEY = "detail_zoom_level";

    /**
     * These defaults hold until initZoomLevelFromConfig overwrites them. Because they are static,
     * a change affects every map screen, including ones already open.
     */
    private static float minimalZoomLevel = 12f;
    private static float neatZoomLevel = 15f;
    private static float detailZoomLevel = 17f;

    /**
     * From far to near: CLEAN below the minimal level, then MINIMAL, NEAT and DETAIL.
     */
    public enum DISPLAY_TYPE {
        CLEAN, MINIMAL, NEAT, DETAIL
    }

    MapView mMapView;
    BaiduMap mBaiduMap;
    ImageView mMarkPin;
    ViewGroup pinWrapper;
    View relocateImage;
    View favouriteImage;
    LocationClient mLocClient;
    BroadcastReceiver mReceiver;

    private final Handler mSchedulerHandler = new Handler();
    private Runnable mSchedulerTask;
    private String mSchedulerAction;

    /**
     * Reads the zoom levels from the [general] section; a missing or unparsable value keeps the
     * current one.
     */
    public static void initZoomLevelFromConfig(HashMap<String, String> general) {
        if (general == null) {
            return;
        }
        // Each key is parsed on its own, so one bad value keeps only its own default. Nothing
        // checks that minimal ≤ neat ≤ detail, which getDisplayTypeNow relies on.
        minimalZoomLevel = parseZoomLevel(general.get(MINIMAL_ZOOM_LEVEL_KEY), minimalZoomLevel);
        neatZoomLevel = parseZoomLevel(general.get(NEAT_ZOOM_LEVEL_KEY), neatZoomLevel);
        detailZoomLevel = parseZoomLevel(general.get(DETAIL_ZOOM_LEVEL_KEY), detailZoomLevel);
    }

    private static float parseZoomLevel(String value, float defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            // Trimming lets padded values parse, so " 14.5 " gives 14.5.
            return Float.parseFloat(value.trim());
        } catch (NumberFormatException e) {
            Timber.e("bad zoom level in config: " + value);
            return defaultValue;
        }
    }

    /**
     * With no map yet, the answer is always CLEAN.
     */
    public DISPLAY_TYPE getDisplayTypeNow() {
        if (mBaiduMap == null) {
            return DISPLAY_TYPE.CLEAN;
        }
        float zoom = mBaiduMap.getMapStatus().zoom;
        // Tested from the highest threshold down, so the first match wins. With the defaults, zoom
        // 17 gives DETAIL, 16.5 gives NEAT, 12 gives MINIMAL and 11.9 gives CLEAN.
        if (zoom >= detailZoomLevel) {
            return DISPLAY_TYPE.DETAIL;
        } else if (zoom >= neatZoomLevel) {
            return DISPLAY_TYPE.NEAT;
        } else if (zoom >= minimalZoomLevel) {
            return DISPLAY_TYPE.MINIMAL;
        }
        return DISPLAY_TYPE.CLEAN;
    }

    /**
     * Starts the map at the default zoom level. Subclasses add their listeners after calling it.
     */
    protected void setupBaiduMap() {
        if (mBaiduMap == null) {
            return;
        }
        MapStatus mapStatus = new MapStatus.Builder().zoom(DEFAULT_MAP_ZOOM_LEVEL).build();
        // Applied at once without animation, unlike centerLocation.
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    public LatLng getCenterPointOfMap() {
        if (mBaiduMap == null) {
            // Returns null before mBaiduMap is set, so callers must check.
            return null;
        }
        return mBaiduMap.getMapStatus().target;
    }

    public void centerLocation(LatLng location) {
        // Does nothing for a null location or before the map is set.
        if (location == null || mBaiduMap == null) {
            return;
        }
        MapStatus mapStatus = new MapStatus.Builder().target(location).build();
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));
    }

    /**
     * Creates and starts the location client; each fix arrives in onReceiveLocation.
     */
    protected void initLocationClient(int scanSpanMs) {
        // The activity itself is the listener, so fixes reach onReceiveLocation, which ignores
        // them unless a subclass overrides it.
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // Requests coordinates in Baidu's bd09ll latitude/longitude system, the one the map's
        // LatLng values use.
        option.setCoorType("bd09ll");
        option.setScanSpan(scanSpanMs);
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    @Override
    public void onReceiveLocation(BDLocation location) {
    }

    /**
     * Broadcasts the action every intervalSeconds until stopScheduler; the first one after one
     * interval.
     */
    void startScheduler(int intervalSeconds, final String action) {
        // Stopping first keeps at most one task pending, so calling again replaces the timer
        // instead of adding a second one.
        stopScheduler();
        mSchedulerAction = action;
        // The multiplication is done in long, so large second counts cannot overflow int; 30 gives
        // 30000 ms.
        final long intervalMs = intervalSeconds * 1000L;
        mSchedulerTask = new Runnable() {
            @Override
            public void run() {
                // Reaches every receiver registered for this action, mReceiver included.
                sendBroadcast(new Intent(action));
                // The task reposts itself after each broadcast, so each period is counted from
                // when the previous run happened.
                mSchedulerHandler.postDelayed(this, intervalMs);
            }
        };
        mSchedulerHandler.postDelayed(mSchedulerTask, intervalMs);
    }

    void stopScheduler() {
        if (mSchedulerTask != null) {
            mSchedulerHandler.removeCallbacks(mSchedulerTask);
            mSchedulerTask = null;
        }
    }

    /**
     * Registers mReceiver for the scheduler's action. The subclass unregisters it in onPause.
     */
    protected void registerSchedulerReceiver() {
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered without a handler, so this runs on the main thread
                // and onSchedulerFired may touch views.
                onSchedulerFired();
            }
        };
        // The filter uses mSchedulerAction, so startScheduler must have run first for it to match
        // the broadcasts sent.
        registerReceiver(mReceiver, new IntentFilter(mSchedulerAction));
    }

    protected abstract void onSchedulerFired();

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            // Forwards the lifecycle to the map view only when a subclass has set one.
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so no further broadcast is posted once the activity is gone;
        // unregistering mReceiver is left to the subclass.
        stopScheduler();
        if (mLocClient != null) {
            mLocClient.stop();
        }
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        super.onDestroy();
    }
}
