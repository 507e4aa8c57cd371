// Stand-in for the Baidu location SDK's LocationClient (the SDK is served by no registry; the
// device is not rebuilt). While started it delivers a fix on the main thread at start and then
// every scan span. The fix comes from the system property icity.location = "lat,lng[,city]"
// (read at each fix), by default 28.6559,121.4206,台州市; a value that does not parse gives a
// failed fix. Notify listeners hear of each fix within their radius.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String LOCATION_PROPERTY = "icity.location";
    private static final String DEFAULT_LOCATION = "28.6559,121.4206,台州市";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final List<BDNotifyListener> notifyListeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver(currentFix());
            if (started && option.scanSpan >= 1000) {
                handler.removeCallbacks(this);
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    /**
     * The context is ignored here, while the real client needs it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void registerNotify(BDNotifyListener listener) {
        notifyListeners.add(listener);
    }

    public void removeNotifyEvent(BDNotifyListener listener) {
        notifyListeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(fixTask);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(fixTask);
    }

    static BDLocation currentFix() {
        String value = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION);
        String[] parts = value.split(",");
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            String city = parts.length > 2 ? parts[2].trim() : null;
            return new BDLocation(lat, lng, city, "GPS location successful");
        } catch (RuntimeException e) {
            return new BDLocation(Double.MIN_VALUE, Double.MIN_VALUE, null, "location failed: " + LOCATION_PROPERTY + "=" + value);
        }
    }

    private void deliver(BDLocation fix) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(fix);
        }
        if (fix.getLatitude() == Double.MIN_VALUE) {
            return;
        }
        for (BDNotifyListener listener : new ArrayList<>(notifyListeners)) {
            float[] distance = new float[1];
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(),
                    listener.latitude, listener.longitude, distance);
            if (listener.radius >= 0 && distance[0] <= listener.radius) {
                listener.onNotify(fix, distance[0]);
            }
        }
    }
}
