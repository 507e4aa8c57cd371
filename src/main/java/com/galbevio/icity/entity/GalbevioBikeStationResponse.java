/*
 * Holder for the decoded list of bike stations; stations stays null until set, so callers check it
 * before iterating.
 */
package com.galbevio.icity.entity;

import java.util.List;

/**
 * Response wrapper whose list is read from a field named stations.
 */
public class GalbevioBikeStationResponse {
    List<GalbevioBikeStation> stations;

    public List<GalbevioBikeStation> getStations() {
        return stations;
    }

    public void setStations(List<GalbevioBikeStation> stations) {
        this.stations = stations;
    }
}
