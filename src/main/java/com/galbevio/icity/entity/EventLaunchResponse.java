/*
 * Holder for the decoded launch list; result is null until set, so callers check it before
 * iterating.
 */
package com.galbevio.icity.entity;

import java.util.List;

/**
 * Response wrapper whose list is read from a field named result.
 */
public class EventLaunchResponse {
    List<EventLaunch> result;

    public List<EventLaunch> getResult() {
        return result;
    }

    public void setResult(List<EventLaunch> result) {
        this.result = result;
    }
}
