/*
 * Holder for the decoded list of parking stations; stations is null until set, so callers check it
 * before iterating.
 */
package com.galbevio.icity.entity;

import java.util.List;

/**
 * Response wrapper whose list is read from a field named stations.
 */
public class GalbevioParkingStationResponse {
    List<GalbevioParkingStation> stations;

    public List<GalbevioParkingStation> getStations() {
        return stations;
    }

    public void setStations(List<GalbevioParkingStation> stations) {
        this.stations = stations;
    }
}
