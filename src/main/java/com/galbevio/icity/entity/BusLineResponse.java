/*
 * Carries one line's server reply: a shared info block plus per-direction maps of stops, route
 * points and real-time strings. toBusLineInfo picks one direction and merges its entries into a
 * clone of info, so each direction yields its own BusLineInfo.
 */
package com.galbevio.icity.entity;

import java.util.HashMap;
import java.util.List;

public class BusLineResponse {
    /**
     * Template for every direction; toBusLineInfo clones it and never modifies it.
     */
    BusLineInfo info;
    /**
     * Keyed by String.valueOf(direction), so direction 1 is looked up as "1"; route_list and
     * real_time use the same keys.
     */
    HashMap<String, List<BusLineInfo.Station>> station_list;

    String name;
    HashMap<String, List<BusLineInfo.Step>> route_list;
    HashMap<String, String> real_time;
    String type;
    long id;
    String error;

    public BusLineInfo getInfo() {
        return info;
    }

    public void setInfo(BusLineInfo info) {
        this.info = info;
    }

    public HashMap<String, List<BusLineInfo.Station>> getStation_list() {
        return station_list;
    }

    public void setStation_list(HashMap<String, List<BusLineInfo.Station>> station_list) {
        this.station_list = station_list;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public HashMap<String, List<BusLineInfo.Step>> getRoute_list() {
        return route_list;
    }

    public void setRoute_list(HashMap<String, List<BusLineInfo.Step>> route_list) {
        this.route_list = route_list;
    }

    public HashMap<String, String> getReal_time() {
        return real_time;
    }

    public void setReal_time(HashMap<String, String> real_time) {
        this.real_time = real_time;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }


    /**
     * Builds the line for one direction. info and all three maps must be non-null, because only
     * CloneNotSupportedException is caught; a direction with no entry leaves that list or
     * real_time null. It returns null only when clone throws.
     */
    public BusLineInfo toBusLineInfo(int direction) {
        BusLineInfo info;
        String directionStr = String.valueOf(direction);

        try {
            // The clone is shallow, but every per-direction field is then replaced through a
            // setter rather than changed in place, so info keeps its own values.
            info = this.getInfo().clone();
            info.setSourceType(BusLineInfo.SourceType.Galbevio);
            info.setStation_list(this.getStation_list().get(directionStr));
            info.setStep_list(this.getRoute_list().get(directionStr));
            // The numeric reply id becomes BusLineInfo's string id, e.g. 42 becomes "42".
            info.setId(String.valueOf(this.getId()));
            info.setReal_time(this.getReal_time().get(directionStr));
            info.setType(this.getType());
            info.formatAllTimeString();
        } catch (CloneNotSupportedException e) {
            //impossible
            e.printStackTrace();
            info = null;
        }

        return info;
    }
}
