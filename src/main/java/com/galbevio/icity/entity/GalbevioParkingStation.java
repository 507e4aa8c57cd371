/*
 * Holds one parking station with the same info, location, name and id shape as the bike station,
 * plus real-time totals stored as unvalidated Numbers. Equality and hashing depend on the id
 * alone, while getUniqueKey still joins the id and name.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

public class GalbevioParkingStation implements Serializable {
    GalbevioBikeInfo info;
    double[] location;
    String name;
    String id;
    GalbevioParkingRealTimeData rt_data;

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

    /**
     * Returns the rt_data field despite its different name; it is null until setRealTime is called
     * with a value.
     */
    public GalbevioParkingRealTimeData getRealTime() {
        return rt_data;
    }

    public void setRealTime(GalbevioParkingRealTimeData rt_data) {
        this.rt_data = rt_data;
    }

    @Override
    public boolean equals(Object o) {
        // Two parking stations are equal when their ids match, whatever their names; other types
        // fall back to identity.
        return o instanceof GalbevioParkingStation ? ((GalbevioParkingStation) o).getId().equals(getId())
                : super.equals(o);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, which compares ids only; a null id hashes to 0.
        return getId() == null ? 0 : getId().hashCode();
    }

    @Override
    public String toString() {
        return getName() == null ? "" : getName();
    }

    public void cleanData() {
    }

    public String getUniqueKey() {
        // Unlike hashCode, this includes the name, and a null id or name appears as "null" in the
        // result.
        return id + name;
    }

    public static class GalbevioParkingRealTimeData implements Serializable {
        /**
         * Both counts are generic Numbers and may be null; nothing here checks that available
         * stays within total.
         */
        Number total;
        Number available;

        public Number getTotal() {
            return total;
        }

        public void setTotal(Number total) {
            this.total = total;
        }

        public Number getAvailable() {
            return available;
        }

        public void setAvailable(Number available) {
            this.available = available;
        }
    }
}
