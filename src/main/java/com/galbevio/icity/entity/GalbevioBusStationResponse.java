/*
 * Holder for the decoded list of nearby bus and metro stations; stations is null until set, so
 * check it before iterating.
 */
package com.galbevio.icity.entity;

import java.util.List;

/**
 * Response wrapper whose list is read from a field named stations.
 */
public class GalbevioBusStationResponse {
    List<GalbevioBusStation> stations;

    public List<GalbevioBusStation> getStations() {
        return stations;
    }

    public void setStations(List<GalbevioBusStation> stations) {
        this.stations = stations;
    }
}
