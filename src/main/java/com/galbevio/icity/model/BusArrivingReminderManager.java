/*
 * Keeps one bus-arrival reminder at a time. When a station is chosen, it starts a Baidu location
 * client with a proximity notifier around that station. When the device comes within range, it
 * shows a system notification and a dialog, clears the reminder and broadcasts a UI refresh. Two
 * maps record the watched station and the line key that points to it, and isUnderReminding reads
 * the first of them. Callers reach the shared instance through getInstance.
 */
package com.galbevio.icity.model;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDNotifyListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.entity.BusLineInfo;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.BusArrivingReminderDialog;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.util.Toaster;

import java.util.HashMap;

import javax.inject.Inject;

import timber.log.Timber;

public class BusArrivingReminderManager {

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static BusArrivingReminderManager instance;
    /**
     * The client and listener are replaced on each new reminder, and stopWatching uses both of
     * them to detach the current watch.
     */
    LocationClient mLocClient;
    NotifyListener mNotifyer;
    Context context = BootstrapApplication.getInstance();
    /**
     * Keyed by station stop id; only true values are stored, so a missing key means the station is
     * not being watched.
     */
    private HashMap<Long, Boolean> stationReminderHashMap = new HashMap<>();
    /**
     * Maps a line's unique key to the stop id watched for it.
     */
    private HashMap<String, Long> lineStationHashMap = new HashMap<>();
    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;
    /**
     * Radius of the region around the station, passed to SetNotifyLocation together with the
     * station coordinates.
     */
    final Float NOTIFY_REGION = 500.0f;
    protected static final String BUS_ARRIVING_REMINDER_ACTION = "com.galbevio.icity.taizhou" +
            ".bus_arriving_reminder_action";

    @Inject
    protected BootstrapService bootstrapService;

    /**
     * The context field is taken from the application instance at construction, so the application
     * must exist before the first getInstance call; injection then fills bootstrapService.
     */
    public BusArrivingReminderManager() {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        BootstrapApplication.component().inject(this);
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized BusArrivingReminderManager getInstance() {
        if (instance == null) {
            instance = new BusArrivingReminderManager();
        }
        return instance;
    }

    public void addBusArrivingReminder(ConnectingLine lineOfStation, BusLineInfo.Station station,
                                       BootstrapActivity activity) {
        Long stationId = station.stop_id;
        // Only one station is watched at a time, so earlier reminders are removed first.
        removeAllReminders();
        stationReminderHashMap.put(stationId, true);
        lineStationHashMap.put(lineOfStation.getUniqueKey(), stationId);
        String popMsg = BootstrapApplication.getInstance().getString(R.string
                .bus_arriving_notification);
        // The string resource is a format pattern that receives the station name.
        popMsg = String.format(popMsg, station.stop_name);
        if (mLocClient != null && mLocClient.isStarted())
            mLocClient.stop();

        //set the GPS radius to target
        mNotifyer = new NotifyListener();
        // Only one station is watched at a time: the previous client is stopped above and this
        // listener replaces the old one.
        mNotifyer.setData(activity, lineOfStation, station,popMsg);

        Timber.e("SetNotifyLocation: lat@" + station.getLatitude() + " lng@" + station.getLongitude());
        mNotifyer.SetNotifyLocation(station.getLatitude(), station.getLongitude(), NOTIFY_REGION,
                "bd09ll");// 设置位置提醒
        // A fresh client is built for each reminder, and the listener is registered before start
        // so no early notify is missed.
        mLocClient = new LocationClient(BootstrapApplication.getInstance());

        //set the callback
        mLocClient.registerNotify(mNotifyer);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");
        // Requests a location fix every 5000 milliseconds while the watch runs.
        option.setScanSpan(5000);
        mLocClient.setLocOption(option);

        //start
        mLocClient.start();
    }

    /**
     * Builds a notification whose tap opens HomePageActivity with a synthetic back stack.
     */
    private void showNotificationImmediately(String message, BootstrapActivity ctx) {
        String bus_arriving_reminder = BootstrapApplication.getInstance().getString(R.string
                .bus_arriving_reminder);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.icon_app)
                        .setContentTitle(bus_arriving_reminder)
                        .setContentText(message);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(ctx, HomePageActivity.class);

        // The stack builder object will contain an artificial back stack for the
        // started Activity.
        // This ensures that navigating backward from the Activity leads out of
        // your application to the Home screen.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
        stackBuilder.addNextIntent(resultIntent);
        // With request code 0 and FLAG_UPDATE_CURRENT, a matching pending intent is reused and its
        // extras are updated rather than duplicated.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager =
                (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        // mId allows you to update the notification later on.
        int mId = message.hashCode();

        Notification notification = mBuilder.build();
        // Applies the system default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;

        mNotificationManager.notify(mId, notification);
    }


    private void showBusArrivingReminder(String message, BootstrapActivity context) {
        // With no activity, neither the notification nor the dialog is shown; a finished activity
        // gets the notification alone, since its window is gone.
        if (context != null) {
            showNotificationImmediately(message, context);
            BusArrivingReminderDialog dialog = new BusArrivingReminderDialog(context, message);
            if (!context.isFinishing()) {
                dialog.show();
            }
        }
    }

    /**
     * Only the station id is looked up, so a station watched for any line reports true here.
     */
    public boolean isUnderReminding(ConnectingLine lineOfStation, BusLineInfo.Station station) {
        Boolean isRemind = stationReminderHashMap.get(station.stop_id);
        if (isRemind == null) {
            isRemind = false;
        }
        return isRemind;
    }

    /**
     * Stops the location watch before clearing both maps, so no later notify refers to a cleared
     * reminder.
     */
    public void removeAllReminders() {
        stopWatching();
        lineStationHashMap.clear();
        stationReminderHashMap.clear();
    }

    public void removeReminder(ConnectingLine lineOfStation, BusLineInfo.Station station) {
        // Removes the station entry whatever line set it, and stops watching: only one station is
        // watched at a time.
        stopWatching();
        stationReminderHashMap.remove(station.stop_id);
        lineStationHashMap.remove(lineOfStation.getUniqueKey());
    }

    /**
     * The fields are left set, so a later stopWatching or add call sees the old client again.
     */
    private void stopWatching() {
        if (mLocClient != null) {
            mLocClient.stop();
            mLocClient.removeNotifyEvent(mNotifyer);
        }
    }

    /**
     * Clears only the station map: the line map and the running location client are untouched, so
     * isUnderReminding turns false while watching continues.
     */
    public void clearAllNotification() {
        stationReminderHashMap.clear();
    }

    /**
     * An inner class, so onNotify can reach the outer mLocClient and mNotifyer and call
     * removeReminder.
     */
    public class NotifyListener extends BDNotifyListener {
        private BootstrapActivity activity;
        private ConnectingLine lineOfStation;
        private BusLineInfo.Station station;
        private String popMsg;

        @Override
        public void onNotify(BDLocation mlocation, float distance) {
            // A null location or a negative distance is logged and ignored, and the watch keeps
            // running.
            if (mlocation == null || distance < 0) {
                Timber.e("invalid data in bd onNotify()");
                return;
            }
            Toaster.showShort(activity, distance + " mi@lat " + mlocation.getLatitude() + "@lng " + mlocation.getLongitude());
            Timber.e(distance + " mi@lat " + mlocation.getLatitude() + "@lng " + mlocation.getLongitude());
            // Stops the client on the first valid notify, so the reminder fires once.
            if(mLocClient != null) {
                mLocClient.stop();
                mLocClient.removeNotifyEvent(mNotifyer);
            }
            // Without a message or activity the watch is still stopped, but the map entries stay,
            // so the station keeps reporting as reminded.
            if (popMsg == null || activity == null) {
                return;
            }
            showBusArrivingReminder(popMsg, activity);
            // removeReminder also calls stopWatching, repeating the stop done above.
            removeReminder(lineOfStation, station);

            // Tells listening screens to redraw station state now that the reminder has ended.
            Intent broadcastIntent = new Intent("com.galbevio.icity.taizhouREFRESH_STATION_UI_ACTION");
            BootstrapApplication.getInstance().sendBroadcast(broadcastIntent);
        }

        /**
         * Must be called before the listener is registered, since onNotify reads these fields.
         */
        public void setData(BootstrapActivity activity, ConnectingLine lineOfStation, BusLineInfo.Station station, String popMsg) {
            this.activity = activity;
            this.station = station;
            this.popMsg = popMsg;
            this.lineOfStation = lineOfStation;
        }
    }
}
