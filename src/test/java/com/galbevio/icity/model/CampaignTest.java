/*
 * Tests CampaignEventManager's isDateEnable window check and the natural ordering of EventBell and
 * EventLaunch, the ordering that decides which event is picked. Every time is built relative to
 * now by at, so a window stays live or expired whenever the test runs. Sorting puts the event to
 * pick at index 0.
 */
package com.galbevio.icity.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galbevio.icity.entity.EventBell;
import com.galbevio.icity.entity.EventLaunch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules campaign events rest on: their live date window and the ranking that picks the one bell and launch event. */
@RunWith(RobolectricTestRunner.class)
public class CampaignTest {

    /**
     * One hour in milliseconds: 3,600,000.
     */
    private static final long HOUR = 3600 * 1000L;

    /**
     * Formats now plus offset milliseconds (negative means past) as yyyy-MM-dd HH:mm:ss, the text
     * form the events carry.
     */
    static String at(long offset) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + offset));
    }

    static EventBell bell(long id, String start) {
        EventBell bell = new EventBell();
        bell.setId(id);
        bell.setStart_time(start);
        return bell;
    }

    static EventLaunch launch(String start) {
        EventLaunch launch = new EventLaunch();
        launch.setStart_time(start);
        return launch;
    }

    @Test
    public void anEventIsLiveOnlyStrictlyInsideAWellFormedWindow() {
        CampaignEventManager manager = CampaignEventManager.getInstance();

        assertTrue(manager.isDateEnable(at(-HOUR), at(HOUR)));
        // A window that starts an hour from now is not live yet, and one that ended an hour ago is
        // over.
        assertFalse(manager.isDateEnable(at(HOUR), at(2 * HOUR)));
        assertFalse(manager.isDateEnable(at(-2 * HOUR), at(-HOUR)));
        // A null end, or a start with no time part, makes the check return false rather than
        // throw.
        assertFalse(manager.isDateEnable(at(-HOUR), null));
        assertFalse(manager.isDateEnable("2016-11-01", at(HOUR)));
    }

    @Test
    public void bellEventsRankByTheLatestStartThenTheHigherId() {
        EventBell older = bell(9, at(-3 * HOUR));
        EventBell lowId = bell(1, at(-HOUR));
        // highId has the same start text as lowId, so only the id can order those two; the higher
        // id (2) comes first, and the event that started three hours ago comes last.
        EventBell highId = bell(2, lowId.getStart_time());
        List<EventBell> bells = new ArrayList<>(Arrays.asList(older, lowId, highId));

        Collections.sort(bells);

        assertEquals(Arrays.asList(highId, lowId, older), bells);
    }

    @Test
    public void launchEventsRankByTheLatestStartWithAMissingStartLast() {
        // An event with a null start sorts after every dated one; the dated ones go newest first.
        EventLaunch none = launch(null);
        EventLaunch older = launch(at(-3 * HOUR));
        EventLaunch newer = launch(at(-HOUR));
        List<EventLaunch> launches = new ArrayList<>(Arrays.asList(none, older, newer));

        Collections.sort(launches);

        assertEquals(Arrays.asList(newer, older, none), launches);
    }
}
