/*
 * Stores per-campaign on/off flags in a private SharedPreferences file, keyed by campaign id. It
 * combines a stored flag with a fixed time window to decide whether a campaign is active. The
 * single instance is created eagerly when the class loads.
 */
package com.galbevio.icity.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.baidu.mapapi.map.OverlayOptions;
import com.galbevio.icity.BootstrapApplication;
import com.galbevio.icity.entity.Campaign;

import java.util.Calendar;

/**
 * CampaignManager.
 */
public class CampaignManager {

    final String SHARED_PREFERENCES_NAME = "edaaa9a0c15b929c4edf8e60504a7682";

    private static CampaignManager instance = new CampaignManager();

    public CampaignManager() {
    }

    public static CampaignManager getInstance() {
        return instance;
    }

    public boolean isCampaignEnable(String campaignId) {
        SharedPreferences sp = BootstrapApplication.getInstance().getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
        );
        // Ids that were never stored default to enabled, so only an explicit setCampaignEnable(id,
        // false) turns a campaign off.
        boolean isCampaignEnable = sp.getBoolean(campaignId, true);

        Calendar current = Calendar.getInstance();
        Calendar startTime = Calendar.getInstance();
        // Calendar months are zero-based, and set(year, month, day) keeps the current hour,
        // minute, second and millisecond, so the start moment shifts with the time of the call.
        startTime.set(2016, 10, 1);
        Calendar endTime = Calendar.getInstance();
        endTime.set(2016, 10, 6, 12, 0, 0);
        boolean isTimeEnable = current.after(startTime) && current.before(endTime);

        return isCampaignEnable && isTimeEnable;
    }

    public void setCampaignEnable(String campaignId, boolean enable) {
        SharedPreferences sp = BootstrapApplication.getInstance().getSharedPreferences(
                SHARED_PREFERENCES_NAME,
                Context.MODE_PRIVATE
        );
        // commit writes synchronously and blocks until the file is saved.
        sp.edit().putBoolean(campaignId, enable).commit();
    }

    public OverlayOptions createBaiduOverlayOption(Campaign campaign) {
        return null;
    }
}
