/*
 * Holds one bike-share station: an info object, a two-value location, a name, an id and an
 * optional real-time block with bike and dock counts stored as text. It is Serializable, so the
 * overlay manager can put it in Bundles and Intents. Equality, hashing and map keys all come from
 * the id and name together. The nested real-time type hides counts that fail integer validation.
 */
package com.galbevio.icity.entity;

import com.galbevio.icity.util.ValidationUtils;

import java.io.Serializable;

public class GalbevioBikeStation implements Serializable {

    GalbevioBikeInfo info;
    /**
     * The overlay manager reads this as LatLng(location[0], location[1]), so index 0 is latitude
     * and index 1 is longitude. It must hold at least two values before a marker is built.
     */
    double[] location;
    String name;
    String id;
    GalbevioBikeRealTimeData rt_data;

    public GalbevioBikeInfo getInfo() {
        return info;
    }

    public void setInfo(GalbevioBikeInfo info) {
        this.info = info;
    }

    public double[] getLocation() {
        return location;
    }

    public void setLocation(double[] location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public GalbevioBikeRealTimeData getRt_data() {
        return rt_data;
    }

    public void setRt_data(GalbevioBikeRealTimeData rt_data) {
        this.rt_data = rt_data;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof GalbevioBikeStation) {
            final GalbevioBikeStation other = (GalbevioBikeStation) o;
            // Stations are equal when the other one has a non-null id and both id and name match
            // (two missing names match); anything that is not a bike station falls back to identity.
            return other.getId() != null && other.getId().equals(getId())
                    && (other.getName() == null ? getName() == null : other.getName().equals(getName()));
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Hashes the unique key, so stations equal under equals (same id and name) share a hash
        // code.
        return getUniqueKey().hashCode();
    }

    public String getUniqueKey() {
        // Plain concatenation, and a null part becomes the text "null": id "12" with name "East
        // Gate" gives "12East Gate", and id "12" with no name gives "12null".
        return id + name;
    }

    @Override
    public String toString() {
        // Never returns null; a station without a name prints as an empty string.
        return getName() == null ? "" : getName();
    }

    public static class GalbevioBikeRealTimeData implements Serializable {
        String bikes;
        String docks;

        public String getDocks() {
            // Returns the stored text only when ValidationUtils.isInteger accepts it, otherwise
            // null, so callers treat null as an unknown count.
            return ValidationUtils.isInteger(docks) ? docks : null;
        }

        public void setDocks(String docks) {
            this.docks = docks;
        }

        public String getBikes() {
            // Same filter as getDocks: text that ValidationUtils.isInteger rejects reads as null.
            return ValidationUtils.isInteger(bikes) ? bikes : null;
        }

        public void setBikes(String bikes) {
            this.bikes = bikes;
        }
    }
}
