/*
 * Fetches three kinds of campaign events from BootstrapService on background tasks, filters each
 * returned list in place, and acts on what is left. Launch events save the top-ranked image
 * through settings, bell events show the top-ranked one in a CampaignDialog, and annotation events
 * are handed to a CampaignOverlayManager to draw. All three filters share isDateEnable, which also
 * applies the global campaign switch. The bell and annotation filters also consult the read check.
 * The service is injected only inside getInstance, so every fetch relies on the instance coming
 * from there.
 */
package com.galbevio.icity.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.core.BootstrapService;
import com.galbevio.icity.core.GalbevioSettings;
import com.galbevio.icity.entity.EventAnnotation;
import com.galbevio.icity.entity.EventAnnotationResponse;
import com.galbevio.icity.entity.EventBell;
import com.galbevio.icity.entity.EventBellResponse;
import com.galbevio.icity.entity.EventLaunch;
import com.galbevio.icity.entity.EventLaunchResponse;
import com.galbevio.icity.maputil.CampaignOverlayManager;
import com.galbevio.icity.ui.HomePageActivity;
import com.galbevio.icity.ui.view.CampaignDialog;
import com.galbevio.icity.util.FileUtils;
import com.galbevio.icity.util.SafeAsyncTask;
import com.galbevio.icity.util.ValidationUtils;
import com.galbevio.icity.util.GalbevioUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;

import timber.log.Timber;

/**
 * Campaign event manager
 */

public class CampaignEventManager {

    @Inject
    BootstrapService bootstrapService;

    private static CampaignEventManager instance;

    public static CampaignEventManager getInstance() {
        if (instance == null) {
            instance = new CampaignEventManager();
            // Injection runs right after construction and before the instance is returned, so a
            // caller of getInstance never sees a null bootstrapService.
            BootstrapApplication.component().inject(instance);
        }
        return instance;
    }


    // switch to change whether show campaign event or not
    private static boolean isCampaignEventEnable = GalbevioSettings.CampaignEventEnable;


    /**
     * Fetches launch events off the main thread and saves the image of the top-ranked live event
     * through GalbevioSettings.setLaunchImage. Nothing is returned, and nothing is saved when no
     * event survives the filter.
     */
    public void fetchEventLaunch(
            int cid,
            double lat,
            double lng,
            int searchingRegionInMetre,
            final String identification) {

        SafeAsyncTask task = new SafeAsyncTask() {
            @Override
            public Object call() throws Exception {

                // The blocking request is made inside call(), the task's background body, not on
                // the thread that called fetchEventLaunch.
                EventLaunchResponse response = bootstrapService.requestEventLaunch(
                        cid,
                        lat, lng,
                        searchingRegionInMetre,
                        identification
                );

                // A null response, a null result or an empty list ends the task with nothing
                // saved.
                if (response != null && response.getResult() != null && !response.getResult().isEmpty()) {
                    List<EventLaunch> events = response.getResult();

                    // Removing through the iterator edits the response's own list while walking
                    // it; calling events.remove inside a for-each loop would throw
                    // ConcurrentModificationException.
                    Iterator<EventLaunch> iterator = events.iterator();
                    while (iterator.hasNext()) {
                        EventLaunch eventLaunch = iterator.next();
                        if (GalbevioUtils.isEmpty(eventLaunch.getImage())
                                || !isDateEnable(eventLaunch.getStart_time(), eventLaunch.getEnd_time())) {
                            iterator.remove();
                        }
                    }

                    if (!events.isEmpty()) {

                        // only save the destination event which ranks top priority and if necessary
                        Collections.sort(events);
                        // Sorting uses EventLaunch's own compareTo, so which event counts as top
                        // priority is decided there; taking index 0 relies on the non-empty check
                        // just above.
                        EventLaunch event = events.get(0);

                        String imageUrl = event.getImage();
                        // An image value that fails the URL check is skipped, and setLaunchImage
                        // is not called at all.
                        if (ValidationUtils.isUrl(imageUrl)) {

                            // The image is downloaded from a rewritten form of the URL, unlike the
                            // bell path, and the saved path is stored together with the event's
                            // start and end times.
                            String filePath = FileUtils.saveImageFile(GalbevioUtils.imageUrlBuild456(imageUrl));
                            GalbevioSettings.setLaunchImage(filePath, event.getStart_time(), event.getEnd_time());
                        }
                    }
                }
                // Returns null, so a caller learns nothing about the outcome.
                return null;
            }
        };

        task.execute();
    }

    /**
     * Returns true only when the campaign switch is on, both times are non-null, both parse as
     * yyyy-MM-dd HH:mm:ss, and now lies strictly between them. The switch is copied into a static
     * field when the class loads, so later changes to GalbevioSettings.CampaignEventEnable are not
     * seen. While the switch is off, every fetch filters out all events.
     */
    public boolean isDateEnable(String start_time, String end_time) {

        boolean isDateEnable = false;

        // if campaign event disabled, do nothing
        if (!isCampaignEventEnable) {
            return isDateEnable;
        }

        if(start_time != null && end_time != null) {
            String format = "yyyy-MM-dd HH:mm:ss";
            // A new formatter is built on each call because SimpleDateFormat is not thread-safe
            // and this method runs inside several background tasks. It parses in the device's
            // default time zone and is lenient by default, so an out-of-range field rolls over
            // instead of failing.
            SimpleDateFormat formatter = new SimpleDateFormat(format);
            try {
                Date starTime = formatter.parse(start_time);
                Date endTime = formatter.parse(end_time);
                Date now = new Date();

                // Both bounds are exclusive, so at exactly the start or end instant the event is
                // not live; parsed times carry zero milliseconds.
                if (now.after(starTime) && now.before(endTime)) {
                    isDateEnable = true;
                }

            } catch (ParseException e) {
                // A malformed time makes the event count as not live, and the fetch carries on
                // instead of failing.
                e.printStackTrace();
                Timber.e(e,"date time is not valid " + start_time + "@" + end_time);
            }
        }
        return isDateEnable;
    }


    public void fetchEventBell(
            int cid,
            double lat,
            double lng,
            int searchingRegionInMetre,
            final String identification,
            final HomePageActivity homePageActivity) {

        // call returns null, so the chosen event and bitmap reach onSuccess through the two fields
        // below rather than through its parameter.
        SafeAsyncTask<EventBell> task = new SafeAsyncTask<EventBell>() {

            // Written in call() and read in onSuccess; both stay null when no event passes the
            // filter, and bmp also stays null when the image cannot be saved or decoded.
            EventBell event;
            Bitmap bmp;

            @Override
            public EventBell call() throws Exception {

                EventBellResponse response = bootstrapService.requestEventBell(
                        cid,
                        lat, lng,
                        searchingRegionInMetre,
                        identification
                );

                if (response != null && response.getResult() != null && !response.getResult().isEmpty()) {
                    List<EventBell> events = response.getResult();

                    Iterator<EventBell> iterator = events.iterator();
                    while (iterator.hasNext()) {
                        EventBell eventBell = iterator.next();
                        // Besides the image and time rules, any event the read check reports as
                        // already read is dropped.
                        if (GalbevioUtils.isEmpty(eventBell.getImage())
                                || !isDateEnable(eventBell.getStart_time(), eventBell.getEnd_time())
                                || isCampaignEventRead(eventBell.getId())) {
                            iterator.remove();
                        }
                    }

                    if (!events.isEmpty()) {

                        // only save the destination event which ranks top priority and if necessary
                        Collections.sort(events);
                        event = events.get(0);

                        String imageUrl = event.getImage();
                        if (ValidationUtils.isUrl(imageUrl)) {

                            // The raw URL is saved here, with no rewriting. The file is decoded
                            // only when saving returned a path and that file exists on disk.
                            String filePath = FileUtils.saveImageFile(imageUrl);

                            if (filePath != null) {
                                File file = new File(filePath);
                                if (file.exists()) {

                                    bmp = BitmapFactory.decodeFile(filePath);
                                    // The decoded bitmap is cached with its URL as the key.
                                    ImageCache.getInstance().cacheImageFile(imageUrl, bmp);
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onSuccess(EventBell t) throws Exception {
                super.onSuccess(event);

                // The dialog needs an event with a positive id, a decoded bitmap and an activity
                // that is not destroyed, because showing a dialog on a destroyed activity fails.
                if (event != null && event.getId() > 0 && bmp != null && !homePageActivity.isDestroyed()) {

                    setCampaignEventRead(event.getId(), true);

                    CampaignDialog dialog = new CampaignDialog(homePageActivity, event, bmp);
                    dialog.show();
                }
            }
        };

        task.execute();
    }


    public void fetchEventAnnotation(
            int cid,
            double lat,
            double lng,
            int searchingRegionInMetre,
            final String identification,
            final HomePageActivity homePageActivity,
            final CampaignOverlayManager mCampaignOverlayManager) {

        SafeAsyncTask<List<EventAnnotation>> task = new SafeAsyncTask<List<EventAnnotation>>() {

            @Override
            public List<EventAnnotation> call() throws Exception {

                EventAnnotationResponse response = bootstrapService.requestEventAnnotation(
                        cid,
                        lat, lng,
                        searchingRegionInMetre,
                        identification
                );

                if (response != null && response.getResult() != null && !response.getResult().isEmpty()) {
                    List<EventAnnotation> events = response.getResult();

                    Iterator<EventAnnotation> iterator = events.iterator();
                    while (iterator.hasNext()) {
                        EventAnnotation eventAnnotation = iterator.next();
                        // Annotations need a location instead of an image; the time and read
                        // checks match the bell filter.
                        if (GalbevioUtils.isEmpty(eventAnnotation.getLocation())
                                || !isDateEnable(eventAnnotation.getStart_time(), eventAnnotation.getEnd_time())
                                || isCampaignEventRead(eventAnnotation.getId())) {
                            iterator.remove();
                        }
                    }


                    // All surviving annotations are returned unsorted, possibly as an empty list;
                    // null comes back only for a missing or empty response.
                    return events;

                }
                return null;
            }

            @Override
            protected void onSuccess(List<EventAnnotation> events) throws Exception {
                super.onSuccess(events);

                // Drawing happens only when GalbevioUtils.isEmpty rejects the result; overlays
                // from earlier calls are not cleared here.
                if (!GalbevioUtils.isEmpty(events)) {
                    mCampaignOverlayManager.drawOverlays(events);
                }
            }
        };

        task.execute();
    }

    private void setCampaignEventRead(long eventId, boolean isRead) {
        //TODO temporial feature do nothing right here
    }

    private boolean isCampaignEventRead(long eventID) {
        //TODO temporial feature do nothing right here
        return false;
    }
}
