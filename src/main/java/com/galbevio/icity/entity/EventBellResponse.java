/*
 * Wraps a list of EventBell items in one result field, with a getter and setter.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class EventBellResponse {
    List<EventBell> result;

    public List<EventBell> getResult() {
        return result;
    }

    public void setResult(List<EventBell> result) {
        this.result = result;
    }
}
