package com.galbevio.icity.entity;

/**
 * The campaign type that CampaignManager.createBaiduOverlayOption takes; it carries no data.
 */
public class Campaign {
}
