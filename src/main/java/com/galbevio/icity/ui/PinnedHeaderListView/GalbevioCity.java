/*
 * A plain data holder for one city: id, name, search key and coordinates, each set through
 * setters. pinyin can be set but has no getter.
 */
package com.galbevio.icity.ui.PinnedHeaderListView;

import java.io.Serializable;

/**
 * A city of the city database. Serializable because it travels as the NEW_CITY result extra;
 * cloneable so the same city can also be listed under the favourite search key.
 */
public class GalbevioCity implements Serializable, Cloneable {

    int id;
    String name;
    String pinyin;
    /**
     * CityListAdapter groups rows by this char and shows it as the section header text.
     */
    char searchKey;
    double latitude;
    double longitude;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public char getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(char searchKey) {
        this.searchKey = searchKey;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Makes a shallow copy. Every field is a primitive or a String, so setting the copy's search
     * key leaves the original unchanged. The class is Cloneable, so super.clone does not throw
     * here.
     */
    @Override
    public GalbevioCity clone() throws CloneNotSupportedException {
        return (GalbevioCity) super.clone();
    }
}
