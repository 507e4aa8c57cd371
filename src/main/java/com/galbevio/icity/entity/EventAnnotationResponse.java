/*
 * Wraps a list of EventAnnotation items in a single result field, with a getter and setter.
 */
package com.galbevio.icity.entity;

import java.util.List;

public class EventAnnotationResponse {
    List<EventAnnotation> result;

    public List<EventAnnotation> getResult() {
        return result;
    }

    public void setResult(List<EventAnnotation> result) {
        this.result = result;
    }
}
