/*
 * Holds only a getter; cars is null unless the decoder fills it.
 */
package com.galbevio.icity.entity;

import java.util.List;

/**
 * XXG real-time answer: the buses of one line and direction approaching a stop.
 */
public class XXGResponse {
    List<RealTimeBus> cars;

    public List<RealTimeBus> getCars() {
        return cars;
    }
}
