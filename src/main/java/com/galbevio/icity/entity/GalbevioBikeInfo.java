/*
 * Serializable holder of a station's service time, phone and description, all kept as text exactly
 * as set.
 */
package com.galbevio.icity.entity;

import java.io.Serializable;

/**
 * The info block of a bike or parking station.
 */
public class GalbevioBikeInfo implements Serializable {

    String service_time;
    /**
     * Kept as text, so leading zeros and separators survive.
     */
    String phone;
    String description;

    public String getService_time() {
        return service_time;
    }

    public void setService_time(String service_time) {
        this.service_time = service_time;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
