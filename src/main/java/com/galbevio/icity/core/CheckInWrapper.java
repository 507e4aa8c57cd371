/*
 * Holds the check-in list parsed from the service response body.
 */
package com.galbevio.icity.core;

import java.util.List;

public class CheckInWrapper {
    private List<CheckIn> results;

    public List<CheckIn> getResults() {
        return results;
    }
}
