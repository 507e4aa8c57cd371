/*
 * Holder for the decoded list of real-time buses; info is null until set, so check it first.
 */
package com.galbevio.icity.entity;

import java.util.List;

/**
 * Real-time buses from the own server, read from a field named info.
 */
public class GalbevioRealTimeResponse {
    List<RealTimeBus> info;

    public List<RealTimeBus> getInfo() {
        return info;
    }

    public void setInfo(List<RealTimeBus> info) {
        this.info = info;
    }
}
