/*
 * Base for map marker managers. A subclass supplies marker options, drawOverlays puts them on the
 * Baidu map, and the returned overlays are kept in mOverlayList so they can be removed, looked up
 * by index or fitted into view. mOverlayOptionList stages options between getOverlayOptions and
 * the add loop. clear removes every tracked overlay and hides any info window, and subclasses
 * share mPopupLayout and mPopupText for their popups.
 */
package com.galbevio.icity.maputil;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.galbevio.icity.ui.MapActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Methods required by Marker display in MapView
 */
public abstract class NinjaOverlayManager {

    protected int mLineLastSelection = -1;

    /**
     * Popup view for the info window, inflated lazily by subclasses and reused across clicks.
     */
    protected View mPopupLayout;
    TextView mPopupText;

    protected final MapView mMapView;
    protected final BaiduMap mBaiduMap;
    protected final MapActivity mHostActivity;

    protected ArrayList<OverlayOptions> mOverlayOptionList;
    /**
     * Overlays in the order they were added; getIndexOfMarker returns positions in this list.
     */
    public ArrayList<Overlay> mOverlayList; // for clear method.

    public NinjaOverlayManager(MapView mapView, MapActivity hostActivity) {

        this.mMapView = mapView;
        this.mBaiduMap = mMapView.getMap();
        this.mHostActivity = hostActivity;
        // The fields have no initialisers, so both lists are always created here.
        if (mOverlayOptionList == null){
            mOverlayOptionList = new ArrayList<>();
        }
        if (mOverlayList == null){
            mOverlayList = new ArrayList<>();
        }
    }

    public void zoomToSpan() {
        if (mOverlayList != null) {
            zoomToSpan(mOverlayList);
        }
    }

    /**
     * Fits the view to the positions of the Marker entries and skips other overlay kinds. Null or
     * empty input, or no map, leaves the view unchanged.
     */
    public void zoomToSpan(List<Overlay> overlays) {
        if (mBaiduMap == null || overlays == null) {
            return;
        }
        if (overlays == null || overlays.isEmpty()) {
            return;
        }
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker) {
                builder.include(((Marker) overlay).getPosition());
            }
        }
        mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
    }

    public abstract BitmapDescriptor buildBitmapDescriptor();

    public final OverlayOptions getOverlayOption(LatLng ll, BitmapDescriptor bitmapDescriptor) {
        return getOverlayOption(ll, bitmapDescriptor, null);
    }

    /**
     * Marker实例
     */
    public static final OverlayOptions getOverlayOption(LatLng ll,
                                                        BitmapDescriptor bitmapDescriptor,
                                                        @Nullable Bundle extraInfo) {
        // A null position yields null instead of options.
        if (ll == null) {
            return null;
        }
        // Markers sit at z-index 12 and are anchored at the icon's centre, so the icon's centre
        // lies on the point.
        final int marker_Zindex = 12;
        MarkerOptions markerOptions = new MarkerOptions().position(ll)
                .zIndex(marker_Zindex)
                .anchor(0.5f, 0.5f)
                .icon(bitmapDescriptor);

        // Extra info is attached only when given; subclasses use it to carry the object the marker
        // stands for.
        if (extraInfo != null) {
            markerOptions.extraInfo(extraInfo);
        }
        return markerOptions;
    }

    /**
     * Redraws from scratch: every old overlay is removed before the subclass's options are added,
     * and each returned Overlay is appended to mOverlayList in option order.
     */
    public void drawOverlays() {
        if (mBaiduMap == null) {
            return;
        }
        clearOverlays();

        List<OverlayOptions> overlayOptions = getOverlayOptions();
        if (overlayOptions != null) {
            mOverlayOptionList.addAll(getOverlayOptions());
        } // coz overlays required for specific type of map, will be implemented by subclass
        for (OverlayOptions option : mOverlayOptionList) {
            Overlay overlay = mBaiduMap.addOverlay(option);
            mOverlayList.add(overlay);
        }
    }

    /**
     * required by drawOverlays() coz there will always be sublists of overlays to display in a map
     */
    protected abstract List<OverlayOptions> getOverlayOptions();

    /**
     * Removes each overlay from the map before emptying the list, then drops the staged options.
     */
    public void clearOverlays() {
        if (mOverlayList != null) {
            for (Overlay over : mOverlayList) {
                over.remove();
            }
            mOverlayList.clear();
        }
        if (mOverlayOptionList != null) {
            mOverlayOptionList.clear();
        }
    }

    @Deprecated
    public void hidePopWindow() {
        if (mBaiduMap != null) {
            mBaiduMap.hideInfoWindow();
        }
    }

    /**
     * Found through indexOf, so the marker must be one this manager added; otherwise the result is
     * -1.
     */
    public int getIndexOfMarker(Marker marker) {
        if (mOverlayList == null) {
            return -1;
        }
        return mOverlayList.indexOf(marker);
    }

    /**
     * Subclass overrides either call this or repeat both steps.
     */
    public void clear() {
        clearOverlays();
        hidePopWindow();
    }
}
