/*
 * Keeps one app-wide set of bus arrival reminders and shows a notification and dialog when a
 * tracked bus is about the chosen number of minutes away. A reminder comes from a dialog choice
 * and is stored under both its bus plate and its line key. It also gets an AlarmManager broadcast
 * that carries only the plate. Each alarm reads the reminder again from the plate map. Within a
 * second of its remind time it shows it; within a minute it re-arms for the exact time; otherwise
 * it refetches the line's real-time buses, pulls the remind time earlier if the bus is closer, and
 * re-arms at the midpoint. All times are SystemClock.elapsedRealtime milliseconds, and taking a
 * reminder out of the maps is what stops its pending alarms from acting.
 */
package com.galbevio.icity.model;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.R;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.GalbevioEncrypt;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.BusLineResponse;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.ui.BootstrapActivity;
import com.galbevio.icity.ui.BusComingReminderCreateDialog;
import com.galbevio.icity.ui.BusComingReminderEditDialog;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.LineListAdapter;
import com.galbevio.icity.ui.view.BusComingReminderDialog;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.TimeUtil;
import com.galbevio.icity.util.Toaster;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioCallBack;
import com.galbevio.icity.util.GalbevioUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Obtain it through getInstance: the constructor registers a fresh AlarmReceiver and injects
 * services each time it runs, so every extra instance adds another receiver for the same alarms.
 */
public class BusComingReminderManager {

    /**
     * Intent extra key under which an alarm carries the plate of its bus; the receiver uses it to
     * find the reminder in comingBusHashMap.
     */
    private static final String REAL_TIME_BUS_PLATE_TAG = "plate";
    /**
     * Action of every reminder alarm; the receiver registered in the constructor listens for
     * exactly this action.
     */
    protected static final String BUS_COMING_REMINDER_FIRED_ACTION = "com.galbevio.icity.taizhou.bus_coming_reminder_fired_action";
    /**
     * Lazily created by getInstance.
     */
    private static BusComingReminderManager instance;
    /**
     * Filled by the component injection in the constructor; the background fetch uses it to load
     * line info and real-time buses.
     */
    @Inject protected BootstrapService bootstrapService;
    /**
     * The application context, so the alarm receiver and system services are not tied to any
     * activity.
     */
    Context context = BootstrapApplication.getInstance();

    BusComingReminderCreateDialog comingReminderCreateDialog;
    BusComingReminderEditDialog comingReminderEditDialog;



    /**
     * Holds the PendingIntent of the latest registerBusComing call only; each call overwrites it.
     */
    private PendingIntent alarmIntent;

    /**
     * reminders keyed by the unique key of their line
     */
    private HashMap<String, RemindAbleRealTimeCar> lineBusHashMap = new HashMap<>();

    /**
     * reminders keyed by the plate of their bus
     */
    private HashMap<String, RemindAbleRealTimeCar> comingBusHashMap = new HashMap<>();


    private AlarmManager alarmMgr;

    public BusComingReminderManager() {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Registered dynamically on the application context, so alarms are handled only while this
        // process is running.
        context.registerReceiver(new AlarmReceiver(), new IntentFilter(
                BUS_COMING_REMINDER_FIRED_ACTION));
        BootstrapApplication.component().inject(this);
    }

    /**
     * Synchronized so two threads asking at once still create a single instance and a single
     * receiver.
     */
    public static synchronized BusComingReminderManager getInstance() {
        if (null == instance) {
            instance = new BusComingReminderManager();
        }
        return instance;
    }

    /**
     * Stores the same reminder under the line key and the plate. Each map holds one reminder per
     * key, so a later reminder with the same line or plate replaces the earlier one in that map.
     */
    public void addBusComingReminder(RealTimeBus realTimeBus,
                                     RemindAbleRealTimeCar remindAbleRealTimeCar) {
        lineBusHashMap.put(realTimeBus.getLine().getUniqueKey(), remindAbleRealTimeCar);
        comingBusHashMap.put(realTimeBus.getPlate(), remindAbleRealTimeCar);
    }

    /**
     * Builds a broadcast carrying only the plate. A random request code per call keeps each
     * PendingIntent separate, so a new alarm does not replace one already pending; the receiver
     * resolves the plate to whatever reminder the map holds when it fires.
     */
    private PendingIntent buildAlarmIntent(RealTimeBus realTimeBus) {
        Intent intent = new Intent(BUS_COMING_REMINDER_FIRED_ACTION);
        intent.putExtra(REAL_TIME_BUS_PLATE_TAG, realTimeBus.getPlate());
        return PendingIntent.getBroadcast(context, UUID.randomUUID().hashCode(), intent, 0);
    }

    private void scheduleAlarm(long notifyTime, PendingIntent alarmIntent) {
        // ELAPSED_REALTIME_WAKEUP counts time since boot, sleep included, and wakes the device,
        // matching the SystemClock.elapsedRealtime values used throughout this class.
        alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, notifyTime, alarmIntent);

    }


    /**
     * True while any reminder is stored for the line's unique key, whichever bus it tracks.
     */
    public boolean isUnderRemind(ConnectingLine line) {
        return lineBusHashMap.containsKey(line.getUniqueKey());
    }

    /**
     * Drops the reminder from both maps. Alarms already scheduled for it stay with AlarmManager
     * but find no entry for their plate when they fire, so they do nothing.
     */
    public void removeReminder(RemindAbleRealTimeCar remindAbleRealTimeCar) {
        if (remindAbleRealTimeCar == null) {
            return;
        }
        RealTimeBus realTimeBus = remindAbleRealTimeCar.getRealTimeBus();
        if (realTimeBus != null) {
            comingBusHashMap.remove(realTimeBus.getPlate());
            lineBusHashMap.remove(realTimeBus.getLine().getUniqueKey());
        }
    }

    /**
     * Returns the reminder stored for a plate, or null when there is none.
     */
    public RemindAbleRealTimeCar getRemindcar(String plate) {
        return comingBusHashMap.get(plate);
    }

    /**
     * Returns the estimated arrival in whole minutes, or null when the car is null or its time
     * text can't be read. A numeric time is taken as seconds and rounded up: 125 becomes (125 +
     * 59) / 60 = 3. Text made of 15 followed by 分钟以上 yields the leading number, 15, as is.
     */
    public Integer getTimeInMinute(RealTimeBus tmpCar) {
        Integer busComingInMinute = null;
        if (tmpCar != null) {
            String time = tmpCar.getTime();
            if (ValidationUtils.isInteger(time)) {
                busComingInMinute = (Integer.valueOf(time) + 60 - 1) /60;

            } else {
                if (time.contains("分钟以上")) {
                    time = time.substring(0, time.indexOf("分钟以上"));
                    if (ValidationUtils.isInteger(time)) {
                        busComingInMinute = Integer.valueOf(time);
                    }
                }
            }
        }
        return busComingInMinute;
    }

    /** Seconds as given, or the whole minutes of the minutes form in seconds; null for other text. */
    private Integer getTimeInSecond(RealTimeBus tmpCar) {
        if (ValidationUtils.isInteger(tmpCar.getTime())) {
            return Integer.valueOf(tmpCar.getTime());
        }
        Integer busComingInMinute = getTimeInMinute(tmpCar);
        return busComingInMinute == null ? null : busComingInMinute * 60;
    }

    /**
     * Posts a system notification for the message; tapping it opens HomePageActivity through a
     * back stack built by TaskStackBuilder.
     */
    private void showNotificationImmediately(String message,
                                             BootstrapActivity ctx) {
        final String bus_coming_reminder = BootstrapApplication.getInstance().getString(R.string.bus_coming_reminder);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctx)
                        .setSmallIcon(R.drawable.icon_app)
                        .setContentTitle(bus_coming_reminder)
                        .setContentText(message);


        Intent resultIntent = new Intent(ctx, HomePageActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, refreshed on each call.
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
        // DEFAULT_ALL adds the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        mNotificationManager.notify(mId, notification);
    }

    private void showBusIsComingReminder(String message , RemindAbleRealTimeCar remindAbleRealTimeCar) {
        BootstrapActivity context = remindAbleRealTimeCar.getContext();
        // With no activity attached, nothing is shown and the reminder stays in both maps. A
        // finished activity gets the notification alone, since its window is gone.
        if (context != null) {
            showNotificationImmediately(message, context);
            BusComingReminderDialog dialog = new BusComingReminderDialog(context, message);
            if (!context.isFinishing()) {
                dialog.show();
            }
            // Removed after showing, so any other alarm still pending for this plate finds no
            // reminder and stays silent.
            removeReminder(remindAbleRealTimeCar);
            // The refresh broadcast carries the line when known, so the list can redraw that
            // line's reminder state; without a line it is sent bare.
            if (remindAbleRealTimeCar.realTimeBus.getLine() != null) {
                sendUpdateUIBroadCast(remindAbleRealTimeCar.realTimeBus.getLine());
            } else {
                sendUpdateUIBroadCast(null);
            }
        }
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app process get it; the
     * line extra is added only for a non-null line.
     */
    private void sendUpdateUIBroadCast(@Nullable ConnectingLine line) {
        Intent broadcastIntent = new Intent("com.galbevio.icity.taizhouREFRESH_LINE_LIST_UI_ACTION");
        if (line != null) {
            broadcastIntent.putExtra("com.galbevio.icity.taizhouREFRESH_LINE_LIST_UI_ACTION_LINE_TAG", line);
        }
        LocalBroadcastManager.getInstance(BootstrapApplication.getInstance()).sendBroadcast(broadcastIntent);

    }

    /**
     * Refetches the line's real-time buses in the background and returns a message only when the
     * reminder is due. A null reminder, a missing bus or an empty plate returns at once, and so
     * does a line without real-time info, which leaves the reminder with no new alarm from this
     * path.
     */
    private void fetchLineRealTimeDate(RemindAbleRealTimeCar remindAbleRealTimeCar) {

        if (remindAbleRealTimeCar == null) {
            return;
        }

        final RealTimeBus realTimeBus = remindAbleRealTimeCar.getRealTimeBus();
        if (realTimeBus == null || GalbevioUtils.isEmpty(realTimeBus.getPlate())) {
            return;
        }
        final ConnectingLine line = realTimeBus.getLine();
        if (line != null && CarManager.getInstance().hasRealTimeInfo(line)) {
            SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                @Override
                public String call() throws Exception {
                    Timber.i("[ninja track]:fetchLineRealTimeDate " + line.toString() + line.getDirection());
                    // For Taizhou the line's route info is loaded first when the line has none
                    // yet; a response with an error text leaves the line unchanged.
                    if (GalbevioSettings.isTaizhou()) {
                        if (line.getBusLineInfo() == null) {
                            final int cityId = GalbevioSettings.getCurrentCityId();
                            String identification = GalbevioEncrypt.getInstance().encrypt(GalbevioEncrypt.EncryptOrder.Sequence, GalbevioUtils.getDeviceToken(),
                                    GalbevioEncrypt.Numberflag.NoPhone, GalbevioEncrypt.PhoneStatus.Running, "00000000000");
                            BusLineResponse mBusLineResponse = bootstrapService.getBusLine(cityId, line.getId(), identification);
                            if (mBusLineResponse != null && TextUtils.isEmpty(mBusLineResponse.getError())) {
                                line.setBusLineInfo(mBusLineResponse.toBusLineInfo(line.getDirection()));
                            }
                        }
                    }
                    CarManager.requestCarRealTimeInfo(line, bootstrapService);
                    // After the request the line's real-time bus list is read; the cache is
                    // updated only when that list is non-null.
                    List<RealTimeBus> realTimeBuses = line.getRealTimeBuses();
                    if (realTimeBuses != null) {
                        CarManager.getInstance().cacheRealTimeBuses(line);
                        RealTimeBus target = null;
                        // The loop does not break, so if several cars share the plate the last one
                        // wins.
                        for (RealTimeBus car : realTimeBuses) {
                            String plate = car.getPlate();
                            if (realTimeBus.getPlate().equals(plate)) {
                                target = car;
                            }
                        }
                        if (target != null) {
                            // The reminder is read again from the plate map rather than captured,
                            // so an edit registered meanwhile is used and a removed reminder is
                            // skipped.
                            RemindAbleRealTimeCar remindAbleRealTimeCar = comingBusHashMap.get(target.getPlate());
                            if (remindAbleRealTimeCar != null) {
                                long now = SystemClock.elapsedRealtime();
                                // A bus now due sooner than first estimated brings the reminder
                                // forward by its fetched time.
                                Integer targetSeconds = getTimeInSecond(target);
                                if (targetSeconds != null) {
                                    // Example: 420 seconds to arrival and a 3-minute lead give now
                                    // + (420 - 180) * 1000 = now + 240000; Math.min keeps the
                                    // earlier of this and the stored time, so the remind time
                                    // never moves later here.
                                    long targetRemindTime = now + (targetSeconds - remindAbleRealTimeCar.getUserChosenTime() * 60) * 1000L;
                                    remindAbleRealTimeCar.setRemindTimeInMilliseconds(
                                            Math.min(targetRemindTime, remindAbleRealTimeCar.getRemindTimeInMilliseconds()));
                                }
                                long remindTime = remindAbleRealTimeCar.getRemindTimeInMilliseconds();
                                // Within one second of the remind time counts as due, the same
                                // margin the receiver uses.
                                if (now + 1000 >= remindTime) {
                                    String popMessageFormatted = BootstrapApplication.getInstance().getResources().getString(R.string.bus_coming_notification);

                                    RealTimeBus realTimeBus = remindAbleRealTimeCar.getRealTimeBus();
                                    ConnectingLine line = realTimeBus.getLine();
                                    // Message arguments are line name, terminal, chosen lead
                                    // minutes and station name, in that order.
                                    return String.format(popMessageFormatted,line.getName(), line.getTerminal(), remindAbleRealTimeCar.getUserChosenTime(), line.getStation().getName());
                                } else {
                                    // Not yet due: the next alarm goes to the midpoint of now and
                                    // the remind time, e.g. now 100000 and remind 400000 give
                                    // 250000, so checks come closer together as the remind time
                                    // nears.
                                    scheduleAlarm((now+remindTime)/2, buildAlarmIntent(remindAbleRealTimeCar.getRealTimeBus()));
                                }

                            }
                        }
                    }

                    return null;
                }

                @Override
                public void onSuccess(String message) {
                    // A message means the bus is due and the reminder is shown; otherwise only the
                    // line's list is refreshed with the newly fetched buses.
                    if (message != null) {
                        showBusIsComingReminder(message, remindAbleRealTimeCar);
                    } else {
                        if (remindAbleRealTimeCar.realTimeBus.getLine() != null) {
                            sendUpdateUIBroadCast(remindAbleRealTimeCar.realTimeBus.getLine());
                        }
                    }
                }
            };
        task.execute();
        }
    }

    /**
     * True when the target is at most 60 seconds away.
     */
    private boolean nearTargetTime(long now, long targetTime) {
        return now + 60 * 1000 >= targetTime;
    }



    /**
     * One reminder: the bus to watch, when to fire, the chosen lead and which activity shows the
     * result.
     */
    public static class RemindAbleRealTimeCar {
        private RealTimeBus realTimeBus;
        /**
         * Remind moment as a SystemClock.elapsedRealtime value in milliseconds.
         */
        private long remindTimeInMilliseconds;
        /**
         * Lead time in minutes the user picked; the bus should be about this far away when the
         * reminder fires.
         */
        private int userChosenTime;
        /**
         * Largest lead offered when the reminder was created, the estimated minutes minus 2.
         */
        private final int userMaxTime;
        /**
         * Activity used for the dialog and notification; when null the reminder is not shown.
         */
        private BootstrapActivity context;

        /**
         * remindTime is the chosen lead in minutes, not a timestamp; remindTimeInMillisecon is the
         * elapsedRealtime moment.
         */
        public RemindAbleRealTimeCar(RealTimeBus realTimeBus, long remindTimeInMillisecon, int remindTime, int userMaxTime, BootstrapActivity context) {
            this.realTimeBus = realTimeBus;
            remindTimeInMilliseconds = remindTimeInMillisecon;
            userChosenTime = remindTime;
            this.userMaxTime = userMaxTime;
            this.context = context;
        }

        public RealTimeBus getRealTimeBus() {
            return realTimeBus;
        }

        public void setRealTimeBus(RealTimeBus realTimeBus) {
            this.realTimeBus = realTimeBus;
        }

        public long getRemindTimeInMilliseconds() {
            return remindTimeInMilliseconds;
        }

        public void setRemindTimeInMilliseconds(long remindTimeInMilliseconds) {
            this.remindTimeInMilliseconds = remindTimeInMilliseconds;
        }

        public int getUserChosenTime() {
            return userChosenTime;
        }

        public void setUserChosenTime(int userChosenTime) {
            this.userChosenTime = userChosenTime;
        }

        public int getUserMaxTime() {
            return userMaxTime;
        }

        public BootstrapActivity getContext() {
            return context;
        }

        public void setContext(BootstrapActivity context) {
            this.context = context;
        }
    }

    /**
     * Empties both maps only; pending alarms remain scheduled but do nothing, since their plates
     * are no longer found.
     */
    public void clearAllNotification() {
        lineBusHashMap.clear();
        comingBusHashMap.clear();
    }

    /**
     * Handles every reminder alarm. Alarms without a plate extra, or whose plate has no reminder,
     * are ignored.
     */
    private class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final long now = SystemClock.elapsedRealtime();
            Timber.e("onReceive schedule at " + now);
            if (intent.hasExtra(REAL_TIME_BUS_PLATE_TAG)) {
                String plate = intent.getStringExtra(REAL_TIME_BUS_PLATE_TAG);
                String debugmsg = "onReceive(): plate is " + plate;
                Timber.d(debugmsg);
                RemindAbleRealTimeCar remindAbleRealTimeCar = comingBusHashMap.get(plate);
                if (remindAbleRealTimeCar != null) {
                    long remindTimeInMilliseconds = remindAbleRealTimeCar.getRemindTimeInMilliseconds();
                    debugmsg += ";after " + (remindTimeInMilliseconds - now) / 1000 + " seconds will alarm";
                    Timber.d(debugmsg);
                    // Due within one second: build the message and show it.
                    if (now + 1000 >= remindTimeInMilliseconds) {
                        String popMessageFormatted = BootstrapApplication.getInstance().getResources().getString(R.string.bus_coming_notification);

                        RealTimeBus realTimeBus = remindAbleRealTimeCar.getRealTimeBus();
                        ConnectingLine line = realTimeBus.getLine();
                        String popMessage = String.format(popMessageFormatted, line.getName(), line.getTerminal(), remindAbleRealTimeCar.getUserChosenTime(), line.getStation().getName());
                        showBusIsComingReminder(popMessage, remindAbleRealTimeCar);
                    } else {
                        // If the target is over a minute away, real-time data is fetched first, so
                        // a bus due sooner is seen before the alarm is set again.
                        if (nearTargetTime(now, remindTimeInMilliseconds)) {
                            // Under a minute left: re-arm at the exact remind time instead of
                            // splitting the gap again.
                            scheduleAlarm(remindTimeInMilliseconds, buildAlarmIntent(remindAbleRealTimeCar.getRealTimeBus()));
                        } else {
                            fetchLineRealTimeDate(remindAbleRealTimeCar);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the reminder and arms its first alarm; a bus with no plate is logged and skipped,
     * since alarms find reminders by plate.
     */
    public void registerBusComing(RealTimeBus realTimeBus, RemindAbleRealTimeCar remindAbleRealTimeCar) {
        if (GalbevioUtils.isEmpty(realTimeBus.getPlate())) {
            Timber.e("invalid realtime bus, has no plate");
            return;
        }
        alarmIntent = buildAlarmIntent(realTimeBus);
        long now = SystemClock.elapsedRealtime();
        Timber.d("start schedule at " + now + "@" + TimeUtil.displayElapsedRealtime(now) + realTimeBus.getPlate());
        // Stored before scheduling, so the reminder is in the maps whenever the alarm fires.
        addBusComingReminder(realTimeBus, remindAbleRealTimeCar);
        // Under 10 seconds away the alarm goes straight to the remind time. Otherwise it goes to
        // the midpoint: now 0 and remind 300000 give 150000, where the receiver then refetches or
        // re-arms.
        if (remindAbleRealTimeCar.getRemindTimeInMilliseconds() - now < 10 * 1000) {
            scheduleAlarm(remindAbleRealTimeCar.getRemindTimeInMilliseconds(), alarmIntent);
        } else {
            long notifyTime = (remindAbleRealTimeCar.getRemindTimeInMilliseconds()+now)/2;
            scheduleAlarm(notifyTime, alarmIntent);
        }
    }

    /**
     * Offers lead times for a bus and registers a reminder with the one confirmed; a bus whose
     * time can't be read in minutes opens no dialog.
     */
    public void showComingReminderCreateDialog(final RealTimeBus realTimeBus, final LineListAdapter.ViewHolder holder, final BootstrapActivity bootstrapActivity) {
        final Integer time = getTimeInMinute(realTimeBus);
        if (time == null) {
            Timber.e("showComingReminderCreateDialog with invalid time " + time);
            return;
        }
        // Leads run from 2 to the smaller of 20 and minutes minus 2: 8 minutes give 2 to 6, 25
        // minutes give 2 to 20.
        final int custmizeMaxTime = time - 2;
        List<Integer> spnData = new ArrayList<Integer>();
        for (int i = 2; i <= 20 && i <= custmizeMaxTime; i++) {
            spnData.add(i);
        }
        // At exactly 3 minutes the range is empty, so 2 is offered alone; at 2 minutes or less the
        // list stays empty and the dialog opens with no choices.
        if (spnData.isEmpty() && time == 3) {
            spnData.add(time - 1);
        }
        if (spnData.isEmpty() && GalbevioSettings.isDebug()) {
            Toaster.showShort(bootstrapActivity, "error date with " + realTimeBus.getPlate() + " is " + realTimeBus.getTime() + ", can not set reminder");
        }
        GalbevioCallBack confirmCB = new GalbevioCallBack() {
            @Override
            public Boolean callBack(Object args) {
                if (args instanceof Integer) {
                    final int preRemindInMinute = (Integer) args;
                    long now = SystemClock.elapsedRealtime();
                    Timber.d("start schedule at " + now + "@" + TimeUtil.displayElapsedRealtime(now));
                    // TODO(now we using minute info, maybe a more fine grain time info can provide)
                    long remindTimeInMillisecond = now + (getTimeInSecond(realTimeBus) - preRemindInMinute * 60)*1000;
                    Timber.d("preRemindInMinute " + preRemindInMinute);
                    Timber.d("start remind schedule at " + remindTimeInMillisecond + "@" + TimeUtil.displayElapsedRealtime(remindTimeInMillisecond));
                    RemindAbleRealTimeCar remindAbleRealTimeCar = new RemindAbleRealTimeCar(realTimeBus, remindTimeInMillisecond, preRemindInMinute, custmizeMaxTime, bootstrapActivity);
                    registerBusComing(realTimeBus, remindAbleRealTimeCar);
                    // Refreshes the row's pager so it shows the new reminder.
                    holder.vpAdapter.notifyDataSetChanged();
                }

                return true;
            }

        };
        comingReminderCreateDialog = new BusComingReminderCreateDialog(bootstrapActivity,confirmCB, spnData);
        comingReminderCreateDialog.show();
    }

    /**
     * Edits the reminder held for the bus's plate, or falls back to the create dialog when there
     * is none.
     */
    public void editExistComingReminder(final RealTimeBus realTimeBus, final LineListAdapter.ViewHolder holder, final BootstrapActivity bootstrapActivity) {
        RemindAbleRealTimeCar remindcar = getRemindcar(realTimeBus.getPlate());
        if (remindcar == null) {
            showComingReminderCreateDialog(realTimeBus, holder, bootstrapActivity);
            return;
        }
        // The lead before editing, kept so the confirm callback can shift the remind time by the
        // difference.
        final int oldChosenTime = remindcar.getUserChosenTime();
        final BusComingReminderManager manager = this;
        GalbevioCallBack confirmCB = new GalbevioCallBack() {
            @Override
            public Boolean callBack(Object args) {

                if (args instanceof RemindAbleRealTimeCar) {
                    Timber.e("edit callBack args " + args);

                    RemindAbleRealTimeCar reminder = (RemindAbleRealTimeCar) args;
                    // The remind time moves by the change of minutes, so a longer lead fires
                    // earlier. Registering again adds a new alarm and leaves the old one set.
                    // Whichever fires checks the reminder currently in the map.
                    reminder.setRemindTimeInMilliseconds(reminder.getRemindTimeInMilliseconds() + (oldChosenTime - reminder.getUserChosenTime()) * 60 * 1000L);
                    // Example: a lead changed from 3 to 5 minutes moves the remind time 120000 ms
                    // earlier; registering then stores it again under its plate and line.
                    manager.registerBusComing(reminder.getRealTimeBus(), reminder);
                    holder.vpAdapter.notifyDataSetChanged();
                }

                return true;
            }

        };
        GalbevioCallBack cancelCB = new GalbevioCallBack() {
            @Override
            public Boolean callBack(Object args) {
                if (args instanceof RemindAbleRealTimeCar) {
                    RemindAbleRealTimeCar reminder = (RemindAbleRealTimeCar) args;
                    Timber.e("cancel callBack args " + args);
                    // Removes it from both maps; its pending alarms then find nothing and stay
                    // silent.
                    manager.removeReminder(reminder);
                    holder.vpAdapter.notifyDataSetChanged();
                }

                return true;
            }
        };
        // The dialog gets the stored reminder; both callbacks act on the RemindAbleRealTimeCar it
        // passes back.
        comingReminderEditDialog = new BusComingReminderEditDialog(bootstrapActivity, confirmCB, cancelCB, remindcar);
        comingReminderEditDialog.show();
    }
}
