/*
 * Holder for the decoded event list; result is null until set, so callers check it before
 * iterating.
 */
package com.galbevio.icity.entity;

import java.util.List;

/**
 * Response wrapper whose list is read from a field named result.
 */
public class EventDetailResponse {
    List<EventDetail> result;

    public List<EventDetail> getResult() {
        return result;
    }

    public void setResult(List<EventDetail> result) {
        this.result = result;
    }
}
