/*
 * Wraps a list of EventCell items in one result field, with a getter and setter.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class EventCellResponse {
    List<EventCell> result;

    public List<EventCell> getResult() {
        return result;
    }

    public void setResult(List<EventCell> result) {
        this.result = result;
    }
}
