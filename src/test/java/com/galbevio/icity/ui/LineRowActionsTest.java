/*
 * Robolectric tests of what a home line row does when it is touched: paging between directions,
 * the function drawer, the favourite mark, the taxi call, and the "bus is coming" reminder with
 * its minute ranges and alarm times. Before each test the reminder manager singleton is reset by
 * reflection, and alarms are set to fire by themselves when the clock reaches them. The location
 * fix is set through the "icity.location" property and restored after each test. The helpers find
 * rows by predicate, read the page a row's pager shows by its left edge, send taps, swipes and
 * drags as MotionEvents, and wait until no app thread is running. The reminder tests work out the
 * expected alarm and alert times from the first bus's seconds and SystemClock.elapsedRealtime().
 */
package com.galbevio.icity.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.galbevio.icity.AppHarness;
import com.galbevio.icity.R;
import com.galbevio.icity.core.SelectableList;
import com.galbevio.icity.entity.ConnectingLine;
import com.galbevio.icity.entity.ConnectingLineTaizhouTaxi;
import com.galbevio.icity.entity.RealTimeBus;
import com.galbevio.icity.model.BusComingReminderManager;
import com.galbevio.icity.model.CarManager;
import com.galbevio.icity.model.ICityConfigManager;
import com.galbevio.icity.ui.view.BusComingReminderDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The actions on a home line row, from the app's start: pages, drawer, favourite, taxi call and the "bus is coming"
 * reminder with its time rules. At the default fix (市政府) 101路 has a bus in under 2 minutes on both its pages; by
 * 开发大道 its first page (towards 开发大道) has its first bus 4 minutes away.
 */
@RunWith(RobolectricTestRunner.class)
public class LineRowActionsTest {
    /**
     * A fix in the "latitude,longitude,city" form that the location property takes.
     */
    private static final String AT_KAIFA_AVENUE = "28.6499,121.4152,台州市";
    private final String location = System.getProperty("icity.location");

    /**
     * As a new process: the reminder manager, made once per process on the Application of that time (where it
     * registers its alarm receiver), made anew on this test's Application; and alarms that go off when the clock
     * reaches them, as on a device.
     */
    @Before
    public void newProcess() throws Exception {
        // Clearing the private static field makes the next getInstance() build a new manager on
        // this test's Application.
        Field instance = BusComingReminderManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // With auto-scheduling, a scheduled alarm goes off as soon as the shadow clock passes its
        // trigger time, so running the looper is enough to reach a reminder.
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @After
    public void backToTheDefaultFix() {
        if (location == null) {
            System.clearProperty("icity.location");
        } else {
            System.setProperty("icity.location", location);
        }
    }

    @Test
    public void aSwipeShowsTheRowsOtherDirectionWithItsBuses() {
        HomePageActivity home = launchHomeAt(null);
        LineListAdapter.ViewHolder row = holder(home, "101路");
        // The buses come asynchronously, so the test polls until the first page shows a time in
        // minutes.
        AppHarness.runUntil("the buses towards 客运中心", () -> page(row).contains("2分钟"));
        assertTrue(page(row).toString(), page(row).containsAll(Arrays.asList("客运中心", "即将进站", "2分钟")));
        // On the first page the remind button is dimmed to 0.4; after the swipe it is at full
        // alpha.
        assertEquals(0.4f, row.routeRemindButton.getAlpha(), 0);

        swipe(row.vp);

        AppHarness.runUntil("the buses towards 开发大道", () -> page(row).contains("3分钟"));
        assertTrue(page(row).toString(), page(row).containsAll(Arrays.asList("开发大道", "即将进站", "3分钟")));
        assertEquals(1, row.data.getSelectPosition());
        assertEquals(1f, row.routeRemindButton.getAlpha(), 0);
        // The line shown after the swipe must count among the lines in scope.
        assertTrue(home.mAdapter.getLinesInScope().contains(row.data.get(1)));
    }

    @Test
    public void aTapOpensOneDrawerAtATimeAndMovingTheMapClosesIt() {
        HomePageActivity home = launchHomeAt(null);
        tap(holder(home, "101路").vp);
        assertEquals(View.VISIBLE, holder(home, "101路").funcDrawer.getVisibility());

        tap(holder(home, "102路").vp);
        assertEquals(View.VISIBLE, holder(home, "102路").funcDrawer.getVisibility());
        assertEquals(View.GONE, holder(home, "101路").funcDrawer.getVisibility());

        // Dragging the map must fold every drawer; settle() waits for the work this starts before
        // the visibility is read.
        drag(home.mMapView);
        settle();
        assertEquals(View.GONE, holder(home, "102路").funcDrawer.getVisibility());
        assertFalse(home.mAdapter.isAnyItemExpanded());
    }

    @Test
    public void theCollectButtonMarksTheLineAndASecondTapUnmarksIt() {
        HomePageActivity home = launchHomeAt(null);
        LineListAdapter.ViewHolder row = holder(home, "101路");
        // The favourites store keys each line by its unique key.
        String key = row.data.get(0).getUniqueKey();
        tap(row.vp);

        tap(row.routeCollectButton);
        assertEquals(View.VISIBLE, page(row, R.id.collect_icon).getVisibility());
        assertTrue(favourites().getBoolean(key, false));

        tap(row.routeCollectButton);
        assertEquals(View.GONE, page(row, R.id.collect_icon).getVisibility());
        // Reading with a default of true fails if the key was only removed, so unmarking must
        // store false.
        assertFalse(favourites().getBoolean(key, true));
    }

    @Test
    public void theTaxiRowsCallButtonAsksThenDialsTheTaxiNumber() {
        HomePageActivity home = launchHomeAt(null);
        // The taxi row is found by the type of its first item, because it has no line name to
        // search by.
        View taxi = row(home, line -> line instanceof ConnectingLineTaizhouTaxi);
        tap(taxi.findViewById(R.id.taxi_layout));
        TextView call = taxi.findViewById(R.id.call_text);
        assertEquals(View.VISIBLE, ((View) call.getParent()).getVisibility());
        assertEquals("呼叫", call.getText().toString());

        tap(call);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定拨打出租车叫车电话吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        Intent dial = AppHarness.nextStarted(home);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:0576-00000000", dial.getDataString());
    }

    @Test
    public void aReminderOfABusMoreThanTwoMinutesAwayAlertsWhenDue() {
        HomePageActivity home = launchHomeAt(AT_KAIFA_AVENUE);
        LineListAdapter.ViewHolder row = holder(home, "101路");
        int seconds = firstBusSeconds(row);
        tap(row.vp);
        tap(row.routeRemindButton);
        NumberPicker minutes = ShadowDialog.getLatestDialog().findViewById(R.id.minute_spn);
        // A bus about 4 minutes away leaves room for only 2 minutes of warning, so the picker
        // offers 2 to 2.
        assertEquals("2..2", minutes.getMinValue() + ".." + minutes.getMaxValue());

        long now = SystemClock.elapsedRealtime();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        // The alert is due when the bus is 2 minutes away. The first alarm is set midway between
        // now and then; for a bus 240 s away, remindAt is now + 120 000 ms and the alarm is at now
        // + 60 000 ms.
        long remindAt = now + (seconds - 2 * 60) * 1000L;
        assertTrue(alarms(home).toString(), alarms(home).contains((now + remindAt) / 2));
        AppHarness.run(300);
        assertEquals(View.VISIBLE, page(row, R.id.reminder_icon).getVisibility());

        // Until 2 s before the due time no dialog may show; from then on the test polls for it.
        AppHarness.run(remindAt - 2000 - SystemClock.elapsedRealtime());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog);
        AppHarness.runUntil("the bus is coming", () -> ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog);
        String message = "101路（开往开发大道）约2分钟后到达开发大道";
        assertEquals(message, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
        Notification notification = shadowOf((NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification repeats the dialog's message under the title 来车提醒.
        assertEquals("来车提醒: " + message, shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        AppHarness.run(300);
        assertEquals(View.GONE, page(row, R.id.reminder_icon).getVisibility());
    }

    @Test
    public void aCloseFirstBusOffersAReminderOfTheSecond() {
        // On the second page the first bus is too close for a reminder, so the button offers one
        // for the next bus.
        HomePageActivity home = launchHomeAt(null);
        LineListAdapter.ViewHolder row = holder(home, "101路");
        swipe(row.vp);
        AppHarness.runUntil("the buses towards 开发大道", () -> page(row).contains("3分钟"));
        tap(row.vp);
        tap(row.routeRemindButton);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("第一班车即将到站，是否为下一班车设置提醒？", shadowOf(offer).getMessage().toString());
        assertEquals("提醒下一班", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHarness.run(300);

        Dialog create = ShadowDialog.getLatestDialog();
        assertTrue(create instanceof BusComingReminderCreateDialog);
        NumberPicker minutes = create.findViewById(R.id.minute_spn);
        assertEquals("2..2", minutes.getMinValue() + ".." + minutes.getMaxValue());
    }

    @Test
    public void onALineUnderReminderTheRemindButtonEditsAndCancelRemovesTheReminder() {
        HomePageActivity home = launchHomeAt(AT_KAIFA_AVENUE);
        LineListAdapter.ViewHolder row = holder(home, "101路");
        // The due time is taken before the reminder is made, from the first bus's seconds less two
        // minutes.
        long remindAt = SystemClock.elapsedRealtime() + (firstBusSeconds(row) - 2 * 60) * 1000L;
        remindFirstBus(row);

        tap(row.routeRemindButton);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof BusComingReminderEditDialog);
        NumberPicker minutes = edit.findViewById(R.id.minute_spn);
        // On a line already under reminder, the picker runs from 1 to 2 and starts at the 2
        // minutes chosen.
        assertEquals("1..2 at 2", minutes.getMinValue() + ".." + minutes.getMaxValue() + " at " + minutes.getValue());
        edit.findViewById(R.id.cancel_btn).performClick();

        AppHarness.run(300);
        assertEquals(View.GONE, page(row, R.id.reminder_icon).getVisibility());
        // Running 5 s past the old due time with no dialog shows the cancel removed the alarm as
        // well as the icon.
        AppHarness.run(remindAt + 5000 - SystemClock.elapsedRealtime());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog);
    }

    @Test
    public void theMinutesOfferedRunFromTwoToTheBusMinutesLessTwoAndAtMostTwenty() {
        HomePageActivity home = launchHomeAt(null);
        LineListAdapter.ViewHolder row = holder(home, "101路");

        // The seconds are turned into whole minutes, less two, and held between 2 and 20. 600 s is
        // 10 minutes, giving 2..8. 1800 s is 30 minutes, and its 28 is capped at 20. 121 s leaves
        // nothing above the minimum, so the range is 2..2.
        assertEquals("2..2", offered(home, row, "121"));
        assertEquals("2..8", offered(home, row, "600"));
        assertEquals("2..20", offered(home, row, "1800"));
    }

    @Test
    public void editingTheMinutesMovesTheAlertByTheChange() {
        HomePageActivity home = launchHomeAt(AT_KAIFA_AVENUE);
        LineListAdapter.ViewHolder row = holder(home, "101路");
        // The arrival is worked out before the reminder is made, so the moved alert can be timed
        // from it.
        long arrival = SystemClock.elapsedRealtime() + firstBusSeconds(row) * 1000L;
        remindFirstBus(row);

        tap(row.routeRemindButton);
        ((NumberPicker) ShadowDialog.getLatestDialog().findViewById(R.id.minute_spn)).setValue(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();

        // Setting 1 minute moves the alert to 60 s before arrival: nothing may show until 2 s
        // before that, and then the dialog must come.
        AppHarness.run(arrival - 60 * 1000 - 2000 - SystemClock.elapsedRealtime());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog);
        AppHarness.runUntil("the bus is coming", () -> ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog);
        assertEquals("101路（开往开发大道）约1分钟后到达开发大道",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message_text)).getText().toString());
    }

    /** The home page at the fix (the default one for null), once its background work is done and its rows stay put. */
    private static HomePageActivity launchHomeAt(String fix) {
        // A null fix leaves the property as the test found it, which the @After restores anyway.
        if (fix != null) {
            System.setProperty("icity.location", fix);
        }
        HomePageActivity home = HomeLauncher.launchHome();
        settle();
        return home;
    }

    /** Runs the app until none of its background work is under way and its main looper has nothing due. */
    private static void settle() {
        AppHarness.runUntil("the app's background work", () -> {
            // Any thread other than this one with a frame in the app's package counts as
            // background work still running. The test thread is excluded because this test class
            // is itself in that package.
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                for (StackTraceElement frame : thread.getValue()) {
                    if (thread.getKey() != Thread.currentThread() && frame.getClassName().startsWith("com.galbevio.icity")) {
                        return false;
                    }
                }
            }
            // With no app thread busy, the main looper must also have nothing due, so callbacks
            // posted by finished work have already run.
            return shadowOf(Looper.getMainLooper()).isIdle();
        });
    }

    /** Waits for the row's buses; the seconds until its first bus. */
    private static int firstBusSeconds(LineListAdapter.ViewHolder row) {
        AppHarness.runUntil("the row's buses", () -> page(row).toString().contains("分钟"));
        // Reads the first cached bus of the row's first line. parseInt needs its time in plain
        // seconds, so a minutes form such as "30分钟以上" would throw NumberFormatException here.
        RealTimeBus first = CarManager.getInstance().getCachedRealTimeBuses(row.data.get(0)).getRealTimeBuses().get(0);
        return Integer.parseInt(first.getTime());
    }

    /** Opens the drawer, taps remind and confirms the minutes offered first. */
    private static void remindFirstBus(LineListAdapter.ViewHolder row) {
        // The drawer has to be open before the remind button can take a tap; the minutes offered
        // first are confirmed as they stand.
        tap(row.vp);
        tap(row.routeRemindButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        AppHarness.run(300);
        assertEquals(View.VISIBLE, page(row, R.id.reminder_icon).getVisibility());
    }

    /** The minutes the create dialog offers for a bus the given seconds away on the row's line. */
    private static String offered(HomePageActivity home, LineListAdapter.ViewHolder row, String seconds) {
        // A made-up bus whose time is the given seconds goes straight to the manager's create
        // dialog, without needing the server to send such a bus.
        RealTimeBus bus = new RealTimeBus();
        bus.setPlate("浙J-00000");
        bus.setTime(seconds);
        bus.setLine(row.data.get(0));
        BusComingReminderManager.getInstance().showComingReminderCreateDialog(bus, row, home);
        NumberPicker minutes = ShadowDialog.getLatestDialog().findViewById(R.id.minute_spn);
        return minutes.getMinValue() + ".." + minutes.getMaxValue();
    }

    private static List<Long> alarms(Context context) {
        List<Long> times = new ArrayList<>();
        // The trigger times of every alarm set on the context's AlarmManager, in milliseconds of
        // the alarm's own clock.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            times.add(alarm.getTriggerAtMs());
        }
        return times;
    }

    private static android.content.SharedPreferences favourites() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("galbevio_favourite", Context.MODE_PRIVATE);
    }

    /** The holder of the row of the line with the name, scrolled into view. */
    static LineListAdapter.ViewHolder holder(HomePageActivity home, String name) {
        return (LineListAdapter.ViewHolder) row(home, line -> line instanceof ConnectingLine && name.equals(((ConnectingLine) line).getName())).getTag();
    }

    /** The view of the first row whose first item is the one sought, scrolled into view. */
    static View row(HomePageActivity home, Predicate<Object> which) {
        ListView list = home.mLineListView;
        int headers = list.getHeaderViewsCount();
        // Scrolls only when the row is outside the visible positions, which include headers. The
        // child index is then the row's position minus the first visible one. With no matching
        // row, the test fails.
        for (int i = 0; i < home.mAdapter.getCount(); i++) {
            if (which.test(((List<?>) home.mAdapter.getItem(i)).get(0))) {
                if (i + headers < list.getFirstVisiblePosition() || i + headers > list.getLastVisiblePosition()) {
                    list.setSelection(i + headers);
                    AppHarness.run(300);
                }
                return list.getChildAt(i + headers - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError("no such row");
    }

    /** The view of the id on the row's page in view. */
    static View page(LineListAdapter.ViewHolder row, int id) {
        for (int i = 0; i < row.vp.getChildCount(); i++) {
            View child = row.vp.getChildAt(i);
            // Pages are laid out at their index times the pager's width, so the shown page is the
            // one whose left edge is at currentItem times width. An id of 0 returns the page
            // itself.
            if (child.getLeft() == row.vp.getCurrentItem() * row.vp.getWidth()) {
                return id == 0 ? child : child.findViewById(id);
            }
        }
        throw new AssertionError("no page in view");
    }

    /** The texts of the row's page in view. */
    static List<String> page(LineListAdapter.ViewHolder row) {
        List<String> texts = new ArrayList<>();
        AppHarness.texts(page(row, 0), texts);
        return texts;
    }

    /** A finger's tap: down and up on the same spot. */
    static void tap(View view) {
        // The tap lands at (5, 5) in the view's own coordinates. Down and up are 50 ms apart, and
        // the 600 ms run lets click handlers and animations finish.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        AppHarness.run(600);
    }

    /** A finger's swipe from right to left across the view. */
    static void swipe(View view) {
        // Starts 10 px inside the right edge and moves left by 80% of the width, far enough for
        // the pager to turn to the next page.
        move(view, view.getWidth() - 10, view.getHeight() / 2f, -view.getWidth() * 0.8f, 0);
    }

    /** A finger's drag down the view. */
    static void drag(View view) {
        // Starts a third of the way down the middle and moves down by another third, which the map
        // takes as a pan.
        move(view, view.getWidth() / 2f, view.getHeight() / 3f, 0, view.getHeight() / 3f);
    }

    private static void move(View view, float x, float y, float dx, float dy) {
        // Sends ten evenly spaced MOVE events 10 ms apart, then UP at 110 ms. For a swipe on a
        // 1000 px view, x goes from 990 to 190 in steps of 80.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        AppHarness.run(1000);
    }

    @Test
    public void theRowRefreshIsNotReceivedFromOutsideTheApp() {
        launchHomeAt(null);
        Intent refresh = new Intent(LineListAdapter.REFRESH_LINE_LIST_UI_ACTION);
        // No receiver for the row refresh action is registered on the application.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(refresh).isEmpty());
    }

    @Test
    public void aLineKeyWithoutLinesGivesAnEmptyRowThatRefreshesAndScrolls() {
        HomePageActivity home = launchHomeAt(null);
        // A line key whose list is empty is added. The adapter is notified and scrolled to the end
        // twice, so the empty row is bound and then bound again. The other rows must still show
        // their lines.
        home.mLineListDataWrapper.mLines.put("104路", new SelectableList<ConnectingLine>());
        for (int i = 0; i < 2; i++) {
            home.mAdapter.notifyDataSetChangedImmediate();
            home.mLineListView.setSelection(home.mAdapter.getCount());
            AppHarness.run(300);
        }
        assertTrue(page(holder(home, "101路")).contains("客运中心"));
    }

    @Test
    public void rowsShowTheirLinesWhenTheStylesLackTheCellTint() {
        // The cell tint style is removed before launch, so the rows are built without it from the
        // start.
        ICityConfigManager.getInstance().getStyles().remove("main_cell_tint_color");
        HomePageActivity home = launchHomeAt(null);
        assertTrue(page(holder(home, "101路")).contains("客运中心"));
    }

    /**
     * A bus given in the minutes form takes a reminder; the app is left (back twice); at the first poll the server has
     * the bus minutes away, so the alert comes then, long before the first estimate, by notification alone.
     */
    @Test
    public void aReminderOfABusGivenInMinutesComesForwardWhenItIsDueSoonerAndAlertsAfterTheAppIsLeft() {
        HomePageActivity home = launchHomeAt(AT_KAIFA_AVENUE);
        LineListAdapter.ViewHolder row = holder(home, "101路");
        // The real first bus gives its plate and its seconds. The reminder, though, is made from a
        // copy whose time is in the minutes form, so the first estimate is 30 minutes less 2.
        int seconds = firstBusSeconds(row);
        RealTimeBus bus = new RealTimeBus();
        bus.setPlate(CarManager.getInstance().getCachedRealTimeBuses(row.data.get(0)).getRealTimeBuses().get(0).getPlate());
        bus.setTime("30分钟以上");
        bus.setLine(row.data.get(0));
        BusComingReminderManager.getInstance().showComingReminderCreateDialog(bus, row, home);
        long now = SystemClock.elapsedRealtime();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        long firstEstimate = now + (30 - 2) * 60 * 1000L;
        // As with seconds, the first alarm is at the midpoint: for an estimate 28 minutes away it
        // is 14 minutes from now.
        assertTrue(alarms(home).toString(), alarms(home).contains((now + firstEstimate) / 2));
        // Two backs leave the app; the alert then has to come from the alarm alone, by
        // notification.
        home.onBackPressed();
        home.onBackPressed();
        assertTrue(home.isFinishing());

        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs just past the midpoint alarm. That poll sees the bus only minutes away, so the
        // alert must come within the bus's seconds plus a minute of that point, long before the
        // first estimate.
        AppHarness.run((firstEstimate - now) / 2 + 1000);
        AppHarness.runUntil("the bus is coming", () -> !shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(SystemClock.elapsedRealtime() < (now + firstEstimate) / 2 + seconds * 1000L + 60 * 1000L);
        assertEquals("101路（开往开发大道）约2分钟后到达开发大道", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
        assertFalse(ShadowDialog.getLatestDialog() instanceof BusComingReminderDialog);
    }
}
