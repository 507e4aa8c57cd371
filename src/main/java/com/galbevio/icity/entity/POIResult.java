/*
 * Immutable row data set once by the constructor and read through getters; originData keeps the
 * source object as a plain Object, so a reader casts it to the type it expects.
 */
package com.galbevio.icity.entity;

/**
 * One row of a search result list: icon, title, description, the section it is listed under and
 * the object it was made from.
 */
public class POIResult {

    /**
     * An Android resource id for the row icon.
     */
    int iconRes;
    String title;
    String description;
    String sectionName;
    Object originData;

    public POIResult(int iconRes, String title, String description, String sectionName, Object originData) {
        this.iconRes = iconRes;
        this.title = title;
        this.description = description;
        this.sectionName = sectionName;
        this.originData = originData;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSectionName() {
        return sectionName;
    }

    public Object getOriginData() {
        return originData;
    }
}
