// Stand-in for the Baidu map SDK's BaiduMap (the SDK is served by no registry): keeps the map
// status, the overlays, the info window and the listeners of one stand-in MapView. The visible
// bounds follow from centre, zoom and view size (256-pixel world at zoom 0, as web maps).
// Status changes call the status-change listener's start, change and finish on the main thread.
package com.baidu.mapapi.map;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;

    private final MapView view;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private LatLng target = new LatLng(28.6559, 121.4206);
    private float zoom = 12f;
    final List<Overlay> overlays = new ArrayList<>();
    InfoWindow infoWindow;

    OnMapTouchListener touchListener;
    private OnMapStatusChangeListener statusListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.map = this;
        overlays.add(overlay);
        redraw();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
        redraw();
    }

    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        if (window.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) window.view.getParent()).removeView(window.view);
        }
        infoWindow = window;
        view.addView(window.view);
    }

    public void hideInfoWindow() {
        if (infoWindow != null) {
            view.removeView(infoWindow.view);
            infoWindow = null;
        }
    }

    public MapStatus getMapStatus() {
        double lngSpan = view.widthOrDefault() * lngPerPixel() / 2;
        double latSpan = view.heightOrDefault() * latPerPixel() / 2;
        LatLngBounds bound = new LatLngBounds(new LatLng(target.latitude + latSpan, target.longitude + lngSpan),
                new LatLng(target.latitude - latSpan, target.longitude - lngSpan));
        return new MapStatus(target, zoom, bound);
    }

    public void setMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    /**
     * Applies the update at once, with no animation, unlike the real map, which animates to the
     * new status.
     */
    public void animateMapStatus(MapStatusUpdate update) {
        apply(update);
    }

    private void apply(MapStatusUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            if (b.northeast.latitude < b.southwest.latitude) {
                return;
            }
            target = b.getCenter();
            double lngSpan = b.northeast.longitude - b.southwest.longitude;
            double latSpan = (b.northeast.latitude - b.southwest.latitude) / Math.cos(Math.toRadians(target.latitude));
            double span = Math.max(lngSpan / view.widthOrDefault(), latSpan / view.heightOrDefault()) * 1.2;
            if (span > 0) {
                zoom = (float) (Math.log(360 / (256 * span)) / Math.log(2));
            }
        } else if (update.status != null) {
            if (update.status.target != null) {
                target = update.status.target;
            }
            if (!Float.isNaN(update.status.zoom)) {
                zoom = update.status.zoom;
            }
        }
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        redraw();
        mainHandler.post(() -> {
            view.requestLayout();
            fireStart();
            fireChange();
            fireFinish();
        });
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    // ---- used by the stand-in MapView ----

    double lngPerPixel() {
        return 360 / (256 * Math.pow(2, zoom));
    }

    double latPerPixel() {
        return lngPerPixel() * Math.cos(Math.toRadians(target.latitude));
    }

    PointF toScreen(LatLng point) {
        return new PointF((float) (view.widthOrDefault() / 2.0 + (point.longitude - target.longitude) / lngPerPixel()),
                (float) (view.heightOrDefault() / 2.0 - (point.latitude - target.latitude) / latPerPixel()));
    }

    LatLng fromScreen(float x, float y) {
        return new LatLng(target.latitude - (y - view.heightOrDefault() / 2.0) * latPerPixel(),
                target.longitude + (x - view.widthOrDefault() / 2.0) * lngPerPixel());
    }

    /** Moves the centre by a drag of (dx, dy) pixels of the content. */
    void panBy(float dx, float dy) {
        target = new LatLng(target.latitude + dy * latPerPixel(), target.longitude - dx * lngPerPixel());
        view.requestLayout();
        redraw();
        fireChange();
    }

    /** A tap goes to the nearest marker whose icon holds the point, else to the map-click listener. */
    void tap(float x, float y) {
        Marker nearest = null;
        double best = Double.MAX_VALUE;
        for (Overlay overlay : overlays) {
            if (!(overlay instanceof Marker)) {
                continue;
            }
            Marker marker = (Marker) overlay;
            RectF rect = view.iconRect(marker);
            if (rect != null && rect.contains(x, y)) {
                double d = Math.hypot(rect.centerX() - x, rect.centerY() - y);
                if (d < best) {
                    best = d;
                    nearest = marker;
                }
            }
        }
        if (nearest != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(nearest);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(fromScreen(x, y));
        }
    }

    void fireStart() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeStart(getMapStatus());
        }
    }

    void fireChange() {
        if (statusListener != null) {
            statusListener.onMapStatusChange(getMapStatus());
        }
    }

    void fireFinish() {
        if (statusListener != null) {
            statusListener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    void redraw() {
        view.postInvalidate();
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }
}
